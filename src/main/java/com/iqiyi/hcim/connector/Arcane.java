/*
 * Wraps a Spell header and a raw body into one outgoing packet. toByteArray writes the header
 * bytes followed by the body, and the string forms build on it. With no header set, the Spell
 * access fails inside the try, so the packet becomes an empty array instead of throwing.
 */
package com.iqiyi.hcim.connector;

import com.iqiyi.hcim.utils.HCTools;

public class Arcane extends Mana {

    private Spell spell;
    private byte[] body;

    public Arcane(Spell spell, byte[] body) {
        this.spell = spell;
        this.body = body;
    }

    /**
     * Leaves the spell null, so setSpell must be called before encoding or toByteArray returns an
     * empty array.
     */
    public Arcane(byte[] packets) {
        this.body = packets;
    }

    public Spell getSpell() {
        return spell;
    }

    public Arcane setSpell(Spell spell) {
        this.spell = spell;
        return this;
    }

    public byte[] getBody() {
        return body;
    }

    public Arcane setBody(byte[] body) {
        this.body = body;
        return this;
    }

    @Override
    public String toString() {
        return HCTools.toString(toByteArray());
    }

    @Override
    public String toStream() {
        return new String(toByteArray());
    }

    @Override
    public byte[] toByteArray() {
        byte[] bytes;
        try {
            byte[] header = spell.toByteArray();
            bytes = HCTools.mergeByteArray(header, body);
        } catch (Exception e) {
            e.printStackTrace();
            bytes = new byte[0];
        }
        return bytes;
    }
}
