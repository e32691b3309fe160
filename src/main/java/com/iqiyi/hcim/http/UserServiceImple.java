/*
 * Wraps the user account API at a fixed host. Every call, including ones that change data such as
 * follow or update, builds a Bundle with the auth cookie and goes through one GET helper, which
 * appends the parameters to the URL and parses the reply with HttpResult.fill. Lists are sent as
 * JSON array strings, optional arguments are left out when null or empty, and a reply that cannot
 * be parsed becomes an empty HttpResult rather than an exception.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.RecentRoster;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.http.HttpUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserServiceImple implements UserServiceApi {

    public static UserServiceApi getInstance() {

        return SingletonHolder.INSTANCE;
    }

    /**
     * Serialises each roster on its own; one whose toJson is not valid JSON is skipped and the
     * rest are still sent, so three rosters with one bad give an array of two.
     */
    private String getJsonFromBeanList(List<RecentRoster> rosters) {
        JSONArray array = new JSONArray();
        JSONObject json;
        for (RecentRoster roster : rosters) {
            try {
                json = new JSONObject(roster.toJson());
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    private HttpResult performGetRequest(String suburl, Bundle params) {

        String url = "https://im-user.example/api/public/user/" + suburl;
        url = HttpUtils.appendParams(url, params);
        // the full URL carries the auth cookie, so only the path is logged
        L.i("[Api][User] performGetRequest, URL: " + suburl);
        final String resultString = HttpUtils.doGetRequestForString(url);
        L.i("[Api][User] performGetRequest, RES: " + resultString);

        HttpResult result;
        try {
            // Both a non-JSON body and any exception from HttpResult.fill land in the catch and
            // give a default HttpResult.
            JSONObject jsonObject = new JSONObject(resultString);
            result = HttpResult.fill(jsonObject);
        } catch (Exception exp) {
            exp.printStackTrace();
            result = new HttpResult();
        }

        return result;
    }

    @Override
    public HttpResult roster(String authcookie, Integer size, Integer page) {

        final Bundle params = new Bundle();
        params.putString("authcookie", authcookie);
        // A null size defaults to 20, while a null page is simply not sent.
        params.putInt("size", size == null ? 20 : size);
        if (page != null)
            params.putInt("page", page);

        // 将请求转发
        return performGetRequest("roster", params);
    }

    @Override
    public HttpResult info(String authcookie, String uid) {

        final Bundle params = new Bundle();
        params.putString("authcookie", authcookie);
        params.putString("uid", uid);

        // 将请求转发
        return performGetRequest("info", params);
    }

    @Override
    public HttpResult follow(String authcookie, List<String> uidlist, List<String> namelist) {

        final Bundle params = new Bundle();
        params.putString("authcookie", authcookie);

        if (uidlist != null && !uidlist.isEmpty()) {
            // ["1","2"] becomes the string ["1","2"] in one uid parameter; a null or empty list
            // omits it.
            final JSONArray json = new JSONArray(uidlist);
            params.putString("uid", json.toString());
        }
        if (namelist != null && !namelist.isEmpty()) {
            final JSONArray json = new JSONArray(namelist);
            params.putString("name", json.toString());
        }

        // 将请求转发
        return performGetRequest("follow", params);
    }

    @Override
    public HttpResult unfollow(String authcookie, List<String> uidlist) {

        final Bundle params = new Bundle();
        params.putString("authcookie", authcookie);

        // As in follow, an empty or null list sends no uid parameter at all.
        if (uidlist != null && !uidlist.isEmpty()) {
            final JSONArray json = new JSONArray(uidlist);
            params.putString("uid", json.toString());
        }

        // 将请求转发
        return performGetRequest("unfollow", params);
    }

    @Override
    public HttpResult update(String authcookie, String gender, Integer locality, String description, String phone, String photourl) {

        final Bundle params = new Bundle();
        params.putString("authcookie", authcookie);
        // Gender, description and photourl are skipped when null or empty, but phone is skipped
        // only when null, so an empty phone is still sent.
        if (!TextUtils.isEmpty(gender))
            params.putString("gender", gender);
        // locality goes as its decimal string, for example 110 becomes "110".
        if (locality != null)
            params.putString("locality", String.valueOf(locality));
        if (!TextUtils.isEmpty(description))
            params.putString("description", description);
        if (phone != null)
            params.putString("phone", phone);
        if (!TextUtils.isEmpty(photourl))
            params.putString("photourl", photourl);

        // 将请求转发
        return performGetRequest("update", params);
    }

    @Override
    public HttpResult allUsers(String authcookie) {

        final Bundle params = new Bundle();
        params.putString("authcookie", authcookie);

        return performGetRequest("all_users", params);
    }

    @Override
    public HttpResult addRecentRosters(String authcookie, List<RecentRoster> rosters) {

        final Bundle params = new Bundle();
        params.putString("authcookie", authcookie);
        // The whole list is sent as one JSON array string in recentRosters.
        params.putString("recentRosters", getJsonFromBeanList(rosters));

        // 将请求转发
        return performGetRequest("add-recent-rosters", params);
    }

    @Override
    public HttpResult getRecentRosters(String authcookie) {

        final Bundle params = new Bundle();
        params.putString("authcookie", authcookie);

        return performGetRequest("get-recent-rosters", params);
    }

    @Override
    public HttpResult removeRecentRosters(String authcookie, List<RecentRoster> rosters) {

        final Bundle params = new Bundle();
        params.putString("authcookie", authcookie);
        // Encoded the same way as in addRecentRosters; only the path differs.
        params.putString("recentRosters", getJsonFromBeanList(rosters));

        // 将请求转发
        return performGetRequest("remove-recent-rosters", params);
    }

    private static class SingletonHolder {

        /**
         * Created lazily on the first getInstance call and shared by all callers.
         */
        private static final UserServiceApi INSTANCE = new UserServiceImple();
    }
}
