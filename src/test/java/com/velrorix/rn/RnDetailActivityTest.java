package com.velrorix.rn;

import android.app.Application;
import android.content.Intent;

import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.rn.components.YXRNComDetail;
import com.velrorix.rn.components.YXRNCommponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RnDetailActivityTest {

    @Test
    public void detailModuleClaimOpensTheRoleScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SystemConfigSp.instance().init(app); // as SplashActivity does
        Robolectric.buildActivity(RnDetailActivity.class).setup();
        RnInstanceModel model = RnInstanceModel.getRnInstanceManager(app);
        assertNotNull(model.getDetailManager().getCurrentReactContext());
        YXRNComDetail module = YXRNComDetail.getInstance();
        assertEquals("YXTheaterDetail", module.getName());

        // JS of the detail page: "claim" a role
        module.addEvent("claim", "{}");
        Intent role = shadowOf(app).getNextStartedActivity();
        assertEquals(RnMainActivity.class.getName(), role.getComponent().getClassName());
        assertEquals("2", YXRNCommponent.mCurrentType);
        Robolectric.buildActivity(RnMainActivity.class, role).setup();
        assertNotNull(model.getRoleManager().getCurrentReactContext());
    }
}
