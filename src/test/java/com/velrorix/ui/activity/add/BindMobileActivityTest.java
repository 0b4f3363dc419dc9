/*
 * Logs in a user with no bound phone number and waits for the home screen to start
 * BindMobileActivity. It then enters a wrong SMS code, followed by the code the backend issued.
 * Codes are read from AccountApi after the send succeeds, so the wrong code always differs from
 * the issued one.
 */
package com.velrorix.ui.activity.add;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.other.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.AccountApi;
import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A user with no mobile number bound is asked for one on the home screen and binds it with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {
    private static final String MOBILE = "13900000051";

    @Test
    public void theHomeAsksForAMobileNumberWhichIsBoundWithItsCode() throws Exception {
        LocalBackend.start();
        final Application app = RuntimeEnvironment.getApplication();
        String me = Calls.login("阿木");
        Robolectric.buildActivity(MainActivity.class).setup();
        LocalBackend.waitFor(() -> {
            // Each poll advances the looper clock by 100 ms, so the home screen's delayed tasks
            // run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(BindMobileActivity.class.getName(), asked.getComponent().getClassName());

        final BindMobileActivity bind = Robolectric.buildActivity(BindMobileActivity.class, asked).setup().get();
        TextView mobile = (TextView) bind.findViewById(R.id.et_mobile_num_bind_mobile);
        TextView code = (TextView) bind.findViewById(R.id.et_sms_code_bind_mobile);
        mobile.setText(MOBILE);
        bind.findViewById(R.id.tv_get_code_bind_mobile).performClick();
        LocalBackend.waitFor(() -> "发送验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // Picks a code that cannot match: an issued 0000 gives 1111, and any other issued code
        // gives 0000.
        code.setText("0000".equals(AccountApi.code(MOBILE)) ? "1111" : "0000");
        bind.findViewById(R.id.tv_sure_bind_mobile).performClick();
        LocalBackend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code leaves the screen open for another try.
        assertFalse(bind.isFinishing());

        code.setText(AccountApi.code(MOBILE));
        bind.findViewById(R.id.tv_sure_bind_mobile).performClick();
        // Finishing marks the successful bind, and the toast is checked only after that.
        LocalBackend.waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // The bound number is checked on the backend's user record, read under the Backend.class
        // lock.
        synchronized (Backend.class) {
            assertEquals(MOBILE, Backend.user(me).get("phone"));
        }
    }
}
