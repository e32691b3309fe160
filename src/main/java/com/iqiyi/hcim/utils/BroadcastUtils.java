package com.iqiyi.hcim.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.hcim.constants.XmppStatus;

/**
 * Thin helpers that send ordered broadcasts with no receiver permission.
 */
public class BroadcastUtils {

    public static final String STATUS = "state_code";
    public static final String TEXT = "text";
    public static final String BUNDLE = "bundle";

    @Deprecated
    public static void send(Context context, String action) {
        Intent intent = new Intent(action);
        intent.putExtra(STATUS, XmppStatus.OK);
        context.sendOrderedBroadcast(intent, null);
    }

    /**
     * Sends a bare intent with no extras; a null context is only logged and skipped, whereas the
     * other send overloads would throw.
     */
    public static void sendTo(Context context, String action) {
        L.d("Broadcast sendTo: " + action);
        Intent intent = new Intent(action);
        if (context != null) {
            context.sendOrderedBroadcast(intent, null);
        }
    }

    public static void send(Context context, int status, String action) {
        Intent intent = new Intent(action);
        intent.putExtra(STATUS, status);
        context.sendOrderedBroadcast(intent, null);
    }

    public static void send(Context context, String text, String action) {
        Intent intent = new Intent(action);
        intent.putExtra(TEXT, text);
        context.sendOrderedBroadcast(intent, null);
    }

    /**
     * bundle must be non-null; its entries become the intent extras directly.
     */
    public static void send(Context context, Bundle bundle, String action) {
        Intent intent = new Intent(action);
        intent.putExtras(bundle);
        context.sendOrderedBroadcast(intent, null);
    }
}
