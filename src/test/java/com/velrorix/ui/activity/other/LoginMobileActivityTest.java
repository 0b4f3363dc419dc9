/*
 * Drives the mobile-number login screen against the local backend: setUp makes sure one account
 * for MOBILE exists, with its password stored through Security's EncryptPass, and login() opens
 * the screen, switches to the mobile form and submits it. The tests then wait on the backend's
 * reply and check where the screen goes. A right password leads to MainActivity with the stored
 * uid, and a wrong one to an error toast with no navigation. The third-party button gives a cancel
 * toast, and the agreement link opens a web page.
 */
package com.velrorix.ui.activity.other;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.im.Security;
import com.im.basemng.LoginManager;
import com.velrorix.R;
import com.velrorix.newdevelop.activity.WebViewActivity;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginMobileActivityTest {
    /**
     * Number of the account every test here logs in with; its backend rid is this value prefixed
     * with mb:.
     */
    private static final String MOBILE = "13900000011";
    private String uid;

    @Before
    public void setUp() throws Exception {
        LocalBackend.start();
        // The lookup and the insert happen as one step under the lock on Backend.class. So setUp
        // reuses the account if an earlier test already made it in the same backend, instead of
        // adding a second user with the same rid.
        synchronized (Backend.class) {
            Map<String, Object> u = Backend.userBy("rid", "mb:" + MOBILE);
            if (u == null) {
                u = Backend.newUser();
                u.put("rid", "mb:" + MOBILE);
                u.put("password", new String(Security.getInstance().EncryptPass("secret")));
                u.put("nick", "小明");
            }
            // Kept so the success test can compare it with the uid the login manager stores.
            uid = (String) u.get("id");
        }
    }

    /** Opens the login screen once the server check let it, picks mobile login and sends the form. */
    private LoginMobileActivity login(String pwd) throws Exception {
        final LoginMobileActivity activity = Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
        LocalBackend.waitFor(() -> activity.findViewById(R.id.tv_login_mobile).isEnabled());
        activity.findViewById(R.id.tv_login_mobile).performClick();
        // Runs the queued main-thread work from the click, so the mobile form's fields are in
        // place before they are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_login_mobile)).setText(MOBILE);
        ((EditText) activity.findViewById(R.id.et_login_pwd)).setText(pwd);
        activity.findViewById(R.id.tv_login_submit).performClick();
        return activity;
    }

    @Test
    public void registeredUserLogsInAndReachesMain() throws Exception {
        final LoginMobileActivity activity = login("secret");
        LocalBackend.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uid, LoginManager.getInstance().getLoginUid(activity));
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        // Differs from the stored password only in the case of its first letter.
        LoginMobileActivity activity = login("Secret");
        LocalBackend.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thirdPartyLoginAnswersCancelled() throws Exception {
        final LoginMobileActivity activity = Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
        LocalBackend.waitFor(() -> activity.findViewById(R.id.tv_login_wechat).isEnabled());
        activity.findViewById(R.id.tv_login_wechat).performClick();
        assertEquals("已取消登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void agreementOpensInAWebPage() throws Exception {
        final LoginMobileActivity activity = Robolectric.buildActivity(LoginMobileActivity.class).setup().get();
        activity.findViewById(R.id.tv_login_agreement).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        WebView webView = (WebView) page.findViewById(R.id.web_view);
        assertEquals("http://static.example/UserAgreement.html", shadowOf(webView).getLastLoadedUrl());
    }
}
