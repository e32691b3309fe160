/*
 * Builds an Intent for an action, optionally carrying a status code, text or bundle as extras,
 * limits it to the caller's package and sends it ordered. Only sendTo tolerates a null context, by
 * logging and sending nothing; the other methods call getPackageName on the context directly.
 */
package com.iqiyi.hcim.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.hcim.constants.XmppStatus;

/**
 * Thin helpers that send ordered broadcasts with no receiver permission, to this app's own
 * receivers only.
 */
public class BroadcastUtils {

    /**
     * Extra keys under which the send overloads store the status code and the text, for receivers
     * to read back.
     */
    public static final String STATUS = "state_code";
    public static final String TEXT = "text";
    public static final String BUNDLE = "bundle";

    @Deprecated
    public static void send(Context context, String action) {
        Intent intent = new Intent(action);
        intent.putExtra(STATUS, XmppStatus.OK);
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }

    /**
     * Logs the action even when context is null, then sends with no extras at all.
     */
    public static void sendTo(Context context, String action) {
        L.d("Broadcast sendTo: " + action);
        Intent intent = new Intent(action);
        if (context != null) {
            intent.setPackage(context.getPackageName());
            context.sendOrderedBroadcast(intent, null);
        }
    }

    public static void send(Context context, int status, String action) {
        Intent intent = new Intent(action);
        intent.putExtra(STATUS, status);
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }

    public static void send(Context context, String text, String action) {
        Intent intent = new Intent(action);
        intent.putExtra(TEXT, text);
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }

    /**
     * Copies the bundle's entries as top-level extras rather than nesting them under one key.
     */
    public static void send(Context context, Bundle bundle, String action) {
        Intent intent = new Intent(action);
        intent.putExtras(bundle);
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }
}
