/*
 * Wraps the group HTTP endpoints in one singleton. Each public method packs an auth cookie and its
 * arguments into a Bundle and runs group ids through getRealGid. It then hands an action name to
 * performGetRequest, which appends the Bundle as query parameters to the base URL, issues a GET
 * and parses the JSON reply into an HttpResult. Every action goes out as a GET, including ones
 * that change a group such as rename, invite or leave, and the methods share no state beyond the
 * singleton itself.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.http.HttpUtils;
import com.iqiyi.hcim.utils.xmpp.XMPPUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupServiceImple implements GroupServiceApi {

    /**
     * Holder idiom: INSTANCE is built once, the first time getInstance touches this class, and the
     * JVM's class initialization locking keeps concurrent first callers from building two.
     */
    private static class SingletonHolder {
        private static final GroupServiceApi INSTANCE = new GroupServiceImple();
    }

    public static GroupServiceApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Never returns null: when the body fails to parse, the catch substitutes an empty HttpResult,
     * so callers must inspect the result rather than expect an exception.
     */
    private HttpResult performGetRequest(String action, Bundle params) {
        String url = "https://group-api.example/api/public/group/" + action;
        url = HttpUtils.appendParams(url, params);
        // the full URL carries the auth cookie, so only the path is logged
        L.i("[Api][Group] performGetRequest, URL: " + action);
        String res = HttpUtils.doGetRequestForString(url);
        L.i("[Api][Group] performGetRequest, RES: " + res);
        HttpResult result;
        try {
            result = HttpResult.fill(new JSONObject(res));
        } catch (Exception e) {
            e.printStackTrace();
            result = new HttpResult();
        }
        return result;
    }

    @Override
    public HttpResult list(String authCookie, Integer size, Integer page) {
        Bundle params = new Bundle();
        params.putString("authcookie", authCookie);
        // A null size falls back to 20, while a null page leaves the parameter out entirely, so no
        // page value is sent at all.
        params.putInt("size", size == null ? 20 : size);
        if (page != null) {
            params.putInt("page", page);
        }
        return performGetRequest("list", params);
    }

    @Override
    public HttpResult info(String authCookie, String groupId) {
        Bundle params = new Bundle();
        params.putString("authcookie", authCookie);
        params.putString("gid", getRealGid(groupId));
        return performGetRequest("info", params);
    }

    @Override
    public HttpResult rename(String authCookie, String groupId, String name) {
        Bundle params = new Bundle();
        params.putString("authcookie", authCookie);
        params.putString("gid", getRealGid(groupId));
        params.putString("name", name);
        return performGetRequest("rename", params);
    }

    @Override
    public HttpResult members(String authCookie, String groupId, Integer size, Integer page) {
        Bundle params = new Bundle();
        params.putString("authcookie", authCookie);
        params.putString("gid", getRealGid(groupId));
        // Member listing defaults to a much larger page of 2000 when size is null, and page is
        // again sent only when given.
        params.putInt("size", size == null ? 2000 : size);

        if (page != null) {
            params.putInt("page", page);
        }

        return performGetRequest("members", params);
    }

    @Override
    public HttpResult invite(String authCookie, String groupId, List<String> userIds) {
        Bundle params = new Bundle();
        params.putString("authcookie", authCookie);
        params.putString("gid", getRealGid(groupId));
        // The id list travels as a single JSON array string, e.g. the list u1, u2 becomes
        // ["u1","u2"] as the value of uid.
        params.putString("uid", new JSONArray(userIds).toString());
        return performGetRequest("invite", params);
    }

    @Override
    public HttpResult remove(String authCookie, String groupId, List<String> userIds) {
        Bundle params = new Bundle();
        params.putString("authcookie", authCookie);
        params.putString("gid", getRealGid(groupId));
        params.putString("uid", new JSONArray(userIds).toString());
        return performGetRequest("remove", params);
    }

    @Override
    public HttpResult follow(String authCookie, String groupId) {
        Bundle params = new Bundle();
        params.putString("authcookie", authCookie);
        params.putString("gid", getRealGid(groupId));
        return performGetRequest("follow", params);
    }

    @Override
    public HttpResult unfollow(String authCookie, String groupId) {
        Bundle params = new Bundle();
        params.putString("authcookie", authCookie);
        params.putString("gid", getRealGid(groupId));
        return performGetRequest("unfollow", params);
    }

    @Override
    public HttpResult leave(String authCookie, String groupId) {
        Bundle params = new Bundle();
        params.putString("authcookie", authCookie);
        params.putString("gid", getRealGid(groupId));
        return performGetRequest("leave", params);
    }

    @Override
    public HttpResult create(String authCookie, List<String> userIds) {
        Bundle params = new Bundle();
        params.putString("authcookie", authCookie);
        // Creation takes no group id and names the user list invitee rather than uid, in the same
        // JSON array form.
        params.putString("invitee", new JSONArray(userIds).toString());
        return performGetRequest("create", params);
    }

    /**
     * Every group id is passed through XMPPUtils.parseUserId before it is sent, so callers hand in
     * whatever form that method accepts.
     */
    private String getRealGid(String gid) {
        return XMPPUtils.parseUserId(gid);
    }
}
