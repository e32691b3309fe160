package com.iqiyi.nexus.filter;

import com.iqiyi.hcim.proto.nano.ProtoPackets;

import java.util.Arrays;

/**
 * Implements the logical <b>AND</b> operator on two filters: {@link #accept} returns
 * <tt>true</tt> only if both of them do.
 */
public class AndFilter implements QiyiOneFilter {

    private final QiyiOneFilter[] filters;

    public AndFilter(QiyiOneFilter filter1, QiyiOneFilter filter2) {
        // Both filters are required, so accept never meets a null filter.
        if (filter1 == null || filter2 == null) {
            throw new IllegalArgumentException("Parameters cannot be null.");
        }
        filters = new QiyiOneFilter[]{filter1, filter2};
    }

    @Override
    public boolean accept(ProtoPackets.QYOneMessage one) {
        // Filters are asked in order. Once one refuses, the next is not asked.
        for (QiyiOneFilter filter : filters) {
            if (!filter.accept(one)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        // Lists each filter's own text, as "[first, second]".
        return Arrays.toString(filters);
    }
}
