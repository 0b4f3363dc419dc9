/*
 * Checks that one user can report another only once. Two backend users are made, and the second is
 * set as the logged-in user and put in the HTTP client's uid header. report() opens ReportActivity
 * for the first user, ticks the ad reason and submits. The first report must finish with a success
 * toast; the second must leave the screen open with no toast at all.
 */
package com.velrorix.ui.activity.other;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.im.basemng.LoginManager;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aUserIsReportedOnceByEachUser() throws Exception {
        LocalBackend.start();
        String other = newUser("捣乱的");
        String me = newUser("路人");
        LoginManager.getInstance().setData(app, me, "路人", "", "", "");
        OkHttpClientManager.getInstance().addHeaderUid(me);

        Intent intent = new Intent(app, ReportActivity.class).putExtra("REPORT_TYPE", "PERSON_ID")
                .putExtra("PERSON_ID", other);
        ReportActivity first = report(intent);
        LocalBackend.waitFor(first::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // Clears the first toast, so the null check below is about the second report only.
        ShadowToast.reset();
        final long sent = System.currentTimeMillis();
        ReportActivity again = report(intent);
        // the reply has come once a request ended after the click and the server has been idle a while
        LocalBackend.waitFor(() -> Backend.idleMillis() > 200
                && System.currentTimeMillis() - Backend.idleMillis() >= sent);
        assertFalse(again.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Submits right after building, without waiting; the caller waits on the backend.
     */
    private static ReportActivity report(Intent intent) {
        ReportActivity act = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        ((CheckBox) act.findViewById(R.id.cb_ad)).setChecked(true);
        act.findViewById(R.id.right_txt).performClick();
        return act;
    }

    private static String newUser(String nick) {
        // Creates the user under the backend lock and returns its generated id.
        synchronized (Backend.class) {
            Map<String, Object> u = Backend.newUser();
            u.put("nick", nick);
            return (String) u.get("id");
        }
    }
}
