/*
 * Sends account-level commands to the server (revoking a sent message, listing online devices,
 * kicking off another device) off the caller's thread. The SDK context and executor are copied
 * from HCSDK when INSTANCE is first touched, so HCSDK must be set up before any command is issued.
 * Each public method queues a task on that executor and reports through the callback as onNext
 * then onComplete, or onError then onComplete; a null callback is allowed and silences all three.
 * Revocation builds a JSON payload, then retries the HTTP call until the server code is "0" or
 * three attempts are used.
 */
package com.iqiyi.hcim.core.im;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.entity.BaseMessage;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.OnlineDevice;
import com.iqiyi.hcim.entity.RevokeCommand;
import com.iqiyi.hcim.http.CommandServiceImple;
import com.iqiyi.hcim.listener.BaseCallback;
import com.iqiyi.hcim.utils.CodeUtils;
import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.L;
import com.iqiyi.hcim.utils.NumUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public enum HCCommander {
    INSTANCE;

    private Context context;
    private ExecutorService executor;

    {
        // Runs once, when the enum constant is created; later changes to HCSDK's context or
        // executor are not picked up by these fields.
        context = HCSDK.INSTANCE.getSDKContext();
        executor = HCSDK.INSTANCE.getExecutor();
    }

    public void revokeMessage(final RevokeCommand cmd, final BaseCallback<String> callback) {
        // Argument checks run on the caller's thread, so a null command or empty message id throws
        // right away instead of reaching the callback.
        if (null == cmd) throw new NullPointerException("消息不能为空");
        if (TextUtils.isEmpty(cmd.getRevokeMessageId())) {
            throw new NullPointerException("无效的 messageId");
        }
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The check sits inside the try, so whatever it raises is delivered to
                    // callback.onError rather than lost on the executor thread.
                    CodeUtils.checkNotNull(context);
                    // The value passed to onNext is the last server code, or null when the
                    // parameters were invalid.
                    String s = revokeMessage(context, cmd);
                    if (null != callback) callback.onNext(s);
                } catch (Exception e) {
                    if (null != callback) callback.onError(e);
                } finally {
                    if (null != callback) callback.onComplete();
                }
            }
        });
    }

    public void onlineList(final BaseCallback<List<OnlineDevice>> callback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HCConfig config = HCSDK.INSTANCE.getConfig();
                    String authToken = HCPrefUtils.getAuthToken(context);
                    String uid = HCPrefUtils.getUid(context);
                    int authType = HCTools.getAuthTypeParam();
                    String clientVersion = config.getClientVersion();
                    String business = config.getBusiness();
                    HttpResult<List<OnlineDevice>> httpResult = CommandServiceImple.getInstance()
                            .onlineList(authToken, uid, authType, clientVersion, business);
                    // A null HttpResult makes getBody throw, which ends up in onError.
                    if (null != callback) callback.onNext(httpResult.getBody());
                } catch (Exception e) {
                    if (null != callback) callback.onError(e);
                } finally {
                    if (null != callback) callback.onComplete();
                }
            }
        });
    }

    public void kickoff(final String targetDeviceId, final BaseCallback<Boolean> callback) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HCConfig config = HCSDK.INSTANCE.getConfig();
                    String authToken = HCPrefUtils.getAuthToken(context);
                    String uid = HCPrefUtils.getUid(context);
                    int authType = HCTools.getAuthTypeParam();
                    String clientVersion = config.getClientVersion();
                    String business = config.getBusiness();
                    // This device's unique id from the config is sent as the source, next to the
                    // caller's target device id.
                    String srcDeviceId = config.getUniqueId();
                    HttpResult<?> httpResult = CommandServiceImple.getInstance().kickOff(
                            authToken, uid, authType, clientVersion, business, srcDeviceId, targetDeviceId);
                    // Only the success flag is reported, not the response body.
                    if (null != callback) callback.onNext(httpResult.isSuccess());
                } catch (Exception e) {
                    if (null != callback) callback.onError(e);
                } finally {
                    if (null != callback) callback.onComplete();
                }
            }
        });
    }

    /**
     * Gathers auth, session and payload fields, returns null without any request if a required one
     * is empty, otherwise posts the revoke and retries.
     */
    private String revokeMessage(Context context, RevokeCommand cmd) {
        L.d("HCHttpActions revokeMessage, revoke messageId: " + cmd.getRevokeMessageId());

        // 最终返回的状态值
        String status = null;

        // 消息撤回的必要参数
        String authToken = HCPrefUtils.getAuthToken(context);
        String domain = HCSDK.INSTANCE.getConfig().getBusiness();
        String authType = String.valueOf(HCTools.getAuthTypeParam());
        String from = HCPrefUtils.getUid(context);// 发送者uid
        String to = cmd.getTo();// 群聊时是一个群id，单聊时是接收者uid
        // Group revokes send "groupchat", one-to-one revokes send "chat".
        String sessionType = (cmd.isFromGroup() ? BaseMessage.SessionType.groupchat : BaseMessage.SessionType.chat).name();
        String revokeMessageId = cmd.getRevokeMessageId();// 要撤回的messageId
        String privacyType;
        if (null != cmd.getPrivacyType()) {
            // The enum name is sent upper-cased; an absent privacy type becomes an empty string
            // rather than null.
            privacyType = cmd.getPrivacyType().name().toUpperCase();
        } else {
            privacyType = "";
        }
        // Built before validation so a null result from a JSON failure is caught by the empty
        // check below.
        String message = buildRevokeMessage(revokeMessageId, from, to, cmd.isFromGroup(), cmd.getPrivacyType());
        String clientVersion = HCSDK.getInstance().getConfig().getClientVersion();

        // 校验参数
        if (TextUtils.isEmpty(from)
                || TextUtils.isEmpty(to)
                || TextUtils.isEmpty(revokeMessageId)
                || TextUtils.isEmpty(message)
                || TextUtils.isEmpty(clientVersion)) {
            L.e("HCHttpActions revokeMessage, invalid params.");
            return null;
        } else {
            // At most three attempts; the loop ends early once the code equals "0". Example: codes
            // "500" then "0" give two requests and return "0".
            int timeout = 0;
            int timeoutLimit = 3;
            while (!TextUtils.equals("0", status) && timeout < timeoutLimit) {
                HttpResult<Long> httpResult = CommandServiceImple.getInstance().revokeMessage(
                        from, to, sessionType, revokeMessageId, message, authToken, authType, clientVersion,
                        privacyType, domain);
                if (null != httpResult) {
                    status = httpResult.getCode();
                } else {
                    // A missing response counts as a failed attempt and keeps the loop going.
                    status = null;
                }
                try {
                    // The 500 ms pause follows every attempt, including the one that succeeds, so
                    // three failures take about 1.5 s plus request time.
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                timeout++;
            }
            // After three failures this is the last non-"0" code, or null.
            return status;
        }
    }

    /**
     * Produces {"itype":"revoke","revoke":{...}} as a string, or null if a JSONException occurs.
     */
    private String buildRevokeMessage(String revokeMessageId,
                                      String from, String to, boolean isGroup,
                                      BaseMessage.PrivacyType privacyType) {
        JSONObject object = new JSONObject();
        String json = null;
        try {
            object.put("itype", "revoke");

            // revoke
            JSONObject revoke = new JSONObject();
            // The ordinal is sent here, unlike the upper-case name used as a request parameter;
            // with a null privacy type org.json drops the key.
            revoke.put("privacy", null != privacyType ? privacyType.ordinal() : null);
            revoke.put("messageId", revokeMessageId);
            revoke.put("from", from);
            long targetId = NumUtils.parseLong(to);
            // The parsed target id is stored under groupId for groups and userId otherwise.
            if (isGroup) {
                revoke.put("groupId", targetId);
            } else {
                revoke.put("userId", targetId);
            }
            object.put("revoke", revoke);

            json = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
