/*
 * Checks that setData writes the login to shared preferences and that getUserSp gives each user id
 * its own settings. User 7's changes are not seen by user 8, who gets the defaults, and they come
 * back unchanged when 7 logs in again.
 */
package com.im.basemng;

import android.content.Context;

import com.velrorix.DB.sp.ConfigurationSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Test
    public void loginIsStoredAndEachUserKeepsOwnSettings() {
        Context ctx = RuntimeEnvironment.getApplication();
        LoginManager login = LoginManager.getInstance();
        login.initLoginManager(ctx);
        login.setData(ctx, "7", "小明", "http://img.app.example/a.png", "imt7", "tok7");
        assertEquals("7", ctx.getSharedPreferences("SS_LOGIN_DATA", Context.MODE_PRIVATE)
                .getString("SS_LOGIN_UID", ""));
        assertEquals("tok7", login.getReqToken());
        login.getUserSp(ctx).setScreenMode(true);
        login.getUserSp(ctx).setCfg("Global", ConfigurationSp.CfgDimension.SOUND, false);

        login.setData(ctx, "8", "小红", "", "imt8", "tok8");
        // Defaults for a fresh user: screen mode off, SOUND on, NOTIFICATION off.
        assertFalse(login.getUserSp(ctx).getScreenMode());
        assertTrue(login.getUserSp(ctx).getCfg("Global", ConfigurationSp.CfgDimension.SOUND));
        assertFalse(login.getUserSp(ctx).getCfg("Global", ConfigurationSp.CfgDimension.NOTIFICATION));

        login.setData(ctx, "7", "小明", "", "imt7", "tok7");
        assertTrue(login.getUserSp(ctx).getScreenMode());
        assertFalse(login.getUserSp(ctx).getCfg("Global", ConfigurationSp.CfgDimension.SOUND));
    }
}
