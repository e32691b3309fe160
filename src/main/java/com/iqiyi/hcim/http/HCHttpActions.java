/*
 * Static helpers for the IM client's HTTP side. They send a chat message as a signed POST, pull
 * offline revoke commands and advance the stored timestamp, fetch a server time, upload logs and
 * pingbacks, and ask a hosts service to check a domain-to-IP mapping. Sending flows from
 * sendMessage, which reads the auth token, uid and config from the SDK and preferences, into
 * sendMessageByProxy, which builds, signs and posts the parameters and turns the reply into a
 * SendCode. The class keeps no state of its own; its one persistent side effect is the command
 * timestamp written in pullOfflineCommand.
 */
package com.iqiyi.hcim.http;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.core.im.SendCode;
import com.iqiyi.hcim.entity.BaseCommand;
import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.HistoryCommand;
import com.iqiyi.hcim.entity.HistoryMessage;
import com.iqiyi.hcim.entity.HistorySession;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.OfflineMessage;
import com.iqiyi.hcim.entity.VerifiedHost;
import com.iqiyi.hcim.manager.BizManager;
import com.iqiyi.hcim.manager.DomainManager;
import com.iqiyi.hcim.manager.QuillHelper;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.NumUtils;
import com.iqiyi.hcim.utils.http.HttpUtils;
import com.iqiyi.hcim.utils.json.HCJsonUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HCHttpActions {

    public static SendCode sendMessageByProxy(BaseMessage message, String domain, String business,
            Integer atype, String token, String fromUid, String ver) {
        SendCode.checkParams(token, fromUid, message.getTo(), message.getBody(), message.getMessageId(), ver);

        String chatType = message.isFromGroup() ? BaseMessage.SessionType.groupchat.name() :
                BaseMessage.SessionType.chat.name();
        String date = String.valueOf(message.getDate());

        // A null auth type is sent as "1". Privacy and itype become empty strings when unset, and
        // an empty privacy is later left out of the request.
        String sAtype = (atype == null) ? "1" : String.valueOf(atype);

        String itype = (message.getType() == null) ? "" : message.getType().getCustomType();

        String privacy = message.getPrivacyType() != null ? message.getPrivacyType().name().toUpperCase() : "";

        String receiptType = String.valueOf(message.getRequestType());
        Bundle params = new Bundle();
        params.putString("from", fromUid);
        params.putString("to", message.getTo());
        params.putString("chattype", chatType);
        params.putString("date", date);
        params.putString("msgid", message.getMessageId());
        params.putString("atype", sAtype);
        params.putString("atoken", token);
        params.putString("ver", ver);
        params.putString("content", message.getBody());
        params.putString("itype", itype);
        params.putString("receiptType", receiptType);

        if (!TextUtils.isEmpty(privacy)) {
            params.putString("privacy", privacy);
        }

        if (!TextUtils.isEmpty(domain)) {
            params.putString("domain", domain);
        }

        if (!TextUtils.isEmpty(business)) {
            params.putString("business", business);
        }

        // The TreeMap sorts keys, so the signed data is built in a fixed alphabetical order
        // whatever order the Bundle iterates in. It also carries uid, which is not a body
        // parameter but appears in the URL query.
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("uid", fromUid);

        for (String key : params.keySet()) {
            String value = params.getString(key);
            signMap.put(key, value);
            // the auth token is not written to the log
            L.d("HCHttpActions sendMessage param, " + key + ":" + ("atoken".equals(key) ? "***" : value));
        }

        // The signature is added to params only after signing, so sign itself is never part of the
        // signed data; any parameter put into params after this line would go out unsigned.
        String sign = HttpUtils.sign(signMap, "YOUR_SIGN_KEY");
        params.putString("sign", sign);

        L.d("HCHttpActions sendMessage param, sign:" + sign);

        String api = DomainManager.getInstance().api();
        String prefix = HCTools.isIpAddress(api) ? "http" : "https";
        String url = String.format("%s://%s/apis/msg/send.action?uid=%s", prefix, api, fromUid);

        L.d("HCHttpActions sendMessage URL: " + url);

        String res = HttpUtils.doPostRequestForString(url, params);

        L.d("HCHttpActions sendMessage RES: " + res);

        SendCode.checkNotEmpty(res, SendCode.NO_RESPONSE);

        SendCode httpSendCode;

        try {
            JSONObject resJson = new JSONObject(res);
            // getLong throws JSONException when code is absent, so a JSON reply without a code
            // takes the same BAD_JSON path as unparsable text. Otherwise the server's code is
            // carried as the detail of HTTP_SERVER_CODE.
            httpSendCode = SendCode.HTTP_SERVER_CODE.setDetailCode(resJson.getLong("code"));
        } catch (JSONException e) {
            // the auth token is not written to the diagnostic log either
            params.putString("atoken", "***");
            QuillHelper.write("ImHttp sending failed: " + res + '\n' + params.toString());
            httpSendCode = SendCode.BAD_JSON.setMessage("Res: " + res);
        }

        return httpSendCode;
    }

    public static SendCode sendMessage(BaseMessage message) {
        Context context = HCSDK.getInstance().getSDKContext();
        SendCode.checkNotNullObject(context, SendCode.NULL_CONTEXT);

        int atype = HCTools.getAuthTypeParam();
        String token = HCPrefUtils.getAuthToken(context);
        String fromUid = HCPrefUtils.getUid(context);
        HCConfig config = HCSDK.INSTANCE.getConfig();

        // The config business goes into the domain slot and the message's own business into the
        // business slot; either is dropped from the request when empty.
        return sendMessageByProxy(message, config.getBusiness(), message.getBusiness(), atype,
                token, fromUid, config.getClientVersion());
    }

    public static List<BaseCommand> pullOfflineCommand(Context context) {
        HCPrefUtils.getUid(context);
        String token = HCPrefUtils.getAuthToken(context);
        String dateTag = HCPrefUtils.getLastCommandTimestamp(context);
        List<BaseCommand> offlineList = null;
        Pair<String, List<BaseCommand>> pair;
        // Only the HOTCHAT business pulls anything; for any other business the method returns
        // null, not an empty list.
        switch (BizManager.getInstance().currentBiz()) {
            case HOTCHAT:
                pair = getHotchatOfflineRevokeCommand(token, dateTag);
                // The new date tag is saved before the list is returned, so the next pull starts
                // after these commands even if the caller never processes them. An empty tag
                // leaves the stored one unchanged.
                if (!TextUtils.isEmpty(pair.first)) {
                    HCPrefUtils.setLastCommandTimestamp(context, pair.first);
                }
                offlineList = pair.second;
                break;
            default:
                break;
        }
        return offlineList;
    }

    private static Pair<String, List<BaseCommand>> getOfflineCommand(String token, String dateTag) {
        HttpResult<OfflineMessage> httpResult = HistoryServiceImple.getInstance().getOfflineCommand(token, dateTag, Business.PAOPAO.toString());
        OfflineMessage offlineMessage = httpResult.getBody();
        List<HistorySession> all = new ArrayList<>();
        if (offlineMessage.getPrivateCommands() != null) {
            all.addAll(offlineMessage.getPrivateCommands());
        }
        if (offlineMessage.getGroupCommands() != null) {
            all.addAll(offlineMessage.getGroupCommands());
        }
        List<BaseCommand> needCommandList = new ArrayList<>();
        for (HistorySession session : all) {
            List<HistoryCommand> commands = session.getHistoryCommandList();
            for (HistoryCommand command : commands) {
                needCommandList.add(command.getBaseCommand());
            }
        }
        return Pair.create(offlineMessage.getDateTag(), needCommandList);
    }

    private static Pair<String, List<BaseCommand>> getHotchatOfflineRevokeCommand(String token, String dateTag) {
        HttpResult<OfflineMessage> httpResult = HistoryServiceImple.getInstance().getRevokeMessage(token, dateTag);
        OfflineMessage offlineMessage = httpResult.getBody();
        List<BaseCommand> needCommandList = new ArrayList<>();
        // Only revoked entries whose message is a BaseCommand are kept; every other entry is
        // dropped.
        for (HistoryMessage message : offlineMessage.getHistoryRevokes()) {
            BaseMessage baseMessage = message.getBaseMessage();
            if (baseMessage instanceof BaseCommand) {
                needCommandList.add((BaseCommand) baseMessage);
            }
        }
        // The first element is the server's date tag for the next pull; the second holds the kept
        // commands in response order.
        return Pair.create(offlineMessage.getDateTag(), needCommandList);
    }

    private static Map<Long , Long> parseStoreIdMap (String key, String res) {
        Map<Long, Long> storeIdMap = null;
        try {
            JSONObject jResponse = new JSONObject(res);
            JSONObject jData = jResponse.optJSONObject(key);
            Iterator idIt = jData.keys();
            storeIdMap = new HashMap<Long, Long>();
            while (idIt.hasNext()) {
                String keyId = idIt.next().toString();
                storeIdMap.put(NumUtils.parseLong(keyId), jData.optLong(keyId));
            }
        } catch (Exception e) {
            e.printStackTrace();
            storeIdMap = null;
        }
        return storeIdMap;
    }

    /**
     * 获取标准时间戳
     * @return the timestamp, 0 on failure
     */
    public static long getStandardTime() {
        String url = "http://time.example/t";

        L.d("HCHttpActions getStandardTime, URL: " + url);
        long timestamp = 0;
        // Both the request and the HCJsonUtils parsing sit inside the try, so a network error and
        // a malformed body alike fall through to the initial 0.
        try {
            String json = HttpUtils.doGetRequestForString(url);
            L.d("HCHttpActions getStandardTime, RES: " + HCTools.replaceIp(json));
            timestamp = HCJsonUtils.getStandardTime(json);
        } catch (Exception e) {
            L.e("HCHttpActions getStandardTime", e);
        }
        return timestamp;
    }

    public static boolean uploadLogInfo(String logInfo) {
        boolean success = true;
        // Null or empty input skips the upload and reports true. Otherwise the result is
        // HttpResult.isSuccess, and any Throwable, including a reply that is not JSON, gives
        // false.
        if (!TextUtils.isEmpty(logInfo)) {
            try {
                L.d("HCHttpActions uploadLogInfo, log size: " + logInfo.length());
                String res = HttpUtils.doPostJsonRequest("https://log.example/apis/public/log/upload", null, logInfo);
                L.d("HCHttpActions uploadLogInfo, res: " + res);
                JSONObject jResponse = new JSONObject(res);
                HttpResult httpCode = HttpResult.fill(jResponse);
                success = httpCode.isSuccess();
            } catch (Throwable throwable) {
                success = false;
                L.e("HCHttpAction uploadLogInfo", throwable);
            }
        }

        return success;
    }

    private static boolean uploadPingback(String msg) {
        boolean success = true;
        if (msg != null && !msg.isEmpty()) {
            try {
                L.d("HCHttpActions uploadPingback, msg: " + HCTools.replaceIp(msg));
                Bundle params = new Bundle();
                params.putString("msg", msg);
                int code = HttpUtils.doPostRequestCode("https://pingback.example/v5/ypt/im", params);
                L.d("HCHttpActions uploadPingback, code: " + code);
                // Success is judged by the HTTP status alone, and only 200 counts; no response
                // body is examined here. A null or empty msg skips the request and returns true.
                if (code != HttpURLConnection.HTTP_OK) {
                    success = false;
                }
            } catch (Throwable throwable) {
                success = false;
                L.e("HCHttpAction uploadPingback", throwable);
            }
        }

        return success;
    }

    /**
     * Both public overloads serialize their JSON with toString and share the private string
     * upload.
     */
    public static boolean uploadPingback(JSONObject msg) {
        return uploadPingback(msg.toString());
    }

    public static boolean uploadPingback(JSONArray msg) {
        return uploadPingback(msg.toString());
    }

    public static VerifiedHost verifyIp(String domain, String ip) {
        Bundle params = new Bundle();
        params.putString("domain", domain);
        params.putString("ip", ip);
        // Domain and ip go as query parameters to a fixed hosts endpoint reached over plain HTTP.
        String url = HttpUtils.appendParams("http://203.0.113.70/apis/public/hosts", params);
        L.i("HCHttpActions verifyIp, url: " + url);
        String res = HttpUtils.doGetRequestForString(url);
        L.i("HCHttpActions verifyIp, res: " + HCTools.replaceIp(res));
        JSONObject jResponse;
        try {
            // An unparsable reply is replaced by an empty JSONObject, so HttpResult.fill still
            // runs instead of the method throwing.
            jResponse = new JSONObject(res);
        } catch (JSONException e) {
            jResponse = new JSONObject();
        }

        HttpResult<VerifiedHost> verifiedHostHttpResult = HttpResult.fill(jResponse, new ResponseParser<VerifiedHost>() {
            @Override
            public VerifiedHost parse(String dataString) {
                VerifiedHost verifiedHost = null;
                try {
                    verifiedHost = VerifiedHost.fill(new JSONObject(dataString));
                } catch (JSONException ignore) {
                }
                return verifiedHost;
            }
        });

        return verifiedHostHttpResult.getBody();
    }
}
