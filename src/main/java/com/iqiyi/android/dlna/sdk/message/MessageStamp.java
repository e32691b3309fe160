/*
 * Stores the last accepted timestamp for one key, along with the key and a flag byte. Only the
 * timestamp can be read or changed after construction, and that is all the deduplication checks
 * rely on.
 */
package com.iqiyi.android.dlna.sdk.message;

public class MessageStamp {
    private long timestamp;
    private String uuid = null;
    private byte flag = 0;

    public MessageStamp() {

    }

    public MessageStamp(String uuid, long timestamp, byte flag) {
        this.uuid = uuid;
        this.timestamp = timestamp;
        this.flag = flag;
    }

    public MessageStamp(String uuid, long timestamp) {
        this.uuid = uuid;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long newts) {
        this.timestamp = newts;
    }
}
