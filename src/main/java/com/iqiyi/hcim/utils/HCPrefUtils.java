/*
 * Typed getters and setters over PrefHelper, each bound to a fixed key, with a default returned
 * when nothing is stored. Most strings default to "", while the hydra token, device name, push
 * fields and session id default to null; times default to 0 and the connection state to 6000. An
 * in-memory set records the keys written by setConnState, setUid and setResource, so clear removes
 * just those. The set lives in a static field, so after a process restart clear removes nothing
 * until one of those setters runs again. The last-command timestamp is kept per user by appending
 * the current uid to its key.
 */
package com.iqiyi.hcim.utils;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class HCPrefUtils {

    private static final String CONFIG = "hermes_config";

    private static final String QIM_EXTRA = "qim_extra";
    private static final String HYDRA_TOKEN = "hydra_token";
    private static final String QIM_SESSION_ID = "session_id";

    private static final String ENVIRONMENT = "environment";
    /**
     * Holds an elapsedRealtime value written by ConnState at login success, so it only compares
     * with that clock within the same boot.
     */
    private static final String CONN_START_TIME = "conn_start_time";

    private static final String CACHED_IP = "cached_ip_json";
    private static final String VERIFIED_IP = "verified_ip_json";
    private static final String DOMAIN = "domain_json";

    private static final String TIME_LAST_UPLOAD_LOG = "time_last_upload_log";
    private static final String BAD_PINGBACK_JSON = "bad_ball_json";

    private static final String AUTH_TOKEN = "im_auth_token";
    private static final String UID = "userId";

    private static final String PAOPAO_A_TOKEN = "atoken";

    private static final String BIND_EXTRA = "bind_extra";

    private static final String RES = "res";
    private static final String DEVICE_NAME = "device_name";
    private static final String PUSH_DEVICE = "push_device";
    private static final String PUSH_TOKEN = "push_token";
    /**
     * Values stored here are the ConnState codes.
     */
    private static final String CONN_STATE = "login_state";
    private static final String TIME_LAST_PING = "time_last_ping";
    private static final String TIME_LAST_SERVICE_CREATE = "time_last_service_create";
    private static final String STANDARD_TIME = "standard_time";
    private static final String CMD_TIMESTAMP = "cmd_timestamp";


    /**
     * Keys removed by clear; only three setters add to it, so tokens, extras, device name and the
     * other values survive clear.
     */
    private static final Set<String> LIST_KEYS = new HashSet<>();

    /**
     * Synchronized on the class together with clear, so a key cannot be added while clear is
     * iterating the set.
     */
    private static synchronized void addPrefKey(String key) {
        try {
            LIST_KEYS.add(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes each recorded key, then empties the set; an exception from PrefHelper is printed,
     * stops the loop and leaves the set unchanged.
     */
    public static synchronized void clear(Context context) {
        try {
            for (String key : LIST_KEYS) {
                PrefHelper.remove(context, key);
            }
            LIST_KEYS.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 6000 (INIT) when nothing has been stored.
     */
    public static int getConnState(Context context) {
        return PrefHelper.getInt(context, CONN_STATE, 6000);
    }

    public static void setConnState(Context context, int state) {
        addPrefKey(CONN_STATE);
        PrefHelper.putInt(context, CONN_STATE, state);
    }

    /**
     * Not recorded for clear, so the token is only erased by writing an empty string, as ConnState
     * does on logout.
     */
    public static void setAuthToken(Context context, String token) {
        PrefHelper.putString(context, AUTH_TOKEN, token);
    }

    public static String getAuthToken(Context context) {
        return PrefHelper.getString(context, AUTH_TOKEN, "");
    }

    /**
     * Recorded for clear; the stored uid also scopes the command timestamp key further down.
     */
    public static void setUid(Context context, String uid) {
        addPrefKey(UID);
        PrefHelper.putString(context, UID, uid);
    }

    public static String getUid(Context context) {
        return PrefHelper.getString(context, UID, "");
    }

    @Deprecated
    public static String getAtoken(Context context) {
        return PrefHelper.getString(context, PAOPAO_A_TOKEN, "");
    }

    public static void setResource(Context context, String resource) {
        addPrefKey(RES);
        PrefHelper.putString(context, RES, resource);
    }

    public static String getResource(Context context) {
        return PrefHelper.getString(context, RES, "");
    }

    public static void setLastHeartbeatTime(Context context, long time) {
        PrefHelper.putLong(context, TIME_LAST_PING, time);
    }

    public static long getLastHeartbeatTime(Context context) {
        return PrefHelper.getLong(context, TIME_LAST_PING, 0);
    }

    public static void setLastServiceCreateTime(Context context, long time) {
        PrefHelper.putLong(context, TIME_LAST_SERVICE_CREATE, time);
    }

    public static long getLastServiceCreateTime(Context context) {
        return PrefHelper.getLong(context, TIME_LAST_SERVICE_CREATE, 0);
    }

    public static void setTimeDiff(Context context, long timediff) {
        PrefHelper.putLong(context, STANDARD_TIME, timediff);
    }

    public static long getTimeDiff(Context context) {
        return PrefHelper.getLong(context, STANDARD_TIME, 0);
    }

    @Deprecated
    public static String getBindExtra(Context context) {
        return PrefHelper.getString(context, BIND_EXTRA, "");
    }

    @Deprecated
    public static void setBindExtra(Context context, String qrCode) {
        PrefHelper.putString(context, BIND_EXTRA, qrCode);
    }

    public static String getQimExtra(Context context) {
        return PrefHelper.getString(context, QIM_EXTRA, "");
    }

    public static void setQimExtra(Context context, String qimExtra) {
        PrefHelper.putString(context, QIM_EXTRA, qimExtra);
    }

    /**
     * Returns null rather than an empty string when unset, so callers need a null check.
     */
    public static String getHydraToken(Context context) {
        return PrefHelper.getString(context, HYDRA_TOKEN, null);
    }

    public static void setHydraToken(Context context, String hydraToken) {
        PrefHelper.putString(context, HYDRA_TOKEN, hydraToken);
    }

    public static String getDeviceName(Context context) {
        return PrefHelper.getString(context, DEVICE_NAME, null);
    }

    public static void setDeviceName(Context context, String deviceName) {
        PrefHelper.putString(context, DEVICE_NAME, deviceName);
    }

    public static String getPushDevice(Context context) {
        return PrefHelper.getString(context, PUSH_DEVICE, null);
    }

    public static void setPushDevice(Context context, String pushDevice) {
        PrefHelper.putString(context, PUSH_DEVICE, pushDevice);
    }

    public static String getPushToken(Context context) {
        return PrefHelper.getString(context, PUSH_TOKEN, null);
    }

    public static void setPushToken(Context context, String pushToken) {
        PrefHelper.putString(context, PUSH_TOKEN, pushToken);
    }

    public static String getQimSessionId(Context context) {
        return PrefHelper.getString(context, QIM_SESSION_ID, null);
    }

    public static void setQimSessionId(Context context, String qimSessionId) {
        PrefHelper.putString(context, QIM_SESSION_ID, qimSessionId);
    }

    public static String getEnvironment(Context context) {
        return PrefHelper.getString(context, ENVIRONMENT, "");
    }

    public static void setEnvironment(Context context, String environment) {
        PrefHelper.putString(context, ENVIRONMENT, environment);
    }

    /**
     * CONFIG serves as the key here; the whole config is a single string, "" when unset.
     */
    public static String getConfig(Context context) {
        return PrefHelper.getString(context, CONFIG, "");
    }

    public static void setConfig(Context context, String config) {
        PrefHelper.putString(context, CONFIG, config);
    }

    public static void setConnectStartTime(Context context, long startTime) {
        PrefHelper.putLong(context, CONN_START_TIME, startTime);
    }

    public static long getConnectStartTime(Context context) {
        return PrefHelper.getLong(context, CONN_START_TIME, 0);
    }

    /**
     * Takes and returns one string, as the json key name implies, not a parsed array.
     */
    public static void setCachedIpArray(Context context, String ipSet) {
        PrefHelper.putString(context, CACHED_IP, ipSet);
    }

    public static String getCachedIpArray(Context context) {
        return PrefHelper.getString(context, CACHED_IP, "");
    }

    public static void setVerifiedIpArray(Context context, String ipSet) {
        PrefHelper.putString(context, VERIFIED_IP, ipSet);
    }

    public static String getVerifiedIpArray(Context context) {
        return PrefHelper.getString(context, VERIFIED_IP, "");
    }

    public static void setQaVerifiedIpArray(Context context, String ipSet) {
        PrefHelper.putString(context, VERIFIED_IP, ipSet);
    }

    public static String getQaVerifiedIpArray(Context context) {
        return PrefHelper.getString(context, VERIFIED_IP, "");
    }

    public static String getDomain(Context context) {
        return PrefHelper.getString(context, DOMAIN, "");
    }

    public static void setDomain(Context context, String domain) {
        PrefHelper.putString(context, DOMAIN, domain);
    }

    /**
     * Reads 0 until the first upload time is written.
     */
    public static long getLastUploadLogTime(Context context) {
        return PrefHelper.getLong(context, TIME_LAST_UPLOAD_LOG, 0L);
    }

    public static void setLastUploadLogTime(Context context, long time) {
        PrefHelper.putLong(context, TIME_LAST_UPLOAD_LOG, time);
    }

    /*****************
     * pingback ************************
     */

    public static String getBadPingback(Context context) {
        return PrefHelper.getString(context, BAD_PINGBACK_JSON, "");
    }

    public static void setBadPingback(Context context, String value) {
        PrefHelper.putString(context, BAD_PINGBACK_JSON, value);
    }

    /**
     * Reads key cmd_timestamp_<uid> with default "0"; e.g. uid 123 reads cmd_timestamp_123, while
     * with no uid stored the key is cmd_timestamp_. Changing the stored uid switches which value
     * is seen.
     */
    public static String getLastCommandTimestamp(Context context) {
        String uid = getUid(context);
        return PrefHelper.getString(context, CMD_TIMESTAMP + "_" + uid, "0");
    }

    /**
     * Writes under the uid stored at call time, so it must run after setUid for the intended user.
     */
    public static void setLastCommandTimestamp(Context context, String value) {
        String uid = getUid(context);
        PrefHelper.putString(context, CMD_TIMESTAMP + "_" + uid, value);
    }
}
