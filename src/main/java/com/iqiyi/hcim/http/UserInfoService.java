/*
 * Reads and updates a user's profile through BASE_URL: get sends the identifying fields as query
 * parameters and parses the data into a BaseUser, while update posts the user's JSON with the same
 * fields as parameters. Both helpers log the request and response through L and turn an
 * unparseable reply into an empty JSONObject rather than throwing.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.entity.BaseUser;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.http.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoService implements UserInfoApi {

    public static UserInfoApi getInstance() {

        return SingletonHolder.INSTANCE;
    }

    private JSONObject performGetRequest(String suburl, Bundle params) {

        String url = BASE_URL + suburl;
        // The Bundle is turned into the URL's query here, so the GET sends no separate parameters.
        url = HttpUtils.appendParams(url, params);
        // the full URL carries the auth token, so only the path is logged
        L.i("UserInfoService performGetRequest, URL: " + BASE_URL + suburl);
        final String resultString = HttpUtils.doGetRequestForString(url);
        L.i("UserInfoService performGetRequest, RES: " + resultString);

        JSONObject json;
        try {
            // Any failure, including a null or non-JSON reply, falls back to an empty JSONObject.
            json = new JSONObject(resultString);
        } catch (Exception exp) {
            exp.printStackTrace();
            json = new JSONObject();
        }

        return json;
    }

    private JSONObject performPostJsonRequest(String suburl, Bundle params, String json) {

        String url = BASE_URL + suburl;
        // Unlike the GET helper, this logs the full URL together with the request body.
        L.i("UserInfoService performPostJsonRequest, URL: " + url + "\nJSON: " + json);

        final JSONObject object;
        final String resultString = HttpUtils.doPostJsonRequest(url, params, json);
        L.i("UserInfoService performPostJsonRequest, RES: " + resultString);

        try {
            object = new JSONObject(resultString);
        } catch (Exception exp) {
            L.e("CommandServiceImple performPostRequest, RES: " + resultString);

            return new JSONObject();
        }
        return object;
    }

    @Override
    public HttpResult<BaseUser> get(String token, String uid, int atype, String ver, String domain) {
        Bundle params = new Bundle();
        params.putString("token", token);
        params.putString("uid", uid);
        // atype is sent as its decimal string, for example 2 becomes "2".
        params.putString("atype", String.valueOf(atype));
        params.putString("ver", ver);
        params.putString("domain", domain);
        final JSONObject resultJson = performGetRequest("get", params);
        return HttpResult.fill(resultJson, new ResponseParser<BaseUser>() {
            @Override
            public BaseUser parse(String json) {
                BaseUser user;
                try {
                    // Data that is not valid JSON makes the parser return null instead of a
                    // BaseUser.
                    user = BaseUser.fill(new JSONObject(json));
                } catch (JSONException e) {
                    e.printStackTrace();
                    user = null;
                }
                return user;
            }
        });
    }

    @Override
    public HttpResult update(String token, String uid, int atype, String ver, String domain, BaseUser user) {
        final Bundle params = new Bundle();
        params.putString("uid", uid);
        params.putString("token", token);
        params.putString("atype", String.valueOf(atype));
        params.putString("ver", ver);
        params.putString("domain", domain);

        // No parser is passed, so the reply's data is not read as a BaseUser here.
        final JSONObject json = performPostJsonRequest("update", params, user.toJson());

        return HttpResult.fill(json, null);
    }

    private static class SingletonHolder {

        /**
         * Created lazily on the first getInstance call.
         */
        private static final UserInfoApi INSTANCE = new UserInfoService();
    }
}
