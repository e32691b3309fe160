/*
 * Callback interface that hands one raw byte to its implementer.
 */
package com.iqiyi.android.dlna.sdk.callback;

public interface ByteCallback {
    void onByte(byte data);
}
