package com.iqiyi.hcim.connector;

/**
 * Something written on the framed connection: it starts with MAGIC, which client and server share.
 */
public abstract class Mana {

    /**
     * Client and server must agree on this value, so changing it on one side breaks the framing.
     */
    public static final byte MAGIC = (byte) 0xAE;

    public static final String CHARSET_UTF8 = "UTF-8";

    public abstract byte[] toByteArray();

    public abstract String toStream();
}
