package com.iqiyi.hcim.constants;

/**
 * Status that the SDK's broadcasts carry.
 */
public enum XmppStatus {
    /**
     * This is the only constant, so every status the broadcasts carry is this one.
     */
    OK
}
