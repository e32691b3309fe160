/*
 * Heartbeat for the ping/pong protocol: a fixed three-byte frame, the magic byte inherited from
 * Mana then two zero bytes, decoded as UTF-8 for its stream form.
 */
package com.iqiyi.hcim.connector;

import com.iqiyi.hcim.utils.HCTools;

/**
 * ping/pong新协议中的心跳包
 */
class ConnectorHeartbeat extends Mana {
    private final byte[] DATA = new byte[] {MAGIC, 0x00, 0x00};

    @Override
    public String toStream() {
        String streamMessage;
        try {
            // If decoding fails, the stream form is an empty string.
            streamMessage = new String(toByteArray(), CHARSET_UTF8);
        } catch (Exception e) {
            streamMessage = "";
            e.printStackTrace();
        }
        return streamMessage;
    }

    @Override
    public byte[] toByteArray() {
        return DATA;
    }

    @Override
    public String toString() {
        return HCTools.toString(toByteArray());
    }
}
