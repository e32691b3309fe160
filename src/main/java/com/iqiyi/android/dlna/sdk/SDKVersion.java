package com.iqiyi.android.dlna.sdk;

public class SDKVersion {

    private static String version = "2018-08-08-01[QIMO][IM]";

    /**
     * Returns the SDK's fixed version string.
     */
    public static String getSDKVersion() {
        return version;
    }

}
