/*
 * Resets a forgotten password with an SMS code and returns to the login screen. A user with a
 * known mobile number and an old password is seeded, and the login screen's mobile mode and forgot
 * link lead to ForgetPwdActivity. There a code is requested, a wrong code must be refused while
 * the page stays open, and the real code from AccountApi stores the new password in encrypted
 * form. Finally the reset's result is fed back to the login screen, which must log the user in and
 * start MainActivity.
 */
package com.velrorix.ui.activity.other;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.im.Security;
import com.im.basemng.LoginManager;
import com.velrorix.R;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.AccountApi;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A forgotten password: from the login screen, reset with an SMS code, then logged in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
    /**
     * The mobile number shared by the seeded user's rid and the reset form.
     */
    private static final String MOBILE = "13900000041";

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void aNewPasswordIsSetWithTheSmsCodeAndLogsIn() throws Exception {
        LocalBackend.start();
        String uid;
        synchronized (Backend.class) {
            Map<String, Object> u = Backend.newUser();
            // The rid "mb:" plus MOBILE ties the seeded account to the number the form sends.
            Backend.put(u, "rid", "mb:" + MOBILE, "nick", "小明", "password", "forgotten");
            uid = (String) u.get("id");
        }
        final LoginMobileActivity login = Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
        // The login button is clicked only once it is enabled.
        LocalBackend.waitFor(() -> login.findViewById(R.id.tv_login_mobile).isEnabled());
        login.findViewById(R.id.tv_login_mobile).performClick();
        // Idling after each click runs posted UI work, so the started activity is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.tv_login_forget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        final ForgetPwdActivity reset = Robolectric.buildActivity(ForgetPwdActivity.class, asked.intent).setup().get();

        type(reset, R.id.et_input_phone_number, MOBILE);
        reset.findViewById(R.id.testGetCode).performClick();
        LocalBackend.waitFor(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.loginPwd, "newpass");
        // The wrong code is picked against the real one: if the issued code is "0000" it types
        // "1111", otherwise "0000", so it never matches.
        type(reset, R.id.register_code, "0000".equals(AccountApi.code(MOBILE)) ? "1111" : "0000");
        reset.findViewById(R.id.registerSubmit).performClick();
        LocalBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());

        type(reset, R.id.register_code, AccountApi.code(MOBILE));
        reset.findViewById(R.id.registerSubmit).performClick();
        LocalBackend.waitFor(reset::isFinishing);
        synchronized (Backend.class) {
            // The stored password must equal the encrypted form of the new one, so the comparison
            // uses EncryptPass rather than the plain text.
            assertEquals(new String(Security.getInstance().EncryptPass("newpass")),
                    Backend.user(uid).get("password"));
        }

        // The reset's result code and intent are delivered to the login screen under the original
        // request, which triggers its login with the new password.
        shadowOf(login).receiveResult(asked.intent, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        LocalBackend.waitFor(login::isFinishing);
        assertEquals(uid, LoginManager.getInstance().getLoginUid(login));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent()
                .getClassName());
    }
}
