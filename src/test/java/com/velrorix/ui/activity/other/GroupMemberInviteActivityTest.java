/*
 * Robolectric tests that drive the family-member invite screen against a local backend. In each
 * test two users log in and become friends, so the invite list holds exactly one row. The friend
 * logs in first and "me" second, and the calls that follow act for "me". The first test reaches
 * the screen from the family details grid, checking each intent on the way, then logs in as the
 * friend to read the notice the invite left. The second test opens the screen directly with a
 * group id the server refuses.
 */
package com.velrorix.ui.activity.other;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupMemberInviteActivityTest {

    @Test
    public void theOwnerInvitesAFriendFromTheFamilysMemberGrid() throws Exception {
        LocalBackend.start();
        String friend = login("小红");
        String me = login("小鹿");
        Calls.befriend(me, "小鹿", friend, "小红");
        HashMap<String, String> params = new HashMap<>();
        params.put("name", "星火家族");
        // The create call returns the new family as JSON, and only its id is kept. The family is
        // made while "me" is the logged-in user.
        String family = new JSONObject(Calls.put("http://star.example/api/v3/family/create", params, String.class))
                .getString("id");

        FamilyDetailsActivity details = Robolectric.buildActivity(FamilyDetailsActivity.class,
                new Intent().putExtra("SESSION_KEY", "2_" + family)).setup().get();
        final GridView grid = (GridView) details.findViewById(R.id.gv_family_details_members);
        // me, then the owner's invite and remove buttons
        LocalBackend.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Tapping the family name must start the rename screen and pass the family id under
        // "groupid".
        details.findViewById(R.id.tv_family_details_name).performClick();
        Intent rename = shadowOf(details).getNextStartedActivity();
        assertEquals(FamilyNameSettingActivity.class.getName(), rename.getComponent().getClassName());
        assertEquals(family, rename.getStringExtra("groupid"));
        // Position 1 is the invite button, right after the single member at 0. Its intent carries
        // the current member list, so members can be left out of the friend list.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.groupUserAvatar).performClick();
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(Collections.singletonList(me), open.getStringArrayListExtra("members"));

        // The captured intent is reused as-is, so the invite screen gets exactly the extras the
        // details screen built.
        GroupMemberInviteActivity invite = Robolectric.buildActivity(GroupMemberInviteActivity.class, open).setup().get();
        final ListView friends = (ListView) invite.findViewById(R.id.memberslist);
        LocalBackend.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        // Confirming with nothing selected only shows a prompt; the screen keeps running.
        invite.findViewById(R.id.right_txt).performClick();
        assertEquals("请选择添加成员", ShadowToast.getTextOfLatestToast());
        friends.getAdapter().getView(0, null, friends).performClick();
        invite.findViewById(R.id.right_txt).performClick();
        // The screen finishing is the sign that the server accepted the invite.
        LocalBackend.waitFor(invite::isFinishing);

        // The session switches to the friend so the notification list is the friend's own; the
        // newest notice is expected at index 0.
        Calls.login(friend, "小红");
        JSONObject notice = new JSONArray(Calls.get("http://star.app.example/api/v3/notify/list", String.class))
                .getJSONObject(0);
        assertEquals("family_invite", notice.getString("type"));
        assertEquals("星火家族", notice.getString("familyName"));
    }

    @Test
    public void anInviteTheServerRefusesShowsItsReasonAndKeepsTheScreen() throws Exception {
        LocalBackend.start();
        String friend = login("小红");
        String me = login("小鹿");
        Calls.befriend(me, "小鹿", friend, "小红");
        // a family that is no more: the server refuses the invite
        Intent open = new Intent().putExtra("groupid", "1")
                .putStringArrayListExtra("members", new ArrayList<>(Collections.singletonList(me)));

        GroupMemberInviteActivity invite = Robolectric.buildActivity(GroupMemberInviteActivity.class, open).setup().get();
        final ListView friends = (ListView) invite.findViewById(R.id.memberslist);
        LocalBackend.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        friends.getAdapter().getView(0, null, friends).performClick();
        invite.findViewById(R.id.right_txt).performClick();
        // The refusal comes back asynchronously, so the test waits on the toast text, then checks
        // the screen was not closed.
        LocalBackend.waitFor(() -> "家族不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(invite.isFinishing());
    }

    /**
     * Logs in a new user by nickname and clears the avatar on its backend record before returning
     * its id.
     */
    private static String login(String nick) {
        String id = Calls.login(nick);
        Backend.user(id).put("avatar", "");
        return id;
    }
}
