package com.iqiyi.nexus.packet;

import com.iqiyi.hcim.connector.Mana;

/**
 * A packet the connection writes: as framed bytes when toMana gives them, else as XML.
 */
public abstract class Packet {

    private String packetID;
    private String to;
    private String from;

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public abstract String toXML();

    /**
     * Null by default, which makes the connection write toXML instead. Subclasses return a Mana to
     * have the packet sent as framed bytes.
     */
    public Mana toMana() {
        return null;
    }
}
