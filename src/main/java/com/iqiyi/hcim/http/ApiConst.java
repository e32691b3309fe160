/*
 * Holds the host names, IP addresses and full URLs that the HTTP layer connects to, grouped by
 * service and by environment (production, QA and development). EnvironmentHelper picks one of
 * these hosts per service according to the stored environment and debug mode, and the constants
 * carry no logic of their own.
 */
package com.iqiyi.hcim.http;

public class ApiConst {

    // IM
    public static final String HOST_IM_QA = "203.0.113.4";
    /**
     * The production IM host is what EnvironmentHelper returns whenever debug mode is off,
     * whatever environment is stored.
     */
    public static final String HOST_IM_PROD = "im.example";
    public static final String HOST_IM_DEV_1 = "10.153.194.138";
    public static final String HOST_IM_DEV_2 = "10.15.211.163";

    // HOTCHAT IM
    public static final String HOST_HOTCHAT_IM_QA = "203.0.113.3";
    /**
     * Same value as HOST_RL_PROD below, so changing one without the other makes the two names
     * point at different hosts.
     */
    public static final String HOST_HOTCHAT_IM_PROD = "rl.example";

    // API
    static final String HOST_API_QA = "10.153.126.210";
    static final String HOST_API_PROD = "im-api.example";
    /**
     * Same value as HOST_API_QA, so development and QA API requests reach the same host.
     */
    static final String HOST_API_DEV = "10.153.126.210";
    /**
     * Public, unlike the other API hosts, so code outside this package can reference it directly.
     */
    public static final String HOST_API_2 = "im-api2.example";

    // ROSTER
    static final String HOST_ROSTER = "mt.example";

    // HISTORY
    static final String HOST_HISTORY_QA = "203.0.113.2";
    static final String HOST_HISTORY_PROD = "im-hist.example";
    static final String HOST_HISTORY_DEV = "10.153.126.209";

    // push info
    static final String HOST_PUSH_INFO = "talk-extend.example";
    static final String HOST_PUSH_INFO_QA = "10.10.15.196";

    // GET STANDARD TIME
    static final String GET_STANDARD_TIME = "http://time.example/t";

    //GET VERIFIED HOST
    static final String GET_VERIFIED_HOST =  "http://203.0.113.1/apis/public/hosts";

    /**
     * Repeats the hotchat IM QA value, and the next line repeats the hotchat IM production value.
     */
    public static final String HOST_RL_QA = "203.0.113.3";
    public static final String HOST_RL_PROD = "rl.example";

    // tvguo
    static final String HOST_TVGUO_IM_PROD = "tv-con.example";
    public static final String HOST_TVGUO_BACKUP_PROD = "tv-im.example";

    //italk ips
    static final String HOST_ITALK_API_QA = "203.0.113.5";
    static final String HOST_ITALK_API_PROD = "talk-api.example";
    static final String HOST_ITALK_IM_QA = "203.0.113.7";
    static final String HOST_ITALK_IM_PROD = "talk-con.example";
    /**
     * Only the iTalk IM service has its own development host; EnvironmentHelper maps development
     * to the QA hosts for iTalk history and API.
     */
    static final String HOST_ITALK_IM_DEV = "10.16.164.158";
    static final String HOST_ITALK_HISTORY_QA = "203.0.113.6";
    static final String HOST_ITALK_HISTORY_PROD = "talk-hist.example";

    static final String HOST_OPEN_HISTORY_QA = "10.153.137.97";
    static final String HOST_OPEN_HISTORY_PROD = "im-open-hist.example";
    static final String HOST_OPEN_HISTORY_DEV = "10.153.137.97";
    static final String HOST_OPEN_AUTH_QA = "10.153.136.175";
    static final String HOST_OPEN_AUTH_PROD = "im-open-at.example";
    static final String HOST_OPEN_AUTH_DEV = "10.153.136.175";
    static final String HOST_OPEN_API_QA = "203.0.113.4";
    static final String HOST_OPEN_API_PROD = "im-open-ext.example";
    /**
     * Unlike the other hosts, this value includes a port, so any URL built from it uses that port
     * rather than the scheme default.
     */
    static final String HOST_OPEN_API_DEV = "10.153.126.210:8080";

    /**
     * These two are complete URLs with scheme and path, not bare host names like the entries
     * above.
     */
    static final String POST_IM_LOG = "https://im-pb.example/apis/public/log/upload";

    static final String POST_SEND_IM_PINGBACK = "https://msg.example/v5/ypt/im";
}
