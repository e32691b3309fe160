/*
 * Logs elapsed wall-clock milliseconds at info level. start records a timestamp and end logs the
 * time since it, so start must come before end on the same instance.
 */
package org.cybergarage.util;

import android.util.Log;

public class Profiling {

    private static String TAG = "qiyi_profiling";

    private static boolean DEBUG = true;

    public Profiling() {}

    public static int i(String msg) {
        return Log.i(TAG, msg);
    }

    private long mTime = 0;

    public void start() {
        if (DEBUG) {
            mTime = System.currentTimeMillis();
        }
    }

    public void end(String tag) {
        if (DEBUG) {
            i(tag + " time: " + (System.currentTimeMillis() - mTime));
        }
    }
}
