/*
 * Result codes for sending a message. Each constant also carries a mutable message, detail code
 * and elapsed time that its setters change in place and return, so callers chain them on the
 * shared constant. The is* predicates classify an HTTP send result for HCSender, and the static
 * check helpers throw SendException with a given code when an argument is missing.
 */
package com.iqiyi.hcim.core.im;

import android.text.TextUtils;

import com.iqiyi.hcim.utils.SendException;

public enum SendCode {

    INIT(0),
    BAD_PARAMS(1000),
    HTTP_SERVER_CODE(1001),
    NO_RESPONSE(1002),

    INVALID_STATE(6000),
    PERSISTENT_TIMEOUT(6001),

    UNKNOWN(8000),
    BAD_JSON(8001),
    NULL_CONTEXT(8002);

    private final int code;

    SendCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    private String message;

    public String getMessage() {
        return message;
    }

    public SendCode setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * -1 means unset. For HTTP_SERVER_CODE it holds the server's code, where 0 means success; for
     * BAD_PARAMS it holds the bitmask from checkParams.
     */
    private long detailCode = -1;

    public long getDetailCode() {
        return detailCode;
    }

    public SendCode setDetailCode(long code) {
        this.detailCode = code;
        return this;
    }

    private long elapsed;

    public long getElapsed() {
        return elapsed;
    }

    public SendCode setElapsed(long elapse) {
        this.elapsed = elapse;
        return this;
    }

    public boolean isHttpSuccessful() {
        return equals(HTTP_SERVER_CODE) && detailCode == 0;
    }

    public boolean isBadResponseCode() {
        return equals(HTTP_SERVER_CODE) && detailCode > 0;
    }

    public boolean isNoResponse() {
        return equals(NO_RESPONSE);
    }

    /**
     * Covers UNKNOWN, BAD_JSON and NULL_CONTEXT.
     */
    public boolean isOtherException() {
        return this.getCode() >= 8000;
    }

    public boolean isBadParams() {
        return equals(BAD_PARAMS) && detailCode > 0;
    }

    public static String checkNotEmpty(String reference, SendCode errorCode) {
        if (TextUtils.isEmpty(reference)) {
            throw new SendException(errorCode);
        }
        return reference;
    }

    public static <T> T checkNotNullObject(T reference, SendCode errorCode) {
        if (reference == null) {
            throw new SendException(errorCode);
        }
        return reference;
    }

    /**
     * Sets bit i for each empty params[i] and throws when any bit is set. For example, ("a", "",
     * null) gives 2 + 4 = 6. Because int shifts use only the low five bits, index 32 would reuse
     * bit 0. Returns 0 only when every argument is non-empty.
     */
    public static int checkParams(String... params) {
        int errsum = 0;
        for (int i = 0; i < params.length; i++) {
            errsum |= isEmpty(params[i]) << i;
        }
        if (errsum != 0) {
            throw new SendException(BAD_PARAMS.setDetailCode(errsum));
        }
        return errsum;
    }

    private static int isEmpty(String arg) {
        return TextUtils.isEmpty(arg) ? 1 : 0;
    }
}
