/*
 * Pulls a serial number out of a BLE message laid out as in the comment below, and logs every
 * header field along the way. parseSerialNumber checks the length, reads fields at fixed offsets,
 * and passes the 11 serial bytes to formatSerialNumber, which turns them into text.
 */
package com.iqiyi.android.dlna.sdk;

import android.util.Log;

import java.util.Arrays;

import org.cybergarage.util.StringUtil;

public class BleInfoParser {

    /**
     * This is 17 bytes: a marker byte, a version byte, a 4-byte feature code and an 11-byte
     * serial; any bytes after that are the name.
     */
    private static final int HEADER_LENGTH = 1 + 1 + 4 + 11;

    /*
    * 解析BLE设备传过来的信息,格式如下
    * |-------------------------|
    * |前端BLE标示 1byte         |
    * |-------------------------|
    * |版本 1byte               |
    * |-------------------------|
    * |feature code  4byte      |
    * |-------------------------|
    * |sn码 11byte              |前2byte是ASCII码，后9byte按16进制输出
    * |-------------------------|
    * |名称 任意String           |
    * |-------------------------|
    * */
    public static String parseSerialNumber(byte[] msg) {
        Log.i("Utils", "getSnFromBleInfo...");
        // A message of exactly 17 bytes passes and has an empty name, while 16 bytes or fewer
        // return null.
        if (msg == null || msg.length < HEADER_LENGTH) {
            Log.i("Utils", "getSnFromBleInfo...invalid length");
            return null;
        }
        Log.i("Utils", StringUtil.toHexString(msg));
        int offset = 0;
        // The 0xff mask turns a signed byte such as -1 into 255 for hex logging.
        int ble = msg[offset++] & 0xff; //static-byte
        int version = msg[offset++] & 0xff; //static-byte
        int feature = StringUtil.bytesToInt(Arrays.copyOfRange(msg, offset, offset + 4)); //static-4-byte
        offset += 4;
        String sn = formatSerialNumber(Arrays.copyOfRange(msg, offset, offset + 11));
        offset += 11;
        // The name is decoded with the platform default charset and is only logged.
        String name = new String(Arrays.copyOfRange(msg, offset, msg.length));
        Log.i("Utils", "getSnFromBleInfo..."
                +"ble="+Integer.toHexString(ble)+"..."
                +"version="+Integer.toHexString(version)+"..."
                +"feature="+Integer.toHexString(feature)+"..."
                +"sn="+sn+"..."
                +"name="+name);
        return sn;
    }

    /**
     * The first two bytes are cast straight to chars, and each later byte becomes unpadded
     * lowercase hex, so {'A','B',0x0A,0xFF} gives "ABaff" and the output length depends on the
     * values. An array shorter than two bytes throws ArrayIndexOutOfBoundsException.
     */
    public static String formatSerialNumber(byte[] sn) {
        String ret = "";
        ret += (char) sn[0];
        ret += (char) sn[1];
        for(int i=2; i<sn.length; i++) {
            ret += Integer.toHexString(sn[i] & 0xff);
        }
        return ret;
    }
}
