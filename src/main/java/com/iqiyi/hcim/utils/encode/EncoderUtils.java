/*
 * Collects string helpers for message handling: UTF-8 URL form encoding, MD5 digests as bytes or
 * strings, hex formatting, and content encryption. The MD5 methods chain from String to bytes to
 * digest to HCTools.toString. The encrypt and decrypt methods map an int through
 * BaseMessage.EncryptType to choose the AES-128 or AES-256 helper.
 */
package com.iqiyi.hcim.utils.encode;

import android.text.TextUtils;

import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.utils.HCTools;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密解密工具类.
 */
public class EncoderUtils {

    public static String encodeURL(String url) {
        try {
            // This is form encoding, so a space becomes '+' rather than "%20". If UTF-8 were
            // unsupported, the input would come back unchanged.
            url = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String decodeURL(String url) {
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 32位
     */
    public static String encodeMD5(String str) {
        String result = "";
        byte[] buffBytes = encodeMD5Byte(str);
        if (buffBytes == null) {
            return result;
        }
        return HCTools.toString(buffBytes);
    }

    /**
     * 中间16位 第9~24位
     */
    public static String encode16BitMD5(String str) {
        // Keeps the characters at indices 8 to 23 of the full digest string. A null input makes
        // encodeMD5 return "", and substring then throws StringIndexOutOfBoundsException.
        return encodeMD5(str).substring(8, 24);
    }

    /**
     * MD5加密，返回byte[]. MessageDigest 先通过 update(byte[]),添加待加密的数据
     * 然后调用 digest()方法,做最终的哈希计算,得到 保存结果的byte[]
     *
     */
    public static byte[] encodeMD5Byte(String str) {
        if (str == null) {
            return null;
        }
        // Uses the platform default charset, so the digest of non-ASCII text depends on that
        // charset.
        byte[] digestBytes = str.getBytes();
        return encodeMD5Byte(digestBytes);
    }

    public static byte[] encodeMD5Byte(byte[] digestBytes) {
        byte[] resultBytes = null;
        if (digestBytes == null) {
            return resultBytes;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(digestBytes);
            resultBytes = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return resultBytes;
    }

    /**
     * Long.toHexString treats the value as unsigned, so -1 gives sixteen 'f' characters. Zeros are
     * prepended up to length, and longer results are not truncated; for example, (255, 4) gives
     * "00ff".
     */
    public static String toHexStr(long in_long, int length) {
        String hex = Long.toHexString(in_long);
        StringBuilder builder = new StringBuilder(hex);

        while (builder.length() < length) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    // 将字符串转换成十六进制
    public static String encodeString2Hex(String str) {
        byte[] buf = str.getBytes();
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF maps negative bytes into 0 to 255, so byte -1 becomes "ff".
            // One-digit results are padded, so 10 becomes "0a".
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sBuffer.append(hex);
        }
        return sBuffer.toString();
    }

    public static String encryptMessage(String content, String key, int encryType) {

        // Null or empty content returns "", and the key is not checked here.
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        BaseMessage.EncryptType type = BaseMessage.EncryptType.newInstance(encryType);
        switch (type) {
        case NO_ENCRYPT:
            break;
        case AES128:
            content = EncryptAES128Utils.encrypt(content, key);
            break;
        case AES256:
        case QIM_ENCRYPT:
            content = EncryptAES256Utils.encrypt(content, key);
            break;
        default:
            break;
        }

        return content;
    }

    public static  String decryptMessage(int encryType,String content, String key) {

        // Unlike encryptMessage, an empty key also short-circuits here, and the content comes back
        // exactly as given, possibly null.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(key)) {
            return content;
        }
        BaseMessage.EncryptType type = BaseMessage.EncryptType.newInstance(encryType);
        switch (type) {
        case NO_ENCRYPT:
            break;
        case AES128:
            content = EncryptAES128Utils.decrypt(content, key);
            break;
        case AES256:
        case QIM_ENCRYPT:
            content = EncryptAES256Utils.decrypt(content, key);
            break;
        default:
            // Any type without a branch above has its content replaced with a fixed notice text,
            // and no decryption is attempted.
            content = "***************\n(\u8be5\u6d88\u606f\u4f7f\u7528\u4e86\u66f4\u5f3a\u7684\u52a0\u5bc6\u89c4\u5219\uff0c\u8bf7\u66f4\u65b0\u60a8\u7684\u70ed\u804a\u3002)";
            break;
        }

        return content;
    }
}
