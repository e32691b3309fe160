/*
 * Unchecked exception whose message is the field string passed in.
 */
package com.iqiyi.hcim.utils;

/**
 * 登录异常类
 */
public class LoginException extends RuntimeException {
    public LoginException(String field) {
        super(field);
    }
}
