/*
 * Callback interface that delivers a single boolean outcome to its implementer.
 */
package com.iqiyi.android.dlna.sdk.callback;

/**
 * 接收布尔值的回调函数
 */
public interface BooleanCallback {
    void onResult(boolean result);
}
