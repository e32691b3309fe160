/*
 * An unchecked exception whose message comes from the SendCode, which getCode hands back to
 * callers.
 */
package com.iqiyi.hcim.utils;

import com.iqiyi.hcim.core.im.SendCode;

/**
 * 发送异常类
 */
public class SendException extends RuntimeException {

    private final SendCode code;

    public SendException(SendCode code) {
        super(code.getMessage());
        this.code = code;
    }

    public SendCode getCode() {
        return code;
    }
}
