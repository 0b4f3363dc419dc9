/*
 * Keeps app-wide values in one private SharedPreferences file, "system_config", keyed by the name
 * of each SysCfgDimension constant. instance returns the single shared object and init binds it to
 * the file. Until init runs, the preferences reference is null.
 */
package com.velrorix.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings, shared by every user. init must run before the first get or set.
 */
public class SystemConfigSp {
    private static final String FILE_NAME = "system_config";
    private static SystemConfigSp instance;
    private SharedPreferences sharedPreferences;

    public enum SysCfgDimension {
        /**
         * Each constant's name() is its stored key, so renaming a constant leaves its saved value
         * under the old key.
         */
        DEFAULTINPUTMETHOD, KEYBOARDHEIGHT, DATA_SHARE, DAY_CLEARLIST, SINATOKEN, SQUARE_GUIDE, LOGIN_GUIDE
    }

    public static SystemConfigSp instance() {
        synchronized (SystemConfigSp.class) {
            if (instance == null) {
                instance = new SystemConfigSp();
            }
        }
        return instance;
    }

    private SystemConfigSp() {
    }

    public void init(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * An unset value reads as "".
     */
    public String getStrConfig(SysCfgDimension dimension) {
        return sharedPreferences.getString(dimension.name(), "");
    }

    public void setStrConfig(SysCfgDimension dimension, String value) {
        // commit writes synchronously. A string and an int saved under the same dimension share
        // one key, and reading it back as the other type throws ClassCastException.
        sharedPreferences.edit().putString(dimension.name(), value).commit();
    }

    /**
     * An unset value reads as 0.
     */
    public int getIntConfig(SysCfgDimension dimension) {
        return sharedPreferences.getInt(dimension.name(), 0);
    }

    public void setIntConfig(SysCfgDimension dimension, int value) {
        // Stores the int under the dimension's name, the same key getIntConfig reads.
        sharedPreferences.edit().putInt(dimension.name(), value).commit();
    }
}
