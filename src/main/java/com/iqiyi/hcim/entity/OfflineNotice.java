package com.iqiyi.hcim.entity;

import org.json.JSONObject;

/**
 * Notice that a device of a user went offline; receive-only.
 */
public class OfflineNotice extends BaseNotice {

    private OnlineDevice device;

    private OfflineNotice(String content) {
        super(content);
    }

    public static OfflineNotice fill(JSONObject jo) {
        // The whole JSON object is kept as the notice content, and the device is read from the
        // same top-level fields.
        OfflineNotice notice = new OfflineNotice(jo.toString());
        notice.device = OnlineDevice.fill(jo);
        return notice;
    }

    public OnlineDevice getDevice() {
        return device;
    }
}
