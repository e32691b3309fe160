/*
 * Callback that receives a text message together with the UPnP Device it concerns.
 */
package com.iqiyi.android.dlna.sdk.controlpoint;

import org.cybergarage.upnp.Device;

public interface NotifyMessageListener {
    void onReceiveMessage(Device dev, String message);
}
