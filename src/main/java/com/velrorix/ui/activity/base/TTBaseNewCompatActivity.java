/*
 * Adds the same lost-login check as the other bases on top of AppCompatActivity. The decision is
 * taken before super.onCreate and acted on when the subclass calls isNeedRestart.
 */
package com.velrorix.ui.activity.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the AppCompat screens (support AlertDialog, support fragments); they set their own
 * content view and return from onCreate when isNeedRestart() is true.
 */
public abstract class TTBaseNewCompatActivity extends AppCompatActivity {
    private boolean needRestart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate, which restores fragments and view state from the bundle.
        needRestart = BaseRestart.isLoginLost(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * True when the system brought this screen back in a new process that holds no login:
     * the app then starts over from its launcher and this screen finishes.
     */
    protected boolean isNeedRestart() {
        return BaseRestart.restart(this, needRestart);
    }
}
