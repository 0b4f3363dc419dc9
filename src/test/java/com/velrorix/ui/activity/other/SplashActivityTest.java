/*
 * Checks the start of the app for a user who stayed logged in. The test creates an account, logs
 * in through the backend's register call with register set to 0, saves the result in LoginManager,
 * then replays a start from LoadingActivity through SplashActivity. With the server up, the start
 * must open MainActivity and start IMService with the stored IM token. After the backend is set to
 * maintenance, the same start must open ServerRemainActivity showing the given time.
 */
package com.velrorix.ui.activity.other;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.im.IMService;
import com.im.Security;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultRegister;
import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Staying logged in: the next start goes through the splash, with the stored login, to the home and the IM. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the next activity the application started, checks its class and builds it from that
     * intent, so a wrong start fails here.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** The splash started by a start of the app that is not its first, once it finished. */
    private void startAgain() throws Exception {
        Robolectric.buildActivity(LoadingActivity.class).setup();
        final SplashActivity splash = next(SplashActivity.class);
        LocalBackend.waitFor(() -> {
            // Advances the main looper by 100 ms on each poll, so the splash's delayed steps run
            // while the wait goes on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return splash.isFinishing();
        });
    }

    @Test
    public void aStoredLoginOpensTheHomeAndTheImUnlessTheServerIsInMaintenance() throws Exception {
        LocalBackend.start();
        synchronized (Backend.class) {
            Map<String, Object> u = Backend.newUser();
            Backend.put(u, "rid", "mb:13900000021", "nick", "小明",
                    "password", new String(Security.getInstance().EncryptPass("secret")));
        }
        // logged in on an earlier run, as the login screen keeps it
        HashMap<String, String> form = new HashMap<>();
        form.put("rid", "mb:13900000021");
        form.put("password", new String(Security.getInstance().EncryptPass("secret")));
        form.put("register", "0");
        EnResultRegister login = Calls.put("https://api.example/api/v3/user/register", form, EnResultRegister.class);
        LoginManager.getInstance().setData(app, login.user.id, "小明", "", login.imtoken, login.token);
        LoginManager.getInstance().isFirstLogin();

        startAgain();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Intent im;
        // Skips any other services started before it until the IMService intent is found.
        do {
            im = shadowOf(app).getNextStartedService();
        } while (!IMService.class.getName().equals(im.getComponent().getClassName()));
        assertEquals(login.imtoken, im.getStringExtra("FLAG_IMSERVICE_TOKEN"));
        // Runs the service's create and start command with that intent, after which LoginManager
        // must report the IM as up.
        Robolectric.buildService(IMService.class, im).create().startCommand(0, 1);
        assertTrue(LoginManager.getInstance().checkIMStatus());

        Calls.post("http://api.example/admin/server/status", "status", "maintain", "time", "今晚22:00");
        startAgain();
        ServerRemainActivity notice = next(ServerRemainActivity.class);
        // The screen adds its own prefix to the time sent with the maintenance status.
        assertEquals("预计今晚22:00",
                ((TextView) notice.findViewById(R.id.tv_server_remain_time_ref)).getText().toString());
    }
}
