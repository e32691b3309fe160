/*
 * Static helpers: null checks that return their argument, a close that swallows IOException, and
 * reading a stream to its end into bytes or a String, closing it on success or failure.
 */
package com.iqiyi.hcim.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Null checks, stream closing and reading streams whole (the stream is closed after).
 */
public class CodeUtils {

    public static <T> T checkNotNull(T reference) {
        return checkNotNull(reference, "reference is null.");
    }

    public static <T> T checkNotNull(T reference, String message) {
        // Throws NullPointerException with the message. Otherwise the same reference comes back,
        // so the check can wrap an assignment.
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Close failures are printed rather than thrown, so the caller goes on.
                e.printStackTrace();
            }
        }
    }

    public static byte[] parseInputStream2ByteArray(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // Copies up to 4096 bytes per read until read returns -1. For example, a 10 KB stream
            // may arrive as reads of 4, 4 and 2 KB.
            while ((length = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toByteArray();
        } finally {
            // Runs after success or an IOException, so the stream is closed either way.
            closeStream(inputStream);
        }
    }

    public static String parseInputStream2String(InputStream inputStream, String charset) throws IOException {
        return new String(parseInputStream2ByteArray(inputStream), charset);
    }
}
