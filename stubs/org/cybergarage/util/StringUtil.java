/*
 * Stand-in for org.cybergarage.util.StringUtil of the UPnP library, as this code uses it (the
 * served library lacks these members): bytes as hex text, and four bytes as an int.
 */
package org.cybergarage.util;

public class StringUtil {
    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /**
     * Big-endian: the first byte is the highest.
     */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}
