package com.iqiyi.hcim.http;

/**
 * Turns the data part of an HTTP result into its body.
 */
public interface ResponseParser<T> {

    T parse(String data);
}
