package com.iqiyi.nexus;

/**
 * Settings shared by every connection.
 */
public final class SmackConfiguration {

    /**
     * A collector keeps at most this many results before it drops the oldest.
     */
    private static final int PACKET_COLLECTOR_SIZE = 5000;

    private SmackConfiguration() {
    }

    public static int getPacketCollectorSize() {
        // A constant, the same for every connection.
        return PACKET_COLLECTOR_SIZE;
    }
}
