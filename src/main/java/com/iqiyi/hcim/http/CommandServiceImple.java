/*
 * Sends message-revoke, online-device-list and device-kickoff commands to the messaging API by
 * HTTP POST and wraps each JSON reply in an HttpResult. Each public call packs its arguments into
 * a Bundle and passes it to performPostRequest, which prefixes the path with the base URL from
 * getApiUrl. The reply then goes to HttpResult.fill, with an optional parser for the data payload.
 * The base URL is rebuilt on every request from the host DomainManager currently reports, so a
 * host change applies from the next call. One shared instance is reached through getInstance.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.OnlineDevice;
import com.iqiyi.hcim.manager.DomainManager;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.http.HttpUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandServiceImple implements CommandServiceApi {

    /**
     * Lazy holder idiom: the instance is created when SingletonHolder is first loaded, on the
     * first call here, and class initialization makes that happen once even across threads.
     */
    public static CommandServiceApi getInstance() {
        return SingletonHolder.INSTANCE;
    }


    private static class SingletonHolder {
        private static final CommandServiceApi INSTANCE = new CommandServiceImple();
    }

    /**
     * Posts to revoke.action. privacy is put into the Bundle only when non-empty, while every
     * other field is put even when null. Success is judged against the code "0" via
     * setSuccessCode.
     */
    @Override
    public HttpResult<Long> revokeMessage(String from,
                                          String to,
                                          String chattype,
                                          String msgid,
                                          String content,
                                          String atoken,
                                          String atype,
                                          String ver,
                                          String privacy,
                                          String domain) {
        Bundle params = new Bundle();
        params.putString("from", from);
        params.putString("to", to);
        params.putString("chattype", chattype);
        params.putString("msgid", msgid);
        params.putString("content", content);
        params.putString("atoken", atoken);
        params.putString("atype", atype);
        params.putString("ver", ver);
        params.putString("domain", domain);
        if (!TextUtils.isEmpty(privacy)) {
            params.putString("privacy", privacy);
        }

        JSONObject resultJson = performPostRequest("revoke.action", params);
        return HttpResult.fill(resultJson, new ResponseParser<Long>() {
            @Override
            public Long parse(String data) {
                // Returns -1 both when the data is not a JSON object and when it lacks storeId, so
                // callers cannot tell those cases apart.
                long storeId = -1L;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    storeId = jsonObject.optLong("storeId", -1L);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return storeId;
            }
        }).setSuccessCode("0");
    }

    @Override
    public HttpResult<List<OnlineDevice>> onlineList(String atoken,
                                                     String uid,
                                                     int atype,
                                                     String ver,
                                                     String domain) {
        Bundle params = new Bundle();
        params.putString("uid", uid);
        params.putString("atoken", atoken);
        // atype arrives as an int here and is sent as its decimal string.
        params.putString("atype", String.valueOf(atype));
        params.putString("ver", ver);
        params.putString("domain", domain);

        JSONObject resultJson = performPostRequest("device/onlinelist", params);
        return HttpResult.fill(resultJson, new ResponseParser<List<OnlineDevice>>() {
            @Override
            public List<OnlineDevice> parse(String data) {
                // The parser returns null when the data is not a JSON array.
                List<OnlineDevice> onlineDeviceList = null;
                try {
                    JSONArray jsonArray = new JSONArray(data);
                    onlineDeviceList = OnlineDevice.fillList(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return onlineDeviceList;
            }
        });
    }

    @Override
    public HttpResult kickOff(String atoken, String uid, int atype, String ver, String domain, String deviceId, String kickoffDeviceId) {
        Bundle params = new Bundle();
        params.putString("uid", uid);
        params.putString("atoken", atoken);
        params.putString("atype", String.valueOf(atype));
        params.putString("ver", ver);
        params.putString("domain", domain);
        params.putString("deviceId", deviceId);
        params.putString("kickoffDeviceId", kickoffDeviceId);

        JSONObject resultJson = performPostRequest("device/kickoff", params);
        // No parser is passed, so the result carries the response status but no typed data.
        return HttpResult.fill(resultJson);
    }

    private JSONObject performPostRequest(String path, Bundle params) {
        return HttpUtils.performPostRequest(getApiUrl() + path, params);
    }

    private String getApiUrl() {
        HCConfig config = HCSDK.INSTANCE.getConfig();
        // getBusiness must not return null, since toLowerCase is called on it.
        String business = config.getBusiness().toLowerCase();
        String host = DomainManager.getInstance().api();
        return "https://@path(host)/apis/msg/"
                .replace("https", HCTools.isIpAddress(host) ? "http" : "https")
                .replace("@path(business)", business)
                .replace("@path(host)", host);
    }
}
