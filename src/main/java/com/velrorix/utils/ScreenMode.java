/*
 * Keeps the eye-care choice in mMode and in the current user's ConfigurationSp, and draws it as an
 * overlay view added to the window's decor view. The constructor and setCurrentMode only read the
 * stored choice. openScreenMode writes it and adds or removes the layer, so an Activity must call
 * openScreenMode for the layer to appear.
 */
package com.velrorix.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.im.basemng.LoginManager;
import com.velrorix.DB.sp.ConfigurationSp;

/**
 * Eye-care mode: a dim warm layer over the whole window. The choice is kept in the user's
 * settings (ConfigurationSp), where dialogs read it too.
 */
public class ScreenMode {
    /**
     * An ARGB colour whose top byte sets how opaque the layer is.
     */
    private static final int EYE_COLOR = 0x66302000;
    private static final String OVERLAY_TAG = "screen_mode_overlay";
    private final Activity mActivity;
    private boolean mMode;

    public ScreenMode(Activity activity) {
        mActivity = activity;
        mMode = getScreenMode();
    }

    private ConfigurationSp sp() {
        return LoginManager.getInstance().getUserSp(mActivity);
    }

    /**
     * The mode kept in the user's settings.
     */
    public boolean getScreenMode() {
        return sp().getScreenMode();
    }

    /**
     * Takes the kept mode as the current one and returns it.
     */
    public boolean setCurrentMode() {
        mMode = getScreenMode();
        return mMode;
    }

    /**
     * Keeps on as the mode and shows or removes the layer on act's window.
     */
    public void openScreenMode(Activity act, boolean on) {
        mMode = on;
        sp().setScreenMode(on);
        ViewGroup decor = (ViewGroup) act.getWindow().getDecorView();
        // The tag finds a layer added earlier, so repeated calls neither stack layers nor try to
        // remove one that is absent.
        View overlay = decor.findViewWithTag(OVERLAY_TAG);
        if (on && overlay == null) {
            // A plain View handles no touches, so input still reaches the content under it.
            overlay = new View(act);
            overlay.setTag(OVERLAY_TAG);
            overlay.setBackgroundColor(EYE_COLOR);
            decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!on && overlay != null) {
            decor.removeView(overlay);
        }
    }
}
