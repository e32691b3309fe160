/*
 * Builds, encodes and parses the 12-byte protocol header laid out below. getDefault and build fill
 * fixed defaults (no encryption, protocol version 1, zero reserved and key-check bytes) and take
 * digest bytes 13 to 15 as the body check. parse reads the fields back from 12 bytes. Business
 * type and body length are held as ints, but only their low two bytes go on the wire, big-endian.
 * Setters return this so calls chain.
 */
package com.iqiyi.hcim.connector;

import com.iqiyi.hcim.utils.encode.EncoderUtils;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Standard protocol header:
 * (1) M(1)                - Magic Number(1 Byte)
 * (2) D(1) D(1)           - Business Type(2 Bytes)
 * (3) E(1)                - Encrypt algorithm(1 Bytes)
 * (4) P(1)                - Protocol version(1 Bytes)
 * (5) X(1)                - Reserved Bits(1 Bytes)
 * (6) L(1) L(1)           - Body length(2 Bytes)
 * (7) K(1)                - Session key check(1 Bytes)
 * (8) K(1) K(1) K(1)      - Body check(3 Bytes)
 */
public class Spell extends Mana {

    private static final String TAG =
            Spell.class.getSimpleName() + ", ";

    public static final byte PROTOCOL_VERSION = 0x01;

    /**
     * parse accepts only arrays of exactly this length, and toByteArray always allocates this many
     * bytes.
     */
    public static final int HEADER_LENGTH = 12;

    public static final int HEADER_BUSINESS_BYTE_1 = 0x01;
    public static final int HEADER_BUSINESS_BYTE_2 = 0x02;

    /* protocol encrypt type */
    public static final byte ENCRYPT_TYPE_NONE = 0x00;
    public static final byte ENCRYPT_TYPE_AES256 = 0x01;

    /* Business Type, 2 bytes */

    /** keep alive **/
    public static final byte BUSINESS_PING = 0x00;
    /** instant message **/
    public static final byte BUSINESS_IM = 0x01;
    /** push message **/
    public static final byte BUSINESS_PUSH = 0x02;
    /** qixiu message **/
    public static final byte BUSINESS_QIM = 0x03;
    /** Easy TCP **/
    public static final byte BUSINESS_EASYTCP = 0x08;

    public static final String SESSION_KEY = "TEST_SESSION_KEY";

    /**
     * There is no setter and parse never reads byte 0, so every header reports MAGIC.
     */
    private byte magic = MAGIC; // 1 byte
    /**
     * Only the low 16 bits are written; 0x10001 goes out as 00 01 and parses back as 1.
     */
    private int business; // 2 bytes
    private byte encryptType;
    private byte protocolVersion;
    private byte reservedBits;
    /**
     * Also cut to 16 bits: 70000 (0x11170) is written as 0x1170 and reads back as 4464.
     */
    private int bodyLength; // 2 bytes
    private byte keyCheck;
    /**
     * Stays null until set; toByteArray reads indexes 0 to 2.
     */
    private byte[] bodyCheck; // 3 bytes

    /**
     * Returns null unless the input holds exactly HEADER_LENGTH bytes.
     */
    public static Spell parse(byte[] bytes) {
        Spell spell = null;
        if (bytes != null && bytes.length == HEADER_LENGTH) {
            // The buffer is zero-filled and big-endian, so two bytes put at indexes 2 and 3 read
            // back unsigned; 0x01, 0x02 gives 258.
            ByteBuffer buffer = ByteBuffer.allocate(4);

            spell = new Spell();
            buffer.put(2, bytes[1]);
            buffer.put(3, bytes[2]);
            int business = buffer.getInt();
            ((Buffer) buffer).clear();
            spell.setBusiness(business);
            spell.setEncryptType(bytes[3]);
            spell.setProtocolVersion(bytes[4]);
            spell.setReservedBits(bytes[5]);
            buffer.put(2, bytes[6]);
            buffer.put(3, bytes[7]);
            int bodyLength = buffer.getInt();
            ((Buffer) buffer).clear();
            spell.setBodyLength(bodyLength);
            spell.setKeyCheck(bytes[8]);
            byte[] bodyCheck = new byte[]{bytes[9], bytes[10], bytes[11]};
            spell.setBodyCheck(bodyCheck);
        }
        return spell;
    }

    /**
     * Build a default header for the given data.
     * @param businessType business type
     * @param data string data
     * @return one magic spell header
     */
    public static Spell getDefault(int businessType, String data) {
        Spell spell = new Spell();
        spell.setBusiness(businessType);
        spell.setEncryptType(ENCRYPT_TYPE_NONE);
        spell.setProtocolVersion(PROTOCOL_VERSION);
        spell.setReservedBits((byte) 0x00);
        spell.setBodyLength(data.length());
        spell.setKeyCheck((byte) 0x00);
        byte[] md5 = EncoderUtils.encodeMD5Byte(data);
        // If no digest comes back, bodyCheck stays null and toByteArray logs the failure and
        // leaves bytes 9 to 11 zero.
        if (md5 != null) {
            md5 = Arrays.copyOfRange(md5, 13, 16);
            spell.setBodyCheck(md5);
        }
        return spell;
    }

    /**
     * Same defaults as getDefault, but the length and digest come from the caller. md5Array needs
     * at least 13 bytes or copyOfRange throws, and one shorter than 16 is zero-padded.
     */
    public static Spell build(int business, int bodyLen, byte[] md5Array) {
        Spell spell = new Spell();
        spell.setBusiness(business);
        spell.setEncryptType(ENCRYPT_TYPE_NONE);
        spell.setProtocolVersion(PROTOCOL_VERSION);
        spell.setReservedBits((byte) 0x00);
        spell.setBodyLength(bodyLen);
        spell.setKeyCheck((byte) 0x00);
        if (md5Array != null) {
            spell.setBodyCheck(Arrays.copyOfRange(md5Array, 13, 16));
        }
        return spell;
    }

    /**
     * True only for 1 or 2.
     */
    public static boolean isBusinessByte(int type) {
        return type == HEADER_BUSINESS_BYTE_1 || type == HEADER_BUSINESS_BYTE_2;
    }

    public Spell() {
    }

    public int getBusiness() {
        return business;
    }

    public Spell setBusiness(int business) {
        this.business = business;
        return this;
    }

    public byte getEncryptType() {
        return encryptType;
    }

    public Spell setEncryptType(byte encryptType) {
        this.encryptType = encryptType;
        return this;
    }

    public byte getProtocolVersion() {
        return protocolVersion;
    }

    public Spell setProtocolVersion(byte protocolVersion) {
        this.protocolVersion = protocolVersion;
        return this;
    }

    public byte getReservedBits() {
        return reservedBits;
    }

    public Spell setReservedBits(byte reservedBits) {
        this.reservedBits = reservedBits;
        return this;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public Spell setBodyLength(int bodyLength) {
        this.bodyLength = bodyLength;
        return this;
    }

    public byte getKeyCheck() {
        return keyCheck;
    }

    public Spell setKeyCheck(byte keyCheck) {
        this.keyCheck = keyCheck;
        return this;
    }

    public byte[] getBodyCheck() {
        return bodyCheck;
    }

    public Spell setBodyCheck(byte[] bodyCheck) {
        this.bodyCheck = bodyCheck;
        return this;
    }

    public byte getMagic() {
        return magic;
    }

    @Override
    public byte[] toByteArray() {
        // Filled in place: if a step fails, such as reading a null body check, the error is logged
        // and the array is returned with zeros from that point on.
        byte[] streamByteArray = new byte[HEADER_LENGTH];
        byte[] businessArray;
        byte[] bodyLengthArray;
        byte[] bodyCheckArray;
        try {
            // putInt writes big-endian, so indexes 2 and 3 hold the low two bytes.
            businessArray = ByteBuffer.allocate(4).putInt(getBusiness()).array();
            streamByteArray[0] = getMagic();
            streamByteArray[1] = businessArray[2];
            streamByteArray[2] = businessArray[3];
            streamByteArray[3] = getEncryptType();
            streamByteArray[4] = getProtocolVersion();
            streamByteArray[5] = getReservedBits();
            bodyLengthArray = ByteBuffer.allocate(4).putInt(getBodyLength()).array();
            streamByteArray[6] = bodyLengthArray[2];
            streamByteArray[7] = bodyLengthArray[3];
            streamByteArray[8] = getKeyCheck();
            bodyCheckArray = getBodyCheck();
            streamByteArray[9] = bodyCheckArray[0];
            streamByteArray[10] = bodyCheckArray[1];
            streamByteArray[11] = bodyCheckArray[2];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return streamByteArray;
    }

    @Override
    public String toStream() {
        byte[] byteArray = toByteArray();
        String streamMessage = "";
        try {
            // Header bytes are not valid UTF-8 in general, so this string can differ from the
            // bytes; use toByteArray when exact bytes matter.
            streamMessage = new String(byteArray, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return streamMessage;
    }

    @Override
    public String toString() {
        byte[] byteArray = toByteArray();
        // Lists the 12 bytes as signed values.
        return Arrays.toString(byteArray);
    }
}
