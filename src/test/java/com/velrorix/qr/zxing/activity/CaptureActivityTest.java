/*
 * Covers two ways into a web login. The first test feeds CaptureActivity synthetic NV21 preview
 * frames, one blank and one carrying a drawn QR code, and expects only the coded frame to start
 * WebLoginActivity with the URL and to finish the scanner. The second seeds a user on the backend
 * and stores the web-login credentials the mobile login keeps. It then delivers a push carrying a
 * qrlogin URL through PushReceiver, confirms it in the started screen and checks that the token is
 * spent. Finally it declines a second token.
 */
package com.velrorix.qr.zxing.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.im.Security;
import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.other.WebLoginActivity;
import com.velrorix.ui.broadcast.PushReceiver;
import com.velrorix.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** A preview frame (NV21) of the camera's size with the QR code of text drawn in its luminance. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // NV21 holds a full-size luminance plane followed by half-size interleaved chroma, hence
        // width * height * 3 / 2 bytes; for 640x480 that is 460800.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // 0xff everywhere makes the whole luminance plane white, so only the drawn modules are
        // dark.
        java.util.Arrays.fill(data, (byte) 0xff);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Modules go into the luminance plane offset by 100 across and 60 down;
                        // module (0,0) of a 640-wide frame lands at 60 * 640 + 100 = 38500. The
                        // 300x300 code fits whole only if the preview is at least 400 wide and 360
                        // high.
                        data[(y + 60) * size.width + x + 100] = 0;
                    }
                }
            }
        }
        return data;
    }

    @Test
    public void aWebLoginCodeGoesToTheWebLoginScreen() throws Exception {
        // Granted before the activity is set up so it can use the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Camera camera = Camera.open();
        // The frame is sized from the camera's own preview size so it matches what the scanner
        // decodes.
        Camera.Size size = camera.getParameters().getPreviewSize();

        activity.onPreviewFrame(frame(size, null), camera);
        // A frame with no code must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        String url = "http://web.app.example/qrlogin?token=a1b2c3";
        activity.onPreviewFrame(frame(size, url), camera);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("URL"));
        assertTrue(activity.isFinishing());
    }

    /** The web page's login, pushed to the phone (or scanned), confirmed with the account logged in there. */
    @Test
    public void aPushedWebLoginIsConfirmedOrDeclined() throws Exception {
        LocalBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        // The password is encrypted the same way the backend record and the stored web-login value
        // expect.
        String pwd = new String(Security.getInstance().EncryptPass("secret"));
        synchronized (Backend.class) {
            Backend.put(Backend.newUser(), "rid", "mb:13900000061", "password", pwd, "nick", "小明");
        }
        // what the mobile login keeps for web logins
        SharedPreferenceUtils.saveStringData(app, "LOGIN_USER_FOR_WEB", "mb:13900000061");
        SharedPreferenceUtils.saveStringData(app, "LOGIN_PWD_FOR_WEB", pwd);

        String url = "http://web.app.example/api/v3/user/qrlogin?token=t1";
        // Push action 10001 with a JSON payload of type s and action qrlogin carries the URL the
        // phone is to confirm.
        Intent push = new Intent("com.igexin.sdk.action.push").putExtra("action", 10001).putExtra("payload",
                ("{\"t\":\"s\",\"a\":\"qrlogin\",\"url\":\"" + url + "\"}").getBytes("UTF-8"));
        new PushReceiver().onReceive(app, push);
        Intent next = shadowOf(app).getNextStartedActivity();
        // The confirm screen is built from the intent the receiver started, so it gets that URL.
        final WebLoginActivity confirm = Robolectric.buildActivity(WebLoginActivity.class, next).setup().get();
        confirm.findViewById(R.id.tvLogin).performClick();
        LocalBackend.waitFor(confirm::isFinishing);
        assertEquals("PC端登陆成功!", ShadowToast.getTextOfLatestToast());
        // the token is used up
        assertEquals("二维码已失效", new JSONObject(Calls.post(url, "auth", "x", "timestamp", "1")).getString("err"));

        // A copy of the same intent with token t2 gives a fresh login to decline.
        WebLoginActivity decline = Robolectric.buildActivity(WebLoginActivity.class,
                new Intent(next).putExtra("URL", url.replace("t1", "t2"))).setup().get();
        decline.findViewById(R.id.tvCancel).performClick();
        // Cancel finishes the screen at once, while the toast comes only after the server answers.
        assertTrue(decline.isFinishing());
        LocalBackend.waitFor(() -> "取消登陆成功!!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
