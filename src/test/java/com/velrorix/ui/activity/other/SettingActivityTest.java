/*
 * Checks that the notification sound switch is stored per user. With uid 20002 logged in, the box
 * starts checked, a click turns it off in that user's ConfigurationSp, and a freshly built
 * SettingActivity reads it back unchecked.
 */
package com.velrorix.ui.activity.other;

import android.app.Application;
import android.widget.CheckBox;

import com.im.basemng.LoginManager;
import com.velrorix.DB.sp.ConfigurationSp;
import com.velrorix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void soundSwitchIsKeptForTheUser() {
        Application app = RuntimeEnvironment.getApplication();
        LoginManager.getInstance().setData(app, "20002", "小红", "", "", "");
        SettingActivity notices = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox sound = (CheckBox) notices.findViewById(R.id.notifyGotSoundCheckBox);
        assertTrue(sound.isChecked());
        sound.performClick();
        // The value lives under the Global key for this uid, which is why a new screen sees it.
        assertFalse(ConfigurationSp.instance(app, "20002").getCfg("Global", ConfigurationSp.CfgDimension.SOUND));

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.notifyGotSoundCheckBox)).isChecked());
    }
}
