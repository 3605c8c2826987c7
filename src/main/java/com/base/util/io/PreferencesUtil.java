/*
 * Every helper takes the file name, so the same key can hold separate values in different files.
 * The feedback helpers fix the file to feedback_market and use the package name as the key.
 */
package com.base.util.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in the named SharedPreferences file. Writes are committed
 * before returning.
 */
public final class PreferencesUtil {
    /**
     * Holds one true flag per market package the user was sent to for rating.
     */
    static final String PREF_FEEDBACK_MARKET = "feedback_market";

    private static SharedPreferences prefs(Context context, String prefName) {
        // Android caches each named preferences instance, so opening it again on every call does
        // not reread the file.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String prefName, String key, int def) {
        // A value of another type stored under key throws ClassCastException here; the SystemUtils
        // getters catch it.
        return prefs(context, prefName).getInt(key, def);
    }

    public static void putInt(Context context, String prefName, String key, int value) {
        // commit blocks until the write is stored, and the success flag it returns is not passed
        // on.
        prefs(context, prefName).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String prefName, String key, long def) {
        return prefs(context, prefName).getLong(key, def);
    }

    public static void putLong(Context context, String prefName, String key, long value) {
        prefs(context, prefName).edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(Context context, String prefName, String key, boolean def) {
        return prefs(context, prefName).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String prefName, String key, boolean value) {
        prefs(context, prefName).edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String prefName, String key, String def) {
        return prefs(context, prefName).getString(key, def);
    }

    public static void putString(Context context, String prefName, String key, String value) {
        prefs(context, prefName).edit().putString(key, value).commit();
    }

    /**
     * True once setFeedbackMarket has run for this market package.
     */
    public static boolean isFeedbackedMarket(Context context, String pkg) {
        return getBoolean(context, PREF_FEEDBACK_MARKET, pkg, false);
    }

    public static void setFeedbackMarket(Context context, String pkg) {
        // Only true is ever written to this file, and no helper here clears a flag again.
        putBoolean(context, PREF_FEEDBACK_MARKET, pkg, true);
    }
}
