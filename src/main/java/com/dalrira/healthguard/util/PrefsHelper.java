/*
 * Reads and writes long, string and boolean values in one app-wide SharedPreferences file opened
 * by getPrefs with the multi-process mode flag. Every setter writes with commit(), so the value is
 * saved to disk before the call returns, and a get right after a set sees it; commit's success
 * result is ignored.
 */
package com.dalrira.healthguard.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    /**
     * Every getter and setter reopens the file by this fixed name, so they all share one store and
     * one key space.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("com.dalrira.healthguard", Context.MODE_MULTI_PROCESS);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defV) {
        return getPrefs(context).getBoolean(key, defV);
    }

    public static void setLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static void setString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }
}
