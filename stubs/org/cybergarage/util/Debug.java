/*
 * Stand-in for org.cybergarage.util.Debug of the UPnP library, as this code uses it (the served
 * library lacks this form): writes a debug message to the log.
 */
package org.cybergarage.util;

import android.util.Log;

public class Debug {
    /**
     * Always logs, unlike the library's, which prints only when debugging is on.
     */
    public static void message(String s) {
        Log.d("Debug", s);
    }
}
