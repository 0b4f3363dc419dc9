/*
 * Tests applying for a story role and the author's review of that application, against the local
 * backend. The @Before step creates the author's story with one role, 侍卫, for two players.
 * applyFor opens the apply screen as the current user, ticks that role and submits. The first test
 * follows an application through the author's admin list to the chat's role lookup, switching
 * users with Calls.login. The second shows that a pending application blocks a new one.
 */
package com.velrorix.ui.activity.story;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StoryApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyRoleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in story() and reused so the first test can log the author back in under the same id.
     */
    private String owner;
    private String storyId;

    /** The author's story with the main role 侍卫, added as MainPersonAddActivity adds it. */
    @Before
    public void story() throws Exception {
        LocalBackend.start();
        owner = Calls.login("作者");
        storyId = StoryApi.newStory(owner, "宫廷夜宴", "一场夜宴", "古风");
        // num 2 is what the role list later shows as ×2 after the title.
        Calls.post("http://api.app.example:10001/CreateStoryRole", "uid", owner, "storyid", storyId, "title", "侍卫",
                "intro", "守门", "num", "2", "token", "1");
    }

    /** ApplyRoleActivity as the chat opens it, with the role ticked and the name typed, sent. */
    private ApplyRoleActivity applyFor(String name) throws Exception {
        Intent intent = new Intent(app, ApplyRoleActivity.class);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("CREATOR_ID", false);
        ApplyRoleActivity apply = Robolectric.buildActivity(ApplyRoleActivity.class, intent).setup().get();
        final ListView roles = (ListView) apply.findViewById(R.id.lv_apply_role);
        // The role list loads asynchronously, and exactly one row is expected because story() adds
        // one role.
        LocalBackend.waitFor(() -> roles.getAdapter().getCount() == 1);
        assertEquals("侍卫 ×2", text(roles.getAdapter().getView(0, null, roles), R.id.tv_role_title));
        // Ticking row 0 selects 侍卫. The name may be empty, as the second test sends it.
        shadowOf(roles).performItemClick(0);
        ((EditText) apply.findViewById(R.id.et_apply_role_name)).setText(name);
        apply.findViewById(R.id.right_txt).performClick();
        return apply;
    }

    @Test
    public void theAuthorAgreesAndThePlayerPlaysTheRole() throws Exception {
        String player = Calls.login("玩家");
        ApplyRoleActivity apply = applyFor("小李子");
        // A sent application finishes the screen, so the toast and result code are read only after
        // that.
        LocalBackend.waitFor(apply::isFinishing);
        assertEquals("申请已发送", ShadowToast.getTextOfLatestToast());
        // RESULT_OK is the result the opener receives for a sent application.
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());

        // The two-argument login reuses the author's existing id rather than creating a new user.
        Calls.login(owner, "作者");
        // as the story's outline editor opens it
        Activity edit = Robolectric.buildActivity(Activity.class).setup().get();
        ApplyRoleAdminActivity.openSelf(edit, storyId, "");
        ApplyRoleAdminActivity admin = Robolectric.buildActivity(ApplyRoleAdminActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) admin.findViewById(R.id.lv_apply_admin);
        LocalBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("玩家", text(item, R.id.tv_apply_name));
        assertEquals("申请角色：侍卫", text(item, R.id.tv_apply_role));
        item.findViewById(R.id.tv_apply_agree).performClick();
        LocalBackend.waitFor(() -> "已同意".equals(ShadowToast.getTextOfLatestToast()));
        // Rebuilding row 0 from the adapter shows 已同意, so the agree click changed the list's data,
        // not only the toast.
        assertEquals("已同意", text(list.getAdapter().getView(0, null, list), R.id.tv_apply_status));

        // the group chat's role lookup now gives the player the role, under his name
        Calls.login(player, "玩家");
        // Logged in again as the player, the lookup returns exist 1 with the role 侍卫 as type and
        // the applied name 小李子 as title.
        JSONObject role = new JSONObject(Calls.get("http://api.example/api/v3/drama/role/get?dramaid=" + storyId,
                String.class));
        assertEquals(1, role.getInt("exist"));
        assertEquals("小李子", role.getJSONObject("role").getString("title"));
        assertEquals("侍卫", role.getJSONObject("role").getString("type"));
    }

    @Test
    public void aSecondApplicationWaitsForTheFirst() throws Exception {
        Calls.login("玩家");
        ApplyRoleActivity first = applyFor("");
        // The first application must have finished and be pending before the second is sent.
        LocalBackend.waitFor(first::isFinishing);
        ApplyRoleActivity again = applyFor("");
        LocalBackend.waitFor(() -> "你的申请正在审核中".equals(ShadowToast.getTextOfLatestToast()));
        // A refused application leaves the screen open.
        assertFalse(again.isFinishing());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
