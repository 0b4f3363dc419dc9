/*
 * Walks through sign-up by phone against the local backend: request an SMS code, fill in the
 * password, tick the agreement, then submit a wrong code and after it the real one read from
 * AccountApi. A wrong code must leave the screen open with an error toast. The right one must
 * create the user with the phone number, store its uid as the login, start IMService and open
 * MainActivity.
 */
package com.velrorix.ui.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.im.IMService;
import com.im.basemng.LoginManager;
import com.velrorix.R;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.AccountApi;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private static final String MOBILE = "13900000031";

    /**
     * Sets the text of the view with that id, which must be a TextView or a subclass of it.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void aNewUserSignsUpWithTheSmsCodeAndReachesTheHome() throws Exception {
        LocalBackend.start();
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.et_input_phone_number, MOBILE);
        activity.findViewById(R.id.testGetCode).performClick();
        LocalBackend.waitFor(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        type(activity, R.id.loginPwd, "secret");
        activity.findViewById(R.id.cb_agree).performClick();

        // Picks a code sure to be wrong: 1111 when the real code is 0000, otherwise 0000.
        type(activity, R.id.register_code, "0000".equals(AccountApi.code(MOBILE)) ? "1111" : "0000");
        activity.findViewById(R.id.registerSubmit).performClick();
        LocalBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        type(activity, R.id.register_code, AccountApi.code(MOBILE));
        activity.findViewById(R.id.registerSubmit).performClick();
        // the reply's callback starts the service and MainActivity on the HTTP thread, after it asks the handler to finish
        LocalBackend.waitFor(() -> activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String uid;
        // Reads the new user under the backend lock; its rid is the number prefixed with mb:.
        synchronized (Backend.class) {
            Map<String, Object> u = Backend.userBy("rid", "mb:" + MOBILE);
            uid = (String) u.get("id");
            assertEquals(MOBILE, u.get("phone"));
        }
        assertEquals(uid, LoginManager.getInstance().getLoginUid(activity));
        Intent im = shadowOf(activity).getNextStartedService();
        assertEquals(IMService.class.getName(), im.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent()
                .getClassName());
    }
}
