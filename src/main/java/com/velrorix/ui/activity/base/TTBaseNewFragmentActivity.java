/*
 * FragmentActivity base that combines the lost-login restart check with the screen mode from
 * ScreenMode, which onStart applies again each time the screen becomes visible.
 */
package com.velrorix.ui.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.velrorix.utils.ScreenMode;

/**
 * Base of the fragment screens that set their own content view; they return from onCreate when
 * isNeedRestart() is true. The eye-care mode kept by mScreenHelper is shown on every start.
 */
public abstract class TTBaseNewFragmentActivity extends FragmentActivity {
    protected ScreenMode mScreenHelper;
    private boolean needRestart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needRestart = BaseRestart.isLoginLost(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Created in onCreate before any subclass can return early, so onStart finds it set.
        mScreenHelper = new ScreenMode(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // getScreenMode is called on every start rather than its value being cached here.
        mScreenHelper.openScreenMode(this, mScreenHelper.getScreenMode());
    }

    /**
     * True when the system brought this screen back in a new process that holds no login:
     * the app then starts over from its launcher and this screen finishes.
     */
    protected boolean isNeedRestart() {
        return BaseRestart.restart(this, needRestart);
    }
}
