package com.iqiyi.nexus;

import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.nexus.filter.QiyiOneFilter;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * This class represents a collector for QYOneMessage packets using a particular
 * packet filter. It is used to alleviate threading problems related to packet reading.
 * <p/>
 * <p/>
 * As a packet arrives, it is processed by the QOneCollector's packet filter. If the
 * filter accepts the result, then the result is queued for later retrieval.
 * Otherwise, the result is ignored by the collector.
 * <p/>
 * <p/>
 * By default, results are queued so that the oldest results are returned first
 * (FIFO). This behavior may be changed by overriding the
 * {@link #processArcane(com.iqiyi.hcim.proto.nano.ProtoPackets.QYOneMessage)} method.
 */

public class QOneCollector {
    private boolean cancelled = false;
    private QiyiOneFilter packetFilter;
    private SuperNexus connection;
    /**
     * Bounded by maxSize. When it is full, processArcane drops the oldest result instead of
     * blocking the reader thread.
     */
    private ArrayBlockingQueue<ProtoPackets.QYOneMessage> resultQueue;
    protected QOneCollector(SuperNexus conn, QiyiOneFilter packetFilter,
                            int maxSize) {
        this.connection = conn;
        this.packetFilter = packetFilter;
        this.resultQueue = new ArrayBlockingQueue<>(maxSize);
    }

    /**
     * Creates a new collector.
     *
     * @param conn         the connection the collector is tied to.
     * @param packetFilter determines which packets will be returned by this collector.
     */
    protected QOneCollector(SuperNexus conn, QiyiOneFilter packetFilter) {
        // The queue size comes from SmackConfiguration.getPacketCollectorSize().
        this(conn, packetFilter, SmackConfiguration.getPacketCollectorSize());
    }
    /**
     * Explicitly cancels the collector so that no more results are
     * created. Once a collector has been cancelled, it cannot be re-enabled.
     * Instead, a new collector must be created.
     */
    public void cancel() {
        // If the packet collector has already been cancelled, do nothing.
        if (!cancelled) {
            // The flag is set before removal, so repeated cancel calls remove this collector from
            // the connection only once.
            cancelled = true;
        	connection.removeQOneCollector(this);
        }
    }

    /**
     * Returns the packet filter associated with this collector. A packet
     * filter determines which packets will be returned by this collector.
     *
     * @return the packet filter of this collector.
     */
    public QiyiOneFilter getPacketFilter() {
        return packetFilter;
    }

    /**
     * Returns the next available packet from the collector's packet queue.
     * If no packets are currently in the queue, the method will immediately return
     * <tt>null</tt>.
     *
     * @return the next available packet.
     */
    public ProtoPackets.QYOneMessage pollResult() {
        return resultQueue.poll();
    }

    /**
     * Returns the next available packet. The method call will block (not return)
     * until a packet is available.
     *
     * @return the next available packet.
     */
    public ProtoPackets.QYOneMessage nextResult() {
        // Wait indefinitely until a result is available.
        try {
            return resultQueue.take();
        }catch (InterruptedException e){
            // Interrupt is rethrown unchecked, so callers see a RuntimeException instead of a null
            // result.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the next available packet. The method call will block (not return)
     * until a packet is available or the <tt>timeout</tt> has elapsed. If the
     * timeout elapses without a result, <tt>null</tt> will be returned.
     *
     * @param timeout the amount of time to wait for the next packet.
     * @param unit    the unit of <tt>timeout</tt>.
     * @return the next available packet.
     */
    public ProtoPackets.QYOneMessage nextResult(long timeout, TimeUnit unit) {
        // Wait up to the specified amount of time for a result.
        ProtoPackets.QYOneMessage result = null;
        try {
            // Returns null when the timeout elapses. A timeout of zero or less checks once without
            // waiting.
            result = resultQueue.poll(timeout,unit);
        }catch (InterruptedException e){
            throw new RuntimeException(e);
        }
        // If no result was found, return null.
        return result;
    }

    /**
     * Processes a packet to see if it meets the criteria for this packet collector.
     * If so, the packet is added to the result queue.
     *
     * @param one the packet to process.
     */
    public void processArcane(final ProtoPackets.QYOneMessage one) {
        if (one == null) {
            return;
        }
        // A null filter accepts every non-null packet.
        if (packetFilter == null || packetFilter.accept(one)) {
            // While the queue is full, remove the oldest packet.
            while (!resultQueue.offer(one)) {
                resultQueue.poll();
            }
        }
    }
}
