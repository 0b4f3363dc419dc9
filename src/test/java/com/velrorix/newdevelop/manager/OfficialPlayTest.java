/*
 * Seeds an official story through the admin endpoint of LocalBackend before each test, keeping its
 * story id, the group id of each of its two scenes, and its single role id. The UI tests follow a
 * deep link through role selection and naming to the chat page, moving from screen to screen with
 * `next`, which builds each started intent into a real activity. `permission`, `chatGate` and
 * `exitable` then query the backend directly to check what the UI left on the server. A further
 * test drives the confirm and quit endpoints to show the daily limit on leaving a scene.
 */
package com.velrorix.newdevelop.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.im.entity.EnResultBase;
import com.im.entity.EnResultOfficialPermission;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.imservice.event.AuthEvent;
import com.velrorix.newdevelop.JsonBean.EnterOfficialPermissionJsonBean;
import com.velrorix.newdevelop.activity.AuthPlayChatActivity;
import com.velrorix.newdevelop.activity.SceneEnterPlayInfoActivity;
import com.velrorix.newdevelop.activity.SceneMyRoleInfoActivity;
import com.velrorix.newdevelop.activity.SceneRoleNameEditActivity;
import com.velrorix.newdevelop.activity.SceneSelectRoleActivity;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.LinkActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Official stories: the play from the link to the chat page and the renaming of the role; leaving a scene. */
@RunWith(RobolectricTestRunner.class)
public class OfficialPlayTest {
    private String storyId;
    private String[] groups;
    private String roleId;

    @Before
    public void seed() throws Exception {
        LocalBackend.start();
        Calls.login("管理员");
        // The story JSON is parsed leniently (unquoted keys, single quotes); the two scenes share
        // a scene name but have different group names, so two groups come back.
        JSONObject reply = new JSONObject(Calls.put("http://app.example/admin/official", JsonParser.parseString(
                "{title:'江湖',desc:'刀光剑影',roles:[{rolecareer:'剑客',gender:'男',roledesc:'快剑',"
                        + "plots:['为父报仇']}],scenes:[{scenename:'客栈',groupname:'一号客栈'},"
                        + "{scenename:'客栈',groupname:'二号客栈'}],plot:{plottile:'开篇',plotcontent:'风起'}}"),
                String.class));
        storyId = reply.getString("storyid");
        // The reply's groupids array is read into a String[] in scene order, so groups[0] is the
        // first inn's group.
        groups = new Gson().fromJson(reply.getJSONArray("groupids").toString(), String[].class);
        roleId = reply.getJSONArray("roleids").getString(0);
    }

    @Test
    public void aPlayerPicksARoleEntersTheSceneAndRenamesIt() throws Exception {
        SceneEnterPlayInfoActivity info = roleOfTheLinkedStoryPicked();
        TextView plot = (TextView) info.findViewById(R.id.tv_scene_enter_play_intro);
        // The intro shows the seeded role's plot once the page's request has answered.
        LocalBackend.waitFor(() -> plot.getText().toString().equals("为父报仇"));
        TextView name = (TextView) info.findViewById(R.id.et_name_scene_role_info);
        // An empty name must be refused with a toast and must not make the player a member of the
        // group.
        name.setText("");
        info.findViewById(R.id.rl_scene_enter_play).performClick();
        LocalBackend.waitFor(() -> "姓名不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(permission(groups[0]).beMember());
        name.setText("云中客");
        info.findViewById(R.id.rl_scene_enter_play).performClick();

        // The accepted name leads to the chat page of the first group, titled with that group's
        // name.
        AuthPlayChatActivity chat = next(AuthPlayChatActivity.class);
        assertEquals("一号客栈", ((TextView) chat.findViewById(R.id.tv_title_auth_play_chat)).getText().toString());
        assertEquals("云中客", permission(groups[0]).getRoleInfo().getRolename());
        // The gate the chat entry points ask must now report that entry is allowed, as "1".
        assertEquals("1", chatGate(groups[0]).getIscanenter());
        chat.findViewById(R.id.iv_more_auth_play_chat).performClick();
        // The more button opens a popup; its own-role item leads to the role info page and from
        // there to the rename page.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_my_auth_play_pop).performClick();
        next(SceneMyRoleInfoActivity.class).findViewById(R.id.rl_scene_name_my_role_info).performClick();
        SceneRoleNameEditActivity edit = next(SceneRoleNameEditActivity.class);
        ((TextView) edit.findViewById(R.id.et_scene_edit_role_name)).setText("风中客");
        edit.findViewById(R.id.tv_save_edit_scene_role_name).performClick();
        // The edit page finishes once the save is answered, and only after that is the new name
        // read back from the server.
        LocalBackend.waitFor(edit::isFinishing);
        assertEquals("风中客", permission(groups[0]).getRoleInfo().getRolename());
    }

    @Test
    public void theEnterButtonWorksAgainAfterTheServerRefusesTheName() throws Exception {
        SceneEnterPlayInfoActivity info = roleOfTheLinkedStoryPicked();
        ((TextView) info.findViewById(R.id.et_name_scene_role_info)).setText("  ");
        info.findViewById(R.id.rl_scene_enter_play).performClick();
        LocalBackend.waitFor(() -> "姓名不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the enter button must take clicks again.
        assertTrue(info.findViewById(R.id.rl_scene_enter_play).isClickable());
    }

    @Test
    public void aSceneCanBeLeftTwiceADay() throws Exception {
        Calls.login("过客");
        HashMap<String, String> role = new HashMap<>();
        role.put("storyid", storyId);
        role.put("groupid", groups[0]);
        role.put("roleid", roleId);
        role.put("rolename", "过客");
        role.put("join", "1");
        String quit = "http://app.example/api/v3/official/quit?officialId=" + storyId + "&groupId=" + groups[0];
        // Two passes, with left going 1 then 0: each pass joins the scene, sees that count of
        // quits remaining, quits, and is no longer a member.
        for (int left = 1; left >= 0; left--) {
            Calls.put("http://star.service.example/api/v3/official/confirmRole", role, EnResultBase.class);
            assertEquals(left, exitable());
            assertTrue(Calls.get(quit, EnResultBase.class).isResultOk());
            assertFalse(permission(groups[0]).beMember());
        }
        Calls.put("http://star.service.example/api/v3/official/confirmRole", role, EnResultBase.class);
        // On the third join the count is -1, the quit is refused, and the player stays a member.
        assertEquals(-1, exitable());
        assertFalse(Calls.get(quit, EnResultBase.class).isResultOk());
        assertTrue(permission(groups[0]).beMember());
    }

    /** A story page's loading mark, shown from TYPE_LOADIND to TYPE_END. */
    public static class Loading {
        final List<AuthEvent.Event> heard = new ArrayList<>();

        public void onEventMainThread(AuthEvent event) {
            heard.add(event.eventType);
        }
    }

    @Test
    public void theLoadingEndsWhenTheStoryHasNoScene() throws Exception {
        Loading page = new Loading();
        EventBus.getDefault().register(page);
        // The id is the seeded one with a digit appended, which the backend answers as a story
        // that does not exist, per the toast waited for.
        YXAuthPlayManager.instance().enterAuthPlay(RuntimeEnvironment.getApplication(), storyId + "0", "江湖");
        LocalBackend.waitFor(() -> "官方剧不存在".equals(ShadowToast.getTextOfLatestToast()));
        LocalBackend.waitFor(() -> page.heard.contains(AuthEvent.Event.TYPE_END));
        EventBus.getDefault().unregister(page);
        // Loading must have been the first event, so the page showed its mark before ending it.
        assertEquals(AuthEvent.Event.TYPE_LOADIND, page.heard.get(0));
        // the next test's entry comes as a later tap, not as a double tap of this one
        Thread.sleep(1000);
    }

    /** 小白 follows the story's link and picks its role; returns the page where the role's name is entered. */
    private SceneEnterPlayInfoActivity roleOfTheLinkedStoryPicked() throws Exception {
        // logged in as the app is after its login (its local store open)
        DBInterface.instance().initDbHelp(RuntimeEnvironment.getApplication(), Integer.valueOf(Calls.login("小白")));
        Robolectric.buildActivity(LinkActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("yuxi://officialStory/" + storyId))).setup();
        SceneSelectRoleActivity select = next(SceneSelectRoleActivity.class);
        GridView roles = (GridView) select.findViewById(R.id.gv_scene_select_role);
        // The grid holds one item once the seeded story's single role has loaded.
        LocalBackend.waitFor(() -> roles.getAdapter().getCount() == 1);
        // A fresh item view is made for position 0 so its role image can be clicked without laying
        // out the grid.
        roles.getAdapter().getView(0, null, roles).findViewById(R.id.iv_select_role_1).performClick();
        return next(SceneEnterPlayInfoActivity.class);
    }

    /** The next activity the app started, started as Android would. */
    private static <T extends Activity> T next(Class<T> type) throws Exception {
        // Polls the next started intent, which consumes it; compareAndSet keeps a null result
        // unset so polling goes on, and it stores the first intent that appears.
        AtomicReference<Intent> started = new AtomicReference<>();
        LocalBackend.waitFor(() -> started.compareAndSet(null,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) && started.get() != null);
        assertEquals(type.getName(), started.get().getComponent().getClassName());
        // The activity is built from the intent the app started, so it gets the same extras.
        return Robolectric.buildActivity(type, started.get()).setup().get();
    }

    /**
     * Asks the v3 permission endpoint for the given group; tests read membership and the role's
     * name from it.
     */
    private EnResultOfficialPermission permission(String group) throws Exception {
        return Calls.get("http://app.example/api/v3/official/getEnterOfficialStoryPermission?officialId=" + storyId
                + "&groupId=" + group, EnResultOfficialPermission.class);
    }

    /** The RPC gate that the guide view and the banner ask before opening the chat page. */
    private EnterOfficialPermissionJsonBean chatGate(String group) throws Exception {
        // Posts storyid and groupid as form fields to the RPC port and parses the reply with Gson.
        return new Gson().fromJson(Calls.post("http://api.app.example:10001/getEnterOfficialStoryPermission",
                "storyid", storyId, "groupid", group), EnterOfficialPermissionJsonBean.class);
    }

    /**
     * Reads the integer result of the v2 quit endpoint, which is the number of quits left today:
     * 1, then 0, then -1 in the leave test.
     */
    private int exitable() throws Exception {
        return new JSONObject(Calls.get("http://app.example/api/v2/official/" + storyId + "/quit", String.class))
                .getInt("result");
    }
}
