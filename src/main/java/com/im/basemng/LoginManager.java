/*
 * Stores the logged-in user's uid, name, avatar and two tokens in a named preference file through
 * SpUtils, and keeps the uid in memory. The preference helper is created by initLoginManager, or
 * lazily by setData and getLoginUid when they get a context. Most other accessors dereference it
 * directly, so one of those calls must come first. Also keeps a per-day push marker and a one-time
 * first-login flag. setLogout blanks the stored user values.
 */
package com.im.basemng;

import android.content.Context;
import android.text.TextUtils;

import com.im.utils.SpUtils;
import com.velrorix.DB.sp.ConfigurationSp;
import com.velrorix.utils.UMUtils;

import io.rong.imlib.RongIMClient;

import java.util.Calendar;

public class LoginManager {
    private static LoginManager mInstance;
    private SpUtils mSpHelper;
    /**
     * Memory copy of the uid, filled by setData or by the first getLoginUid, and nulled by
     * setLogout.
     */
    private String mCacheUid;

    private LoginManager() {}

    public static LoginManager getInstance() {
        synchronized(LoginManager.class) {
            if(mInstance == null) {
                mInstance = new LoginManager();
            }

            return mInstance;
        }
    }

    public void initLoginManager(Context ctx) {
        this.mSpHelper = SpUtils.getInstance(ctx, "SS_LOGIN_DATA");
    }

    public boolean checkIMStatus() {
        // True only while RongIMClient reports CONNECTED.
        return RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED == RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void setData(Context ctx, String uid, String name, String avatar, String imToken, String reqToken) {
        // With no helper and a null context, nothing is stored and the cached uid stays as it was.
        if(this.mSpHelper == null && ctx != null) {
            this.mSpHelper = SpUtils.getInstance(ctx, "SS_LOGIN_DATA");
        }

        if(this.mSpHelper != null) {
            this.mCacheUid = uid;
            this.mSpHelper.setStringData("SS_LOGIN_UID", uid);
            this.mSpHelper.setStringData("SS_LOGIN_NAME", name);
            this.mSpHelper.setStringData("SS_LOGIN_IMT", imToken);
            this.mSpHelper.setStringData("SS_LOGIN_TOKEN", reqToken);
            this.mSpHelper.setStringData("SS_LOGIN_AVATAR", avatar);
        }

    }

    public void refreshInfo(String name, String avatar) {
        // Requires the helper to be initialised already.
        this.mSpHelper.setStringData("SS_LOGIN_NAME", name);
        this.mSpHelper.setStringData("SS_LOGIN_AVATAR", avatar);
    }

    public String getLoginUid(Context ctx) {
        // An empty cached value falls through and re-reads the preferences each time. After
        // setLogout the stored uid is "", so this returns "".
        if(!TextUtils.isEmpty(this.mCacheUid)) {
            return this.mCacheUid;
        } else {
            if(this.mSpHelper == null && ctx != null) {
                this.mSpHelper = SpUtils.getInstance(ctx, "SS_LOGIN_DATA");
            }

            if(this.mSpHelper != null) {
                this.mCacheUid = this.mSpHelper.getStringData("SS_LOGIN_UID", "");
                return this.mCacheUid;
            } else {
                return "";
            }
        }
    }

    public String getUserName() {
        // Like the other plain getters, this needs the helper already set. Only getReqToken checks
        // for null and returns "".
        return this.mSpHelper.getStringData("SS_LOGIN_NAME", "");
    }

    public String getUserAvatar() {
        return this.mSpHelper.getStringData("SS_LOGIN_AVATAR", "");
    }

    public String getImToken() {
        return this.mSpHelper.getStringData("SS_LOGIN_IMT", "");
    }

    public String getReqToken() {
        return this.mSpHelper == null?"":this.mSpHelper.getStringData("SS_LOGIN_TOKEN", "");
    }

    public int getPushDay() {
        // 0 means unset. The first call stores the current Calendar field 6 (DAY_OF_YEAR), and
        // later calls return that stored value unchanged.
        int temp = this.mSpHelper.getIntData("SS_LOGIN_DAY", 0);
        if(temp == 0) {
            temp = Calendar.getInstance().get(6);
            this.mSpHelper.setIntData("SS_LOGIN_DAY", temp);
        }

        return temp;
    }

    public boolean setPushDay(int day) {
        // Returns true and records the day only when it differs from the last one stored. Example:
        // after 119, setPushDay(120) returns true, and calling it again with 120 returns false.
        int last = this.mSpHelper.getIntData("SS_LAST_DAY", 0);
        boolean ret = false;
        if(day != last) {
            ret = true;
            this.mSpHelper.setIntData("SS_LAST_DAY", day);
        }

        return ret;
    }

    public boolean isFirstLogin() {
        // True on the first call ever, and the false written here makes every later call return
        // false.
        boolean ret = this.mSpHelper.getBooleanData("SS_LOGIN_FIRST", true);
        if(ret) {
            this.mSpHelper.setBooleanData("SS_LOGIN_FIRST", false);
        }

        return ret;
    }

    public void setLogout() {
        // Only the user strings and the cache are reset; the push-day values and the first-login
        // flag remain.
        this.mCacheUid = null;
        this.mSpHelper.setStringData("SS_LOGIN_UID", "");
        this.mSpHelper.setStringData("SS_LOGIN_NAME", "");
        this.mSpHelper.setStringData("SS_LOGIN_IMT", "");
        this.mSpHelper.setStringData("SS_LOGIN_TOKEN", "");
        this.mSpHelper.setStringData("SS_LOGIN_AVATAR", "");
        UMUtils.markUserLogout();
    }

    public ConfigurationSp getUserSp(Context context) {
        // Per-user configuration keyed by the current uid, which may be "" when no one is logged
        // in.
        return ConfigurationSp.instance(context, mInstance.getLoginUid(context));
    }

    private final String SS_LOGIN_DATA = "SS_LOGIN_DATA";
    private final String SS_LOGIN_UID = "SS_LOGIN_UID";
    private final String SS_LOGIN_NAME = "SS_LOGIN_NAME";
    private final String SS_LOGIN_IMT = "SS_LOGIN_IMT";
    private final String SS_LOGIN_TOKEN = "SS_LOGIN_TOKEN";
    private final String SS_LOGIN_FIRST = "SS_LOGIN_FIRST";
    private final String SS_LOGIN_AVATAR = "SS_LOGIN_AVATAR";
    private final String SS_LOGIN_DAY = "SS_LOGIN_DAY";
    private final String SS_LAST_DAY = "SS_LAST_DAY";
}
