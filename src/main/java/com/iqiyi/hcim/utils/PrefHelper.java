/*
 * Provides static typed getters and setters over the app's default SharedPreferences. Each read or
 * write resolves the store through getSharedPreferences(context), and every get and put wraps its
 * call so that any Throwable is logged through L.e and swallowed. On failure a getter returns the
 * caller's default and a setter drops the write. The two listener methods attach to that same
 * default store, so they see every key these helpers change.
 */
package com.iqiyi.hcim.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Set;

/**
 * 偏好设置存储辅助类
 */
public class PrefHelper {

    /**
     * Returns defValue both when the key is absent and when the read fails, for example with a
     * ClassCastException because the key holds another type. Under the Android contract the
     * returned set must not be modified in place, so copy it, change the copy and write it back
     * with putStringSet.
     */
    public static Set<String> getStringSet(final Context context, final String key, final Set<String> defValue) {
        Set<String> result = defValue;
        try {
            result = getSharedPreferences(context).getStringSet(key, defValue);
        } catch (Throwable tr) {
            L.e("PrefHelper getStringSet", tr);
        }
        return result;
    }

    public static boolean getBoolean(final Context context, final String key, final boolean defValue) {
        boolean result = defValue;
        try {
            result = getSharedPreferences(context).getBoolean(key, defValue);
        } catch (Throwable tr) {
            L.e("PrefHelper getBoolean", tr);
        }
        return result;
    }

    public static float getFloat(final Context context, final String key, final float defValue) {
        float result = defValue;
        try {
            result = getSharedPreferences(context).getFloat(key, defValue);
        } catch (Throwable tr) {
            L.e("PrefHelper getFloat", tr);
        }
        return result;
    }

    public static int getInt(final Context context, final String key, final int defValue) {
        int result = defValue;
        try {
            result = getSharedPreferences(context).getInt(key, defValue);
        } catch (Throwable tr) {
            L.e("PrefHelper getInt", tr);
        }
        return result;
    }

    public static long getLong(final Context context, final String key, final long defValue) {
        long result = defValue;
        try {
            result = getSharedPreferences(context).getLong(key, defValue);
        } catch (Throwable tr) {
            L.e("PrefHelper getLong", tr);
        }
        return result;
    }

    public static String getString(final Context context, final String key, final String defValue) {
        String result = defValue;
        try {
            result = getSharedPreferences(context).getString(key, defValue);
        } catch (Throwable tr) {
            L.e("PrefHelper getString", tr);
        }
        return result;
    }

    public static void putStringSet(
            final Context context, final String key, final Set<String> value) {
        try {
            // commit() writes to disk synchronously and blocks the calling thread. Its success
            // flag is discarded, so a write that fails without throwing is neither logged nor
            // reported.
            getSharedPreferences(context).edit().putStringSet(key, value).commit();
        } catch (Throwable tr) {
            L.e("PrefHelper putStringSet", tr);
        }
    }

    public static void putBoolean(final Context context, final String key, final boolean value) {
        try {
            getSharedPreferences(context).edit().putBoolean(key, value).commit();
        } catch (Throwable tr) {
            L.e("PrefHelper putBoolean", tr);
        }
    }

    public static void putFloat(final Context context, final String key, final float value) {
        try {
            getSharedPreferences(context).edit().putFloat(key, value).commit();
        } catch (Throwable tr) {
            L.e("PrefHelper putFloat", tr);
        }
    }

    public static void putInt(final Context context, final String key, final int value) {
        try {
            getSharedPreferences(context).edit().putInt(key, value).commit();
        } catch (Throwable tr) {
            L.e("PrefHelper putInt", tr);
        }
    }

    public static void putLong(final Context context, final String key, final long value) {
        try {
            getSharedPreferences(context).edit().putLong(key, value).commit();
        } catch (Throwable tr) {
            L.e("PrefHelper putLong", tr);
        }
    }

    public static void putString(final Context context, final String key, final String value) {
        try {
            // A null value removes the key, because the Editor contract treats putString(key,
            // null) like remove(key).
            getSharedPreferences(context).edit().putString(key, value).commit();
        } catch (Throwable tr) {
            L.e("PrefHelper putString", tr);
        }
    }

    public static void remove(final Context context, final String key) {
        try {
            getSharedPreferences(context).edit().remove(key).commit();
        } catch (Throwable tr) {
            L.e("PrefHelper remove", tr);
        }
    }

    /**
     * Every get, put and remove above goes through this overload, so they all share the default
     * store. A named store is reached only by calling the two-argument form directly.
     */
    public static SharedPreferences getSharedPreferences(final Context context) {
        return getSharedPreferences(context, null);
    }

    public static SharedPreferences getSharedPreferences(final Context context, final String name) {
        // A null or empty name selects the default preferences, and any other name opens a private
        // file with that name. For example, "" and null both resolve to the default store.
        return TextUtils.isEmpty(name) ? PreferenceManager.getDefaultSharedPreferences(context)
                : context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void registerOnSharedPreferenceChangeListener(final Context context,
            final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // Unlike the getters and setters, this call is not wrapped in try/catch, so failures
        // propagate. SharedPreferences holds listeners only weakly, so the caller must keep its
        // own reference or the listener can be collected and stop firing.
        getSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(final Context context,
            final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }
}
