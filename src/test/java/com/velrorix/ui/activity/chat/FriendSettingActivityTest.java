/*
 * Robolectric test of the friend settings screen against LocalBackend, with two users made friends
 * up front. It edits the friend's remark name through EditRemarkNameActivity and passes the result
 * back by hand. It then checks the new name in the screen and in RemarkNameManager. It also checks
 * that the report button passes the friend's id. Finally it deletes the friend, checks the
 * screen's OK result with the DELETE_FRIEND flag, and checks that the backend friend list is
 * empty.
 */
package com.velrorix.ui.activity.chat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.RemarkNameManager;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.other.ReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendSettingActivityTest {

    @Test
    public void giveAFriendARemarkNameReportAndDeleteHim() throws Exception {
        LocalBackend.start();
        String friend = Calls.login("小红");
        String me = Calls.login("小鹿");
        // User ids are numeric strings. The database helper takes the id as an int and must be
        // ready before the screen reads local data.
        DBInterface.instance().initDbHelp(RuntimeEnvironment.getApplication(), Integer.valueOf(me));
        Calls.befriend(me, "小鹿", friend, "小红");

        FriendSettingActivity act = Robolectric.buildActivity(FriendSettingActivity.class,
                new Intent().putExtra("PERSON_ID", friend)).setup().get();
        act.findViewById(R.id.rel_nickname_more_friendsetting).performClick();
        // The remark editor is started for a result; the recorded request is kept so its Intent
        // can be used to send the reply.
        ShadowActivity.IntentForResult edit = shadowOf(act).getNextStartedActivityForResult();
        EditRemarkNameActivity remark = Robolectric.buildActivity(EditRemarkNameActivity.class, edit.intent).setup().get();
        remark.findViewById(R.id.right_txt).performClick();
        // Saving without a change gives this toast and does not finish.
        assertEquals("请修改昵称", ShadowToast.getTextOfLatestToast());
        ((TextView) remark.findViewById(R.id.et_rule)).setText("红红");
        remark.findViewById(R.id.right_txt).performClick();
        LocalBackend.waitFor(remark::isFinishing);
        // Returns the editor's result code and Intent to the settings screen as onActivityResult
        // would.
        shadowOf(act).receiveResult(edit.intent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("红红", ((TextView) act.findViewById(R.id.tv_nickname_more_friendsetting)).getText());
        // RemarkNameManager now holds the new name for the friend's id.
        assertEquals("红红", RemarkNameManager.getInstance().getNickNameByUserId(friend));

        act.findViewById(R.id.right_txt).performClick();
        Intent report = shadowOf(act).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(friend, report.getStringExtra("PERSON_ID"));

        act.findViewById(R.id.rel_group_more_friendsetting).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.waitFor(act::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(shadowOf(act).getResultIntent().getBooleanExtra("DELETE_FRIEND", false));
        String list = Calls.get("http://api.chat.example/api/v3/user/friend/list", String.class);
        // The first group in the reply, which held the friend, now has no members.
        assertEquals(0, new org.json.JSONObject(list).getJSONArray("friendgroups").getJSONObject(0)
                .getJSONArray("groupmembers").length());
    }
}
