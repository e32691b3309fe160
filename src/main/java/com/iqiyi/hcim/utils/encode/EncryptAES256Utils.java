/*
 * The public methods turn a key string into key bytes by digest, and the package-private byte-key
 * overloads do the cipher work. EncryptAES128Utils reuses those overloads with an MD5 key.
 * Encryption writes a fresh IV in front of the cipher text; decryption splits the IV back off the
 * decoded bytes. Cipher failures are logged and return null; digest failures throw instead.
 */
package com.iqiyi.hcim.utils.encode;

import android.util.Base64;

import com.iqiyi.hcim.utils.L;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding) of message text. The 32-byte key is the SHA-256 of the key string;
 * the result is Base64 of a random 16-byte IV followed by the cipher text.
 */
public class EncryptAES256Utils {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String content, String key) {
        return encrypt(content, digest("SHA-256", key));
    }

    /**
     * Returns null when the content is no cipher text of this key.
     */
    public static String decrypt(String content, String key) {
        return decrypt(content, digest("SHA-256", key));
    }

    static byte[] digest(String algorithm, String key) {
        try {
            // Any exception, including the one from a null key, becomes IllegalStateException,
            // unlike the cipher methods, which return null.
            return MessageDigest.getInstance(algorithm).digest(key.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String encrypt(String content, byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on each call means encrypting the same text twice gives different output.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            // copyOf sizes the buffer to IV plus cipher text and keeps the IV in front, and
            // arraycopy fills the rest. A 5-byte text pads to 16 cipher bytes, so 32 bytes are
            // Base64-encoded.
            byte[] all = Arrays.copyOf(iv, IV_LENGTH + data.length);
            System.arraycopy(data, 0, all, IV_LENGTH, data.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            L.e("EncryptAES encrypt", e);
            return null;
        }
    }

    static String decrypt(String content, byte[] key) {
        try {
            byte[] all = Base64.decode(content, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is taken from the first 16 decoded bytes; shorter input throws here and
            // returns null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(all, 0, IV_LENGTH));
            // Only the bytes after the IV are deciphered.
            byte[] data = cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            L.e("EncryptAES decrypt", e);
            return null;
        }
    }
}
