/*
 * Base for screens with their own layout that adds the lost-login restart check and a helper that
 * hides the soft keyboard.
 */
package com.velrorix.ui.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the screens that set their own content view; they return from onCreate when
 * isNeedRestart() is true.
 */
public abstract class TTBaseNewActivity extends Activity {
    private boolean needRestart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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

    protected void closeInput() {
        // peekDecorView returns null when the window has no decor yet, and in that case nothing is
        // done.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token ties the request to this window; flags 0 hides the keyboard however
            // it was shown.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
