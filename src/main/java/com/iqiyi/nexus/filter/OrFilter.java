package com.iqiyi.nexus.filter;

import com.iqiyi.hcim.proto.nano.ProtoPackets;

import java.util.Arrays;

/**
 * Implements the logical <b>OR</b> operator on two or more filters. A
 * {@link #accept(ProtoPackets.QYOneMessage)} call will only return <tt>true</tt> if one of its filters returns
 * <tt>true</tt>.
 *
 */
public class OrFilter implements QiyiOneFilter {

    private QiyiOneFilter[] filters;
    /**
     * Only the first size slots are in use. Slots beyond size may stay null.
     */
    private int size;

    /**
     * Creates an empty OR filter.
     */
    public OrFilter() {
        size = 0;
        // Starts with three empty slots. An empty filter accepts nothing, because the loop in
        // accept never runs.
        filters = new QiyiOneFilter[3];
    }

    /**
     * Creates an OR filter using the two specified filters.
     *
     * @param filter1 the first filter.
     * @param filter2 the second filter.
     */
    public OrFilter(QiyiOneFilter filter1, QiyiOneFilter filter2) {
        if (filter1 == null || filter2 == null) {
            throw new IllegalArgumentException("Parameters cannot be null.");
        }
        size = 2;
        filters = new QiyiOneFilter[2];
        filters[0] = filter1;
        filters[1] = filter2;
    }

    /**
     * Adds a filter to the list of filters that will be logically <b>OR</b>ed.
     * This means that any of the filters may return <tt>true</tt> for the filter
     * to accept the stanza/packet.
     *
     * @param filter  the filter to add.
     */
    public void addFilter(QiyiOneFilter filter) {
        if (filter == null) {
            throw new IllegalArgumentException("Parameter cannot be null.");
        }
        if (size == filters.length) {
            // Capacity grows by two each time it runs out: 2 becomes 4, then 6.
            QiyiOneFilter[] newFilters = new QiyiOneFilter[filters.length + 2];
            for (int i = 0; i < filters.length; i++) {
                newFilters[i] = filters[i];
            }
            filters = newFilters;
        }
        filters[size] = filter;
        size++;
    }

    /**
     * Returns true if any of the filters contained in this filters accept the
     * specified packet.
     *
     * @param one the packet to test.
     * @return true if any of the filters match the packet.
     */
    @Override
    public boolean accept(ProtoPackets.QYOneMessage one) {
        boolean accept = false;
        for (int i = 0; i < size; i++) {
            // Short-circuits on the first filter that accepts, so filters after it are not
            // consulted.
            if (filters[i].accept(one)) {
                accept = true;
                break;
            }
        }
        return accept;
    }

    @Override
    public String toString() {
        // Prints the whole backing array, including unused null slots, for example "[f1, f2,
        // null]".
        return Arrays.toString(filters);
    }
}
