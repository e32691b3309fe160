/*
 * Pairs a roster kind, group or user, with a value and serialises the pair as JSON with the kind
 * in lower case. For example, GROUP with "42" becomes {"type":"group","value":"42"}.
 */
package com.iqiyi.hcim.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentRoster {

    public enum RecentRosterType {
        GROUP,
        USER;

        public String getValue() {
            return name().toLowerCase();
        }
    }

    private RecentRosterType type;
    private String value;

    public RecentRoster(RecentRosterType type, String value) {
        this.type = type;
        this.value = value;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", type.getValue());
            jsonObject.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
