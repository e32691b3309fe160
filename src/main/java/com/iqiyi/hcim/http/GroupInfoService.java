/*
 * Calls the group service over HTTP to read, create, update and remove groups, list and change
 * members, and list a user's groups. Each public method puts the token, ver, domain and its own
 * fields into a Bundle and sends it through one of three private helpers: a GET with the bundle
 * appended to the URL, a form POST, or a POST with a JSON body. All three join BASE_URL, which
 * comes from GroupInfoApi, with the path and parse the reply into a JSONObject. An unparsable
 * reply becomes an empty JSONObject. The helpers hand the object to HttpResult.fill with an
 * optional data parser. One shared instance is reached through getInstance.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.hcim.entity.BaseGroup;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.NumUtils;
import com.iqiyi.hcim.utils.http.HttpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoService implements GroupInfoApi {

    /**
     * Same lazy holder idiom as the other services: the instance is built once, on first use.
     */
    public static GroupInfoApi getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private static class SingletonHolder {
        private static final GroupInfoApi INSTANCE = new GroupInfoService();
    }

    /**
     * Params go into the query string via HttpUtils.appendParams, so the token is part of the URL.
     * Any failure to parse the reply becomes an empty JSONObject instead of an exception.
     */
    private JSONObject performGetRequest(String path, Bundle params) {
        String url = BASE_URL + path;
        url = HttpUtils.appendParams(url, params);
        // the full URL carries the auth token, so only the path is logged
        L.i("GroupInfoService performGetRequest, URL: " + BASE_URL + path);
        String res = HttpUtils.doGetRequestForString(url);
        L.i("GroupInfoService performGetRequest, RES: " + res);
        JSONObject object;
        try {
            object = new JSONObject(res);
        } catch (Exception e) {
            e.printStackTrace();
            object = new JSONObject();
        }
        return object;
    }

    /**
     * Params travel in the POST body, so the URL logged here holds only BASE_URL and the path.
     */
    private JSONObject performPostRequest(String path, Bundle params) {
        String url = BASE_URL + path;
        L.i("GroupInfoService performPostRequest, URL: " + url);
        String res = HttpUtils.doPostRequestForString(url, params);
        L.i("GroupInfoService performPostRequest, RES: " + res);
        JSONObject object;
        try {
            object = new JSONObject(res);
        } catch (Exception e) {
            L.e("CommandServiceImple performPostRequest, RES: " + res);
            object = new JSONObject();
        }
        return object;
    }

    /**
     * Sends json as the request body together with params through HttpUtils.doPostJsonRequest, and
     * logs the JSON alongside the URL.
     */
    private JSONObject performPostJsonRequest(String path, Bundle params, String json) {
        String url = BASE_URL + path;
        L.i("GroupInfoService performPostJsonRequest, URL: " + url
                + "\nJSON: " + json);
        String res = HttpUtils.doPostJsonRequest(url, params, json);
        L.i("GroupInfoService performPostJsonRequest, RES: " + res);
        JSONObject object;
        try {
            object = new JSONObject(res);
        } catch (Exception e) {
            L.e("CommandServiceImple performPostRequest, RES: " + res);
            object = new JSONObject();
        }
        return object;
    }

    /**
     * A GET to BASE_URL itself with an empty path. atype is already a String, so String.valueOf
     * only changes a null into the text "null".
     */
    @Override
    public HttpResult<BaseGroup> get(String authToken,
                                     String atype,
                                     String ver,
                                     String domain,
                                     final String gid) {
        Bundle params = new Bundle();
        params.putString("token", authToken);
        params.putString("gid", gid);
        params.putString("atype", String.valueOf(atype));
        params.putString("ver", ver);
        params.putString("domain", domain);

        JSONObject resultJson = performGetRequest("", params);
        return HttpResult.fill(resultJson, new ResponseParser<BaseGroup>() {
            @Override
            public BaseGroup parse(String data) {
                BaseGroup group = null;
                JSONObject jsonGroup;
                try {
                    jsonGroup = new JSONObject(data);
                    // The requested gid is set on the group after BaseGroup.fill, so the returned
                    // group carries the id that was asked for.
                    group = BaseGroup.fill(jsonGroup).setGid(gid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return group;
            }
        });
    }

    /**
     * group must be non-null, because toJson is called on it before the request. A null parser
     * means the result carries only the status.
     */
    @Override
    public HttpResult update(String authToken,
                             String atype,
                             String ver,
                             String domain,
                             String gid,
                             BaseGroup group) {
        Bundle params = new Bundle();
        params.putString("gid", gid);
        params.putString("token", authToken);
        params.putString("atype", String.valueOf(atype));
        params.putString("ver", ver);
        params.putString("domain", domain);

        JSONObject resultJson = performPostJsonRequest("update", params, group.toJson());
        return HttpResult.fill(resultJson, null);
    }

    /**
     * Group fields go as form params and the member uids as one comma-joined string. Both group
     * and uids must be non-null, since both are read before the request.
     */
    @Override
    public HttpResult<BaseGroup> create(String authToken,
                                        String atype,
                                        String ver,
                                        String domain,
                                        final BaseGroup group,
                                        List<String> uids) {
        Bundle params = new Bundle();
        params.putString("token", authToken);
        params.putString("atype", String.valueOf(atype));
        params.putString("ver", ver);
        params.putString("domain", domain);

        params.putString("avatarUrl", group.getAvatarUrl());
        params.putString("master", group.getMaster());
        params.putString("nickname", group.getNickname());
        params.putString("description", group.getDescription());
        params.putString("uids", getUidsStringParam(uids));
        params.putString("memberCapability", String.valueOf(group.getMemberCapability()));

        JSONObject resultJson = performPostRequest("create", params);
        return HttpResult.fill(resultJson, new ResponseParser<BaseGroup>() {
            @Override
            public BaseGroup parse(String data) {
                BaseGroup createdGroup = null;
                JSONObject jsonGroupId;
                try {
                    jsonGroupId = new JSONObject(data);
                    // The reply contributes only groupId; the rest of the group data is what the
                    // caller supplied.
                    createdGroup = group.setGid(jsonGroupId.optString("groupId"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return createdGroup;
            }
        });
    }

    @Override
    public HttpResult remove(String authToken, String atype, String ver, String domain, String gid) {
        Bundle params = new Bundle();
        params.putString("gid", gid);
        params.putString("token", authToken);
        params.putString("atype", String.valueOf(atype));
        params.putString("ver", ver);
        params.putString("domain", domain);

        JSONObject resultJson = performPostRequest("remove", params);
        return HttpResult.fill(resultJson, null);
    }

    @Override
    public HttpResult<List<String>> members(String authToken,
                                            String atype,
                                            String ver,
                                            String domain,
                                            String gid) {
        Bundle params = new Bundle();
        params.putString("gid", gid);
        params.putString("token", authToken);
        params.putString("atype", String.valueOf(atype));
        params.putString("ver", ver);
        params.putString("domain", domain);

        // GET with the gid in the query string; the parser below turns each member entry into a
        // plain uid.
        JSONObject resultJson = performGetRequest("group/member", params);
        return HttpResult.fill(resultJson, new ResponseParser<List<String>>() {
            @Override
            public List<String> parse(String data) {
                List<String> uidList = null;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(data);
                    // If member is absent, optJSONArray returns null and length() throws inside
                    // the try, so the parser returns the empty list already created. If the data
                    // is not a JSON object, it returns null instead.
                    JSONArray jsonUidList = jsonObject.optJSONArray("member");
                    uidList = new ArrayList<>();
                    for (int i = 0; i < jsonUidList.length(); i++) {
                        String jabberId = jsonUidList.optString(i);
                        // Each entry is cut at its first '@': "1001@host" becomes "1001", and an
                        // entry without '@' is kept whole.
                        int end = jabberId.indexOf("@");
                        if (end == -1) {
                            end = jabberId.length();
                        }
                        String uid = jabberId.substring(0, end);
                        uidList.add(uid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return uidList;
            }
        });
    }

    /**
     * uids are sent as one comma-joined string in the order the Set iterates them; join and leave
     * differ only in path.
     */
    @Override
    public HttpResult join(String authToken,
                           String atype,
                           String ver,
                           String domain,
                           String gid,
                           Set<String> uids) {

        Bundle params = new Bundle();
        params.putString("uids", getUidsStringParam(uids));
        params.putString("gid", gid);
        params.putString("token", authToken);
        params.putString("atype", String.valueOf(atype));
        params.putString("ver", ver);
        params.putString("domain", domain);

        JSONObject resultJson = performPostRequest("join", params);
        return HttpResult.fill(resultJson, null);
    }

    @Override
    public HttpResult leave(String authToken,
                            String atype,
                            String ver,
                            String domain,
                            String gid,
                            Set<String> uids) {
        Bundle params = new Bundle();
        params.putString("uids", getUidsStringParam(uids));
        params.putString("gid", gid);
        params.putString("token", authToken);
        params.putString("atype", String.valueOf(atype));
        params.putString("ver", ver);
        params.putString("domain", domain);

        JSONObject resultJson = performPostRequest("leave", params);
        return HttpResult.fill(resultJson, null);
    }

    @Override
    public HttpResult<List<Long>> groups(String authToken,
                                         String atype,
                                         String ver,
                                         String domain,
                                         Integer page,
                                         Integer size) {

        // Returns without any request when authToken is null or empty. Unlike the other calls,
        // atype is not sent.
        if (TextUtils.isEmpty(authToken)) {
            return new HttpResult<List<Long>>().setMsg("authToken为空！");
        }

        Bundle params = new Bundle();
        params.putString("token", authToken);
        // A null page or size is sent as the text "null", because String.valueOf renders a null
        // Integer that way.
        params.putString("page", String.valueOf(page));
        params.putString("size", String.valueOf(size));
        params.putString("ver", ver);
        params.putString("domain", domain);

        JSONObject resultJson = performGetRequest("user/group", params);
        return HttpResult.fill(resultJson, new ResponseParser<List<Long>>() {
            @Override
            public List<Long> parse(String data) {
                List<Long> response = null;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing groups array makes length() throw inside the try, so the parser
                    // returns an empty list. Each entry is converted by NumUtils.parseLong.
                    JSONArray groupsJson = jsonObject.optJSONArray("groups");
                    response = new ArrayList<>();
                    for (int i = 0; i < groupsJson.length(); i++) {
                        response.add(NumUtils.parseLong(groupsJson.optString(i)));
                    }
                } catch (Exception e) {
                    L.e("HistoryServiceImple groups, parse error: " + e.getMessage());
                }
                return response;
            }
        });
    }

    /**
     * Example: [a, b, c] builds ",a,b,c" and returns "a,b,c", while an empty collection returns an
     * empty string. Order follows the collection's iteration order, and a null collection throws
     * NullPointerException.
     */
    private String getUidsStringParam(Collection<String> uids) {
        StringBuilder builder = new StringBuilder();
        for (String uid : uids) {
            builder.append(",").append(uid);
        }
        String param = builder.toString();
        // drop the leading comma, if any
        return param.length() > 0 ? param.substring(1, param.length()) : param;
    }
}
