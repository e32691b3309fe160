package com.iqiyi.hcim.entity;

import org.json.JSONObject;

/**
 * Notice that a device of a user came online; receive-only.
 */
public class OnlineNotice extends BaseNotice {

    private OnlineDevice device;

    private OnlineNotice(String content) {
        super(content);
    }

    public static OnlineNotice fill(JSONObject jo) {
        OnlineNotice notice = new OnlineNotice(jo.toString());
        notice.device = OnlineDevice.fill(jo);
        return notice;
    }

    public OnlineDevice getDevice() {
        return device;
    }
}
