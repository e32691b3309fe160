/*
 * Parses strings to numbers, returning zero instead of throwing on null, malformed or out-of-range
 * input. For example, parseLong("12a"), parseLong(null) and parseLong("9223372036854775808") all
 * give 0.
 */
package com.iqiyi.hcim.utils;

public class NumUtils {

    public static long parseLong(String s) {
        long result = 0;
        try {
            result = Long.parseLong(s);
        } catch (Exception e) {
            // no-op
        }
        return result;
    }

    public static int parseInteger(String s) {
        int result = 0;
        try {
            result = Integer.parseInt(s);
        } catch (Exception e) {
            // no-op
        }
        return result;
    }

    public static float parseFloat(String s) {
        float result = 0.0f;
        try {
            result = Float.parseFloat(s);
        } catch (Exception e) {
            // no-op
        }
        return result;
    }
}
