/*
 * Serializable holder of a device's id, platform and name, parsed from one JSON object or from an
 * array of them.
 */
package com.iqiyi.hcim.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A device of the user that is logged in to the IM server, as the online list and a kick-off
 * command report it.
 */
public class OnlineDevice implements Serializable {

    private String deviceId;
    private String platform;
    private String deviceName;

    public static OnlineDevice fill(JSONObject jo) {
        OnlineDevice o = new OnlineDevice();
        // An absent or null key leaves its field null.
        if (!jo.isNull("deviceId")) {
            o.deviceId = jo.optString("deviceId");
        }
        if (!jo.isNull("platform")) {
            o.platform = jo.optString("platform");
        }
        if (!jo.isNull("deviceName")) {
            o.deviceName = jo.optString("deviceName");
        }
        return o;
    }

    public static List<OnlineDevice> fillList(JSONArray ja) {
        List<OnlineDevice> devices = new ArrayList<OnlineDevice>();
        // A null array gives an empty list, and entries that are not objects are skipped:
        // [{"deviceId":"a"}, 5] yields one device.
        for (int i = 0; ja != null && i < ja.length(); i++) {
            JSONObject jo = ja.optJSONObject(i);
            if (jo != null) {
                devices.add(fill(jo));
            }
        }
        return devices;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        // Null fields print as "null", so a device with only an id prints as a(null, null).
        return deviceId + "(" + platform + ", " + deviceName + ")";
    }
}
