package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.utils.http.HttpUtils;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

class Requester {

    // URL prefix, including schema (http|https) and path
    private final String mBaseUrl;

    // Request domain host
    private final String mHost;

    // Client version sent with each request
    private final String mClientVersion;

    // Domain used in the URL path and in ids
    private final String mDomain;

    Requester(String baseUrl, String host, String clientVersion, String domain) {

        mHost = host;
        mClientVersion = clientVersion;
        // A null domain becomes an empty string, so the path and the ids then carry no domain.
        mDomain = domain == null ? "" : domain;
        // 提前替换路径中的域名
        mBaseUrl = baseUrl.replace("@path(domain)", mDomain);
    }

    JSONObject performGetRequest(String suburl, Bundle params) {

        // Writes version into the caller's Bundle, which therefore keeps it after the call.
        params.putString("version", mClientVersion);
        return HttpUtils.performGetRequest(url() + suburl, params);
    }

    JSONObject performPostRequest(String suburl, Bundle params) {

        params.putString("version", mClientVersion);
        return HttpUtils.performPostRequest(url() + suburl, params);
    }

    JSONObject performPostJsonRequest(String suburl, Bundle params, String json) {

        params.putString("version", mClientVersion);
        return HttpUtils.performPostJsonRequest(url() + suburl, params, json);
    }

    private String url() {
        return mBaseUrl.replace("@host()", mHost);
    }

    /**
     * Each id is written with a leading comma: ["a","b"] with domain d gives ",a@d,b@d", then the
     * first comma is cut off; an empty collection yields "".
     */
    String toParam(Collection<String> muids, boolean isgroup) {
        final StringBuilder buff = new StringBuilder();
        for (String muid : muids) {
            buff.append(",").append(muid).append("@");
            if (isgroup) {
                buff.append("muc.");
            }
            buff.append(mDomain);
        }
        String param = buff.toString();
        //去除非法的第一个,
        return param.length() > 0 ? param.substring(1, param.length()) : param;
    }

    /**
     * Malformed text gives an empty JSONObject instead of an exception.
     */
    static JSONObject toJson(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }
}
