/*
 * Reads and writes boolean, int and string values in one private preferences file shared by every
 * user of the app.
 */
package com.velrorix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings, one preferences file for all users.
 */
public class SharedPreferenceUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveBooleanDate(Context context, String key, boolean value) {
        // commit writes to disk before returning, blocking the calling thread; its success result
        // is not checked.
        sp(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBooleanDate(Context context, String key, boolean defValue) {
        // defValue comes back when the key was never saved. A key stored as another type makes the
        // getter throw ClassCastException.
        return sp(context).getBoolean(key, defValue);
    }

    public static void saveIntData(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static int getIntData(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void saveStringData(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static String getStringData(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }
}
