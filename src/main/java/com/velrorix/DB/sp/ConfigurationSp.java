/*
 * Keeps one user's settings in a private SharedPreferences file named "user_config_" plus the uid.
 * instance holds a single shared object and replaces it whenever it is asked for a different uid,
 * so callers should fetch it through instance each time rather than hold an old one across a user
 * switch. Notification, sound and vibration switches are stored per key and dimension, with the
 * screen mode and a pending-request set beside them.
 */
package com.velrorix.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Settings of one user, in a file named after the uid; instance hands out the current user's
 * store and opens a new one when the uid changes.
 */
public class ConfigurationSp {
    private static ConfigurationSp instance;
    private final String mUid;
    private final SharedPreferences sharedPreferences;

    /**
     * 消息免打扰、声音、震动
     */
    public enum CfgDimension {
        NOTIFICATION, SOUND, VIBRATION
    }

    public static ConfigurationSp instance(Context context, String uid) {
        synchronized (ConfigurationSp.class) {
            // TextUtils.equals treats two nulls as equal, so a null uid reuses a store made for
            // null. Any other change of uid builds a new store.
            if (instance == null || !TextUtils.equals(instance.mUid, uid)) {
                instance = new ConfigurationSp(context, uid);
            }
        }
        return instance;
    }

    private ConfigurationSp(Context context, String uid) {
        mUid = uid;
        // Uses the application context, so the static instance holds no Activity.
        sharedPreferences = context.getApplicationContext()
                .getSharedPreferences("user_config_" + uid, Context.MODE_PRIVATE);
    }

    /**
     * Unset: no-disturb is off, sound and vibration are on.
     */
    public boolean getCfg(String key, CfgDimension dimension) {
        // The stored key is the caller's key joined to the dimension name, e.g. key "123" with
        // SOUND gives "123_SOUND". An unset key yields true for SOUND and VIBRATION and false for
        // NOTIFICATION.
        return sharedPreferences.getBoolean(key + "_" + dimension.name(), dimension != CfgDimension.NOTIFICATION);
    }

    public void setCfg(String key, CfgDimension dimension, boolean value) {
        // commit writes synchronously, so the value is saved when this returns.
        sharedPreferences.edit().putBoolean(key + "_" + dimension.name(), value).commit();
    }

    /**
     * 护眼模式
     */
    public boolean getScreenMode() {
        return sharedPreferences.getBoolean("SCREEN_MODE", false);
    }

    public void setScreenMode(boolean value) {
        sharedPreferences.edit().putBoolean("SCREEN_MODE", value).commit();
    }

    /**
     * Whether a friend request to this user is pending.
     */
    public boolean containApplyList(String uid) {
        // A missing set yields the empty HashSet, so every uid then reads as not pending.
        Set<String> set = sharedPreferences.getStringSet("APPLY_LIST", new HashSet<String>());
        return set.contains(uid);
    }
}
