/*
 * Parses a host verification result from JSON: "valid" sets the verify flag and "hosts" becomes a
 * list of address strings. fillHosts turns an empty array into null, so getIpList returns null
 * both when "hosts" is absent and when its array is empty.
 */
package com.iqiyi.hcim.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifiedHost {

    private boolean mIsVerify;
    private List<String> mIpList;

    public static VerifiedHost fill(JSONObject jo) {
        VerifiedHost o = new VerifiedHost();
        if (!jo.isNull("valid")) {
            o.setVerify(jo.optBoolean("valid"));
        }
        // If "hosts" is not an array, optJSONArray gives null and fillHosts returns null.
        if (!jo.isNull("hosts")) {
            JSONArray hostsJsonArray = jo.optJSONArray("hosts");
            List<String> ipList = fillHosts(hostsJsonArray);
            o.setIpList(ipList);
        }
        return o;
    }

    private static List<String> fillHosts(JSONArray jsonArray) {
        List<String> list = null;
        if (jsonArray != null) {
            list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.optString(i));
            }
            if (list.isEmpty()) {
                list = null;
            }
        }
        return list;
    }

    public boolean isVerify() {
        return mIsVerify;
    }

    public VerifiedHost setVerify(boolean verify) {
        mIsVerify = verify;
        return this;
    }

    public List<String> getIpList() {
        return mIpList;
    }

    public VerifiedHost setIpList(List<String> ipList) {
        mIpList = ipList;
        return this;
    }
}
