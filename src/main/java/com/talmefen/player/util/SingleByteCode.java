/*
 * Single-byte codes naming remote-control actions: four directions, click, back, menu, two seeks,
 * two volume steps and a left fling.
 */
package com.talmefen.player.util;

public class SingleByteCode {
    public static final byte TOP= 0x00;
    public static final byte BOTTOM= 0x01;
    public static final byte LEFT= 0x02;
    public static final byte RIGHT= 0x03;
    /**
     * The directions use 0x00 to 0x03, and the other actions run upward from 0x32.
     */
    public static final byte CLICK= 0x32;
    public static final byte BACK= 0x33;
    public static final byte MENU= 0x34;
    public static final byte SEEK_LEFT= 0x35;
    public static final byte SEEK_RIGHT= 0x36;
    public static final byte VOLUME_TOP= 0x37;
    public static final byte VOLUME_BOTTOM= 0x38;
    public static final byte FLING_LEFT = 0x39;
}
