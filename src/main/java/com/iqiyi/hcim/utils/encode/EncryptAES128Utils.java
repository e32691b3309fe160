package com.iqiyi.hcim.utils.encode;

/**
 * AES-128 in the form of EncryptAES256Utils; the 16-byte key is the MD5 of the key string.
 */
public class EncryptAES128Utils {

    public static String encrypt(String content, String key) {
        // MD5 gives 16 bytes, so the key length selects AES-128 with the same IV-first Base64
        // output.
        return EncryptAES256Utils.encrypt(content, EncryptAES256Utils.digest("MD5", key));
    }

    public static String decrypt(String content, String key) {
        return EncryptAES256Utils.decrypt(content, EncryptAES256Utils.digest("MD5", key));
    }
}
