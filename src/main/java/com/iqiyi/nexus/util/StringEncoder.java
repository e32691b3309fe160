/*
 * Contract for turning a string into an encoded form and back.
 */
package com.iqiyi.nexus.util;

public interface StringEncoder {
    String encode(String str);

    String decode(String str);
}
