/*
 * Two int settings, pushable and detail, read from JSON and written back with a domain the caller
 * gives.
 */
package com.iqiyi.hcim.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's push settings in a domain: the master switch and whether pushes show details.
 */
public class PushUserMeta {

    private int pushable;
    private int detail;

    public static PushUserMeta fill(JSONObject jo) {
        PushUserMeta o = new PushUserMeta();
        // An absent key leaves the int at 0, and optInt also accepts numeric strings such as "1".
        if (!jo.isNull("pushable")) {
            o.setPushable(jo.optInt("pushable"));
        }
        if (!jo.isNull("detail")) {
            o.setDetail(jo.optInt("detail"));
        }
        return o;
    }

    public String toJson(String domain) {
        JSONObject jo = new JSONObject();
        try {
            // Example: pushable 1, detail 0 and domain d give an object with those three keys, and
            // a null domain leaves the domain key out.
            jo.put("domain", domain).put("pushable", pushable).put("detail", detail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    public PushUserMeta setPushable(int pushable) {
        this.pushable = pushable;
        return this;
    }

    public PushUserMeta setDetail(int detail) {
        this.detail = detail;
        return this;
    }
}
