/*
 * Holds the two steps shared by every base activity: deciding at the start of onCreate whether the
 * login was lost, and later acting on that decision.
 */
package com.velrorix.ui.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.im.basemng.LoginManager;

/**
 * isNeedRestart() of the base screens. A screen that the system restores after it killed the
 * process finds no login uid in LoginManager (the launcher sets it up); the app then starts
 * again from LoadingActivity in a cleared task.
 */
final class BaseRestart {
    private BaseRestart() {
    }

    /**
     * Asked before super.onCreate, so that nothing restored with the screen fills LoginManager first.
     */
    static boolean isLoginLost(Bundle savedInstanceState) {
        // A null bundle means a fresh start, which never triggers a restart; only a restored
        // screen with an empty uid does.
        return savedInstanceState != null && TextUtils.isEmpty(LoginManager.getInstance().getLoginUid(null));
    }

    static boolean restart(Activity activity, boolean needRestart) {
        if (needRestart) {
            Intent intent = new Intent();
            intent.setClassName(activity, "com.velrorix.ui.activity.other.LoadingActivity");
            // NEW_TASK together with CLEAR_TASK drops every screen of the old task, so the
            // restored stack cannot reappear behind the loading screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
        return needRestart;
    }
}
