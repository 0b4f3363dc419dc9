/*
 * Exercises another user's home page against LocalBackend: asking to be friends, asking to become
 * a pupil, and opening the report screen. It then checks on the server side that both requests
 * reached the target's notices. After the target accepts the master request, a second master
 * request from the same user is refused with a toast, and the button keeps its label. Users are
 * switched with Calls.login: the one-argument form creates a new user, and the two-argument form
 * returns to an existing one.
 */
package com.velrorix.ui.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.other.ReportActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherHomeActivityTest {

    @Test
    public void askAUserToBeFriendsAndMasterReportHimAndAskNoSecondMaster() throws Exception {
        LocalBackend.start();
        SystemConfigSp.instance().init(RuntimeEnvironment.getApplication()); // as the login screen does
        String zhou = login("老周");
        String hong = login("小红");
        // The last login is the active one, so the pages below are viewed by this user.
        String me = login("小鹿");

        final OtherHomeActivity page = open(zhou);
        page.findViewById(R.id.tv_home_add_friend).performClick();
        // The friend request is confirmed in a platform AlertDialog, which ShadowAlertDialog
        // finds; the master request goes through confirm() instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.waitFor(() -> "好友申请已发送".equals(ShadowToast.getTextOfLatestToast()));
        page.findViewById(R.id.tv_home_master).performClick();
        confirm();
        // The button's label changes only after the server accepts the request, hence the wait.
        LocalBackend.waitFor(() -> "拜师中".equals(((TextView) page.findViewById(R.id.tv_home_master)).getText().toString()));
        page.findViewById(R.id.tv_more).performClick();
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(zhou, report.getStringExtra("PERSON_ID"));

        // 老周 agrees to be the master: a second master is refused
        Calls.login(zhou, "老周");
        // The test expects the master request, sent last, at index 0 and the friend request at
        // index 1.
        JSONArray notices = new JSONArray(Calls.get("http://star.app.example/api/v3/notify/list", String.class));
        assertEquals("master", notices.getJSONObject(0).getString("type"));
        assertEquals("friend", notices.getJSONObject(1).getString("type"));
        // The master notice is reviewed as its recipient; the test's own comment treats this call
        // as agreeing.
        Calls.get("http://api.example/api/v3/user/master/review?operate=4&id=" + notices.getJSONObject(0).getString("id"),
                String.class);
        Calls.login(me, "小鹿");
        OtherHomeActivity other = open(hong);
        other.findViewById(R.id.tv_home_master).performClick();
        confirm();
        LocalBackend.waitFor(() -> "你已经有师父了".equals(ShadowToast.getTextOfLatestToast()));
        // The refused request leaves the label as it was before any request was made.
        assertEquals("拜他为师", ((TextView) other.findViewById(R.id.tv_home_master)).getText());
    }

    @Test
    public void aProfileThatCannotBeLoadedSaysSo() throws Exception {
        LocalBackend.start();
        SystemConfigSp.instance().init(RuntimeEnvironment.getApplication());
        login("小鹿");
        // an id no user has: the server answers "用户不存在"
        Robolectric.buildActivity(OtherHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherHomeActivity.class).putExtra("PERSON_ID", "99999"))
                .setup();
        // Only the presence of some toast is required here; its text is not checked, unlike in
        // UserHomePageActivityTest.
        LocalBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** 确定 on the master request's explanation (a support-library dialog). */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static OtherHomeActivity open(String uid) throws Exception {
        final OtherHomeActivity page = Robolectric.buildActivity(OtherHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OtherHomeActivity.class).putExtra("PERSON_ID", uid))
                .setup().get();
        // The add-friend button becomes visible only once the profile has loaded, so its
        // visibility marks the page as ready.
        LocalBackend.waitFor(() -> page.findViewById(R.id.tv_home_add_friend).getVisibility() == View.VISIBLE);
        return page;
    }

    private static String login(String nick) {
        String id = Calls.login(nick);
        // Every user created here gets an empty avatar and intro and a sex of "0" on the backend
        // before any page reads the profile.
        Backend.put(Backend.user(id), "avatar", "", "sex", "0", "intro", "");
        return id;
    }
}
