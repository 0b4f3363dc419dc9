/*
 * Checks the home screen of a returning user. openHome marks the first-run guide as seen, builds
 * MainActivity and waits until the backend has handled the home's requests and gone quiet, so
 * later checks see the finished state. One test publishes a newer package through the backend's
 * admin call and expects the update dialog on the next open. The other switches the eye-care
 * overlay on from the left menu, sees it carried to another screen and turns it off.
 */
package com.velrorix.ui.activity.other;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.utils.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The update dialog shown, or null. */
    private static Dialog updateDialog() {
        // Scans every dialog Robolectric recorded and takes the first one still showing whose
        // layout holds the update title view, so other dialogs are not mistaken for it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_update_title) != null) {
                return d;
            }
        }
        return null;
    }

    /** The home of a returning user (past the first-run guides), once the backend is quiet. */
    private static MainActivity openHome() throws Exception {
        SharedPreferenceUtils.saveBooleanDate(RuntimeEnvironment.getApplication(), "FIRST_GUIDE_MAIN", false);
        final long opened = System.currentTimeMillis();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // True only when the backend was last busy after the home was built and has then been
        // quiet for over 500 ms. For example, built at 1000 and last request at 1300, with now at
        // 1900: idle is 600, and 1900 - 600 = 1300 is after 1000.
        LocalBackend.waitFor(() -> {
            long idle = Backend.idleMillis();
            return idle > 500 && System.currentTimeMillis() - idle > opened;
        });
        return main;
    }

    @Test
    public void aNewerPublishedPackageIsOffered() throws Exception {
        LocalBackend.start();
        Calls.login("小明");
        openHome();
        // With no newer package published yet, the first open shows no update dialog.
        assertNull(updateDialog());

        Calls.post("http://api.example/admin/package", "versioncode", "2", "versionnumber", "1.1",
                "desc", "修复了已知问题", "downurl", "http://dl.app.example/app.apk", "mustflag", "0");
        openHome();
        Dialog dialog = updateDialog();
        assertNotNull(dialog);
        assertEquals("发现新版本：1.1", ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals("修复了已知问题", ((TextView) dialog.findViewById(R.id.tv_update_des)).getText().toString());
        dialog.findViewById(R.id.iv_update_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void eyeCareModeIsSwitchedFromTheLeftMenu() throws Exception {
        LocalBackend.start();
        Calls.login("小红");
        MainActivity main = openHome();
        View decor = main.getWindow().getDecorView();
        main.findViewById(R.id.iv_top_left).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView mode = (TextView) menu.getContentView().findViewById(R.id.tv_top_mode);
        assertEquals("夜间护眼", mode.getText().toString());
        menu.getContentView().findViewById(R.id.ll_top_screen).performClick();
        assertFalse(menu.isShowing());
        assertNotNull(decor.findViewWithTag("screen_mode_overlay"));

        // the mode stays for the next screen, and the menu turns it off
        SettingActivity next = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertNotNull(next.getWindow().getDecorView().findViewWithTag("screen_mode_overlay"));
        main.findViewById(R.id.iv_top_left).performClick();
        // The same menu view now reads the normal-mode label, since the overlay is on.
        assertEquals("正常模式", mode.getText().toString());
        menu.getContentView().findViewById(R.id.ll_top_screen).performClick();
        assertNull(decor.findViewWithTag("screen_mode_overlay"));
    }
}
