/*
 * Lets a Mana travel as a Packet: toXML gives its stream string, or null without one.
 */
package com.iqiyi.hcim.connector;

import com.iqiyi.nexus.packet.Packet;

public class PacketConverter extends Packet {

    private final Mana mana;

    public PacketConverter(Mana mana) {
        this.mana = mana;
    }

    public Mana getMana() {
        return mana;
    }

    @Override
    public String toXML() {
        return mana != null ? mana.toStream() : null;
    }

    @Override
    public Mana toMana() {
        return mana;
    }
}
