/*
 * Device id and version for push, read from JSON through the chained setters and written back as a
 * JSON string.
 */
package com.iqiyi.hcim.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device registered for push, with the client version it runs.
 */
public class PushUserDevice {

    private String deviceId;
    private String version;

    public static PushUserDevice fill(JSONObject jo) {
        PushUserDevice o = new PushUserDevice();
        if (!jo.isNull("deviceId")) {
            o.setDeviceId(jo.optString("deviceId"));
        }
        if (!jo.isNull("version")) {
            o.setVersion(jo.optString("version"));
        }
        return o;
    }

    public String toJson() {
        JSONObject jo = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so unset fields are left out of
            // the output rather than written as null.
            jo.put("deviceId", deviceId).put("version", version);
        } catch (JSONException e) {
            // After a JSONException the string built so far is still returned.
            e.printStackTrace();
        }
        return jo.toString();
    }

    public PushUserDevice setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public PushUserDevice setVersion(String version) {
        this.version = version;
        return this;
    }
}
