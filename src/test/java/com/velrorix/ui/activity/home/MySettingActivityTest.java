/*
 * Checks that logging out from the settings screen does four things: it clears the stored login,
 * finishes the screen, opens the mobile login screen, and broadcasts a push unregistration
 * carrying the old uid. The login set in @Before and the database opened in the test use the same
 * uid, so the local data and the login agree.
 */
package com.velrorix.ui.activity.home;

import android.app.Application;
import android.content.Intent;

import com.im.basemng.InfoManager;
import com.im.basemng.LoginManager;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.ui.activity.other.LoginMobileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MySettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        LoginManager.getInstance().setData(app, "20001", "小红", "", "imt", "token");
    }

    @Test
    public void logoutClearsTheLoginAndOpensTheLoginScreen() {
        DBInterface.instance().initDbHelp(app, 20001);
        InfoManager.getInstance().initLocalInfo();
        MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        setting.findViewById(R.id.tv_setting_logout).performClick();

        // An empty uid is how the cleared login reads back.
        assertEquals("", LoginManager.getInstance().getLoginUid(app));
        assertTrue(setting.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginMobileActivity.class.getName(), next.getComponent().getClassName());
        String unregistered = null;
        // Scans every broadcast sent through the application and keeps the uid from the last one
        // with this action; if none was sent, unregistered stays null and the assertion fails.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.velrorix.gt.unregist".equals(sent.getAction())) {
                unregistered = sent.getStringExtra("FLAG_PUSH_UID");
            }
        }
        assertEquals("20001", unregistered);
    }
}
