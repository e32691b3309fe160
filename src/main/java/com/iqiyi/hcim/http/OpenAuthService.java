/*
 * Requests an open-app token by sending uid, duration, app id and key with a GET. The domain
 * segment of the URL is the configured service name in lower case. The URL is fixed once, when the
 * instance is built, and the reply's data is handed back as the raw string.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.utils.http.HttpUtils;

import org.json.JSONObject;

public class OpenAuthService implements OpenAuthApi {
    private static class SingletonHolder {
        private static final OpenAuthService INSTANCE = new OpenAuthService();
    }

    public static OpenAuthService getInstance() {
        return OpenAuthService.SingletonHolder.INSTANCE;
    }

    private final String domainUrl;

    /**
     * Any exception while reading the service name is rethrown as IllegalArgumentException
     * carrying its message, so a bad config shows up when the instance is first built.
     */
    public OpenAuthService() {
        String domain;
        try {
            domain = HCSDK.INSTANCE.getConfig().getServiceName().toLowerCase();
        } catch (Exception e) {
            throw new IllegalArgumentException("Error initializing: " + e.getMessage());
        }
        this.domainUrl = BASE_URL.replace("@path(domain)", domain);
    }

    @Override
    public HttpResult<String> token(final String uid, final long duration, final String appId, final String appKey) {
        Bundle params = new Bundle();
        params.putString("uid", uid);
        // The duration is sent as its decimal text, so 3600 becomes "3600".
        params.putString("duration", String.valueOf(duration));
        params.putString("appid", appId);
        params.putString("appkey", appKey);
        JSONObject resultJson = HttpUtils.performGetRequest(domainUrl + "token", params);
        return HttpResult.fill(resultJson, new ResponseParser<String>() {
            @Override
            public String parse(String data) {
                // The data string passes through untouched, so callers receive the token text
                // exactly as the server returned it.
                return data;
            }
        });
    }
}
