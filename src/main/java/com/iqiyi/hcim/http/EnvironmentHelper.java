/*
 * Decides which environment's hosts the SDK talks to. init stores the application Context and
 * turns on debug mode only when the package name is one of the listed demo app ids. set and get
 * persist and read the environment name through HCPrefUtils using that Context. Each get...Host
 * method returns the production host unless debug mode is on, in which case it reads the stored
 * environment and returns the matching ApiConst host. init must run before set, get or killImApp,
 * since they use the stored Context; with debug mode off, the host getters never read preferences.
 */
package com.iqiyi.hcim.http;

import android.content.Context;
import android.os.Process;

import com.iqiyi.hcim.utils.HCPrefUtils;
import com.iqiyi.hcim.utils.L;

import java.util.Arrays;

public class EnvironmentHelper {

    public enum Type {
        PRODUCTION, QUALITY_ASSURANCE, DEVELOPMENT;

        /**
         * valueOf needs the exact constant name, so "QUALITY_ASSURANCE" parses but "qa" falls back
         * to PRODUCTION, as does null (valueOf throws NullPointerException). An unknown or absent
         * stored name therefore means production.
         */
        public static Type parse(String name) {
            Type type;
            try {
                type = valueOf(name);
            } catch (Exception e) {
                type = PRODUCTION;
            }
            return type;
        }
    }

    /**
     * Exact package names checked by isDemo; only these apps get debug mode and can be killed by
     * killImApp.
     */
    private static final String[] DEMO_APP_ID_SET =
            {"com.iqiyi.imapp", "com.iqiyi.pushdemo", "com.stzs.im", "com.iqiyi.kepler"};

    /**
     * Stays false if init is never called or isDemo throws, which keeps every host getter on
     * production.
     */
    private static boolean sIsDebugMode = false;
    private static Context sContext;


    /**
     * The exception is swallowed, so a failing package lookup leaves debug mode off instead of
     * propagating out of init.
     */
    public static void init(Context context) {
        sContext = context;
        try {
            sIsDebugMode = isDemo(context);
        } catch (Exception ignore) {
        }
    }


    /**
     * Stores env.name(), the exact string Type.parse expects when get reads it back; a null env
     * throws NullPointerException.
     */
    public static void set(Type env) {
        L.d("EnvironmentHelper get: " + env.name());
        HCPrefUtils.setEnvironment(sContext, env.name());
    }

    public static Type get() {
        String envType = HCPrefUtils.getEnvironment(sContext);
        L.d("EnvironmentHelper get: " + envType);
        return Type.parse(envType);
    }

    /**
     * Kills the current process only for a demo package and does nothing for any other app. It
     * needs init first, because sContext is dereferenced.
     */
    public static void killImApp() {
        if (isDemo(sContext)) {
            Process.killProcess(Process.myPid());
        }
    }

    public static boolean isDebugMode() {
        return sIsDebugMode;
    }

    /**
     * Case-sensitive exact match of the package name against DEMO_APP_ID_SET.
     */
    public static boolean isDemo(Context context) {
        return Arrays.asList(DEMO_APP_ID_SET).contains(context.getPackageName());
    }

    /**
     * With debug mode on and "DEVELOPMENT" stored, this returns HOST_IM_DEV_1; the final return
     * covers debug mode off and is also required after a switch with no default. The getters below
     * follow the same pattern.
     */
    public static String getImHost() {
        if (sIsDebugMode) {
            switch (get()) {
                case DEVELOPMENT:
                    return ApiConst.HOST_IM_DEV_1;
                case QUALITY_ASSURANCE:
                    return ApiConst.HOST_IM_QA;
                case PRODUCTION:
                    return ApiConst.HOST_IM_PROD;
            }
        }
        return ApiConst.HOST_IM_PROD;
    }

    /**
     * Development shares the generic IM development host; only QA and production use
     * hotchat-specific hosts.
     */
    public static String getHotchatImHost() {
        if (sIsDebugMode) {
            switch (get()) {
                case DEVELOPMENT:
                    return ApiConst.HOST_IM_DEV_1;
                case QUALITY_ASSURANCE:
                    return ApiConst.HOST_HOTCHAT_IM_QA;
                case PRODUCTION:
                    return ApiConst.HOST_HOTCHAT_IM_PROD;
            }
        }
        return ApiConst.HOST_HOTCHAT_IM_PROD;
    }

    /**
     * Development and QA use the generic IM hosts; only production uses the tvguo-specific host.
     */
    public static String getTvguoImHost() {
        if (sIsDebugMode) {
            switch (get()) {
                case DEVELOPMENT:
                    return ApiConst.HOST_IM_DEV_1;
                case QUALITY_ASSURANCE:
                    return ApiConst.HOST_IM_QA;
                case PRODUCTION:
                    return ApiConst.HOST_TVGUO_IM_PROD;
            }
        }
        return ApiConst.HOST_TVGUO_IM_PROD;
    }

    public static String getApiHost() {
        if (sIsDebugMode) {
            switch (get()) {
                case DEVELOPMENT:
                    return ApiConst.HOST_API_DEV;
                case QUALITY_ASSURANCE:
                    return ApiConst.HOST_API_QA;
                case PRODUCTION:
                    return ApiConst.HOST_API_PROD;
            }
        }
        return ApiConst.HOST_API_PROD;
    }

    public static String getHistoryHost() {
        if (sIsDebugMode) {
            switch (get()) {
                case DEVELOPMENT:
                    return ApiConst.HOST_HISTORY_DEV;
                case QUALITY_ASSURANCE:
                    return ApiConst.HOST_HISTORY_QA;
                case PRODUCTION:
                    return ApiConst.HOST_HISTORY_PROD;
            }
        }
        return ApiConst.HOST_HISTORY_PROD;
    }

    public static String getOpenAuthHost() {
        if (sIsDebugMode) {
            switch (get()) {
                case DEVELOPMENT:
                    return ApiConst.HOST_OPEN_AUTH_DEV;
                case QUALITY_ASSURANCE:
                    return ApiConst.HOST_OPEN_AUTH_QA;
                case PRODUCTION:
                    return ApiConst.HOST_OPEN_AUTH_PROD;
            }
        }
        return ApiConst.HOST_OPEN_AUTH_PROD;
    }

    /**
     * In development this returns a host that already carries a port.
     */
    public static String getOpenApiHost() {
        if (sIsDebugMode) {
            switch (get()) {
                case DEVELOPMENT:
                    return ApiConst.HOST_OPEN_API_DEV;
                case QUALITY_ASSURANCE:
                    return ApiConst.HOST_OPEN_API_QA;
                case PRODUCTION:
                    return ApiConst.HOST_OPEN_API_PROD;
            }
        }
        return ApiConst.HOST_OPEN_API_PROD;
    }

    public static String getOpenHistoryHost() {
        if (sIsDebugMode) {
            switch (get()) {
                case DEVELOPMENT:
                    return ApiConst.HOST_OPEN_HISTORY_DEV;
                case QUALITY_ASSURANCE:
                    return ApiConst.HOST_OPEN_HISTORY_QA;
                case PRODUCTION:
                    return ApiConst.HOST_OPEN_HISTORY_PROD;
            }
        }
        return ApiConst.HOST_OPEN_HISTORY_PROD;
    }

    public static String getItalkImHost() {
        if (sIsDebugMode) {
            switch (get()) {
                case DEVELOPMENT:
                    return ApiConst.HOST_ITALK_IM_DEV;
                case QUALITY_ASSURANCE:
                    return ApiConst.HOST_ITALK_IM_QA;
                case PRODUCTION:
                    return ApiConst.HOST_ITALK_IM_PROD;
            }
        }
        return ApiConst.HOST_ITALK_IM_PROD;
    }

    /**
     * Development and QA both map to the iTalk history QA host, so switching between them changes
     * nothing here, and the same holds for getItalkApiHost.
     */
    public static String getItalkHistoryHost() {
        if (sIsDebugMode) {
            switch (get()) {
                case DEVELOPMENT:
                    return ApiConst.HOST_ITALK_HISTORY_QA;
                case QUALITY_ASSURANCE:
                    return ApiConst.HOST_ITALK_HISTORY_QA;
                case PRODUCTION:
                    return ApiConst.HOST_ITALK_HISTORY_PROD;
            }
        }
        return ApiConst.HOST_ITALK_HISTORY_PROD;
    }

    public static String getItalkApiHost() {
        if (sIsDebugMode) {
            switch (get()) {
                case DEVELOPMENT:
                    return ApiConst.HOST_ITALK_API_QA;
                case QUALITY_ASSURANCE:
                    return ApiConst.HOST_ITALK_API_QA;
                case PRODUCTION:
                    return ApiConst.HOST_ITALK_API_PROD;
            }
        }
        return ApiConst.HOST_ITALK_API_PROD;
    }
}
