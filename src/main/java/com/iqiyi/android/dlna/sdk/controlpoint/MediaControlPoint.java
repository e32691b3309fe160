/*
 * Keeps a map from IM id to device, updated by the add and remove callbacks, and hands each
 * received message body to the NotifyMessageListener along with the device whose IM id equals the
 * sender. The scan-finished callback only logs.
 */
package com.iqiyi.android.dlna.sdk.controlpoint;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.cybergarage.upnp.Device;

/**
 * 控制点: PushServiceRemoter 和 BleControllerClient 把设备和消息交给它.
 * 它记住被告知的电视 (按 IM id), 把每条消息连同发送它的设备交给 NotifyMessageListener.
 */
public class MediaControlPoint {
    private static final String TAG = "MediaControlPoint";

    private final Map<String, Device> mImDevices = new ConcurrentHashMap<String, Device>();
    private NotifyMessageListener mNotifyMessageListener = null;

    public void setNotifyMessageListener(NotifyMessageListener listener) {
        mNotifyMessageListener = listener;
    }

    public void onImDeviceAdded(Device dev) {
        Log.i(TAG, "onImDeviceAdded..." + dev.getImId());
        // ConcurrentHashMap rejects null keys, so a device whose getImId() returns null makes put,
        // and remove below, throw NullPointerException.
        mImDevices.put(dev.getImId(), dev);
    }

    public void onImDeviceRemoved(Device dev) {
        Log.i(TAG, "onImDeviceRemoved..." + dev.getImId());
        mImDevices.remove(dev.getImId());
    }

    public void onImMessageReceived(String from, String type, String body) {
        Log.i(TAG, "onImMessageReceived..." + "from=" + from + "..." + "type=" + type);
        if (mNotifyMessageListener != null) {
            // A sender with no added device gives a null device to the listener, and a null from
            // throws in ConcurrentHashMap.get. Messages that arrive before a listener is set are
            // dropped, and type is only logged.
            mNotifyMessageListener.onReceiveMessage(mImDevices.get(from), body);
        }
    }

    public void onBleScanFinish() {
        Log.i(TAG, "onBleScanFinish...");
    }
}
