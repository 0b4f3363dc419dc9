/*
 * Builds a drama group before each test. The author creates a story and a role, the player applies
 * for the role, and the author approves the first application. The author's group chat for the
 * story is then opened, and setup waits until its fragments load. The tests go from the chat's
 * menu to the group's info page, and on to invitations, member mentions and role cards. Each
 * screen is built from the intent the previous one started, and server-side effects are checked
 * through the REST endpoints the app uses.
 */
package com.velrorix.ui.activity.newchat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.im.entity.YxConversation;
import com.im.utils.ActLauncher;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.add.PersonCardActivity;
import com.velrorix.ui.activity.other.InvitedGroupMembersActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StoryApi;
import io.rong.imlib.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drama group's pages as the author reaches them from the group chat's menu. */
@RunWith(RobolectricTestRunner.class)
public class DramaGroupActTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These fields hold the backend ids of the two users and the story. group() fills them, and
     * the tests use them to switch logins and build intents.
     */
    private String owner;
    private String player;
    private String story;
    private GroupChatActivity chat;

    /** The author's story with the role 郡主, which 玩家 plays, and the author's group chat open. */
    @Before
    public void group() throws Exception {
        LocalBackend.start();
        // The player is created first and the author last, so after these two calls the author is
        // the active user who creates the story.
        player = Calls.login("玩家");
        owner = Calls.login("作者");
        story = StoryApi.newStory(owner, "长安夜雨", "上元夜", "古风");
        // The role is made through a form POST whose arguments are name and value pairs, and its
        // id is read from "roleid" in the reply.
        String role = new JSONObject(Calls.post("http://api.app.example:10001/CreateStoryRole", "uid", owner,
                "storyid", story, "title", "郡主", "intro", "", "num", "1", "token", "1")).getString("roleid");
        // The two-argument login returns to an existing user by id; here the player applies for
        // the role.
        Calls.login(player, "玩家");
        Calls.put("http://api.app.example/api/v3/drama/role/apply", map("dramaId", story, "roleId", role,
                "roleName", "小郡主"), String.class);
        Calls.login(owner, "作者");
        // The author lists the applications for the story's roles and takes the first one, which
        // is the player's because only one application was made.
        JSONObject apply = new JSONObject(Calls.post("http://api.app.example:10001/GetMyStoryRoleApplications_v2",
                "uid", owner)).getJSONArray("list").getJSONObject(0);
        Calls.put("http://api.app.example/api/v3/drama/role/review", map("applyid", apply.getString("id"),
                "approved", "1"), String.class);
        // The owner's id must be numeric to open the database, which is opened as the owner
        // because the chat is shown to the author.
        DBInterface.instance().initDbHelp(app, Integer.valueOf(owner));
        // The story id is passed both as the group conversation's target and as the two following
        // arguments.
        ActLauncher.openGroupNewActivity(app, YxConversation.obtain(Conversation.ConversationType.GROUP, story,
                "长安夜雨"), story, story, false);
        chat = Robolectric.buildActivity(GroupChatActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Each check first advances the main looper by 200 ms so that delayed posts run; the chat
        // counts as ready once its fragment manager holds any fragment.
        LocalBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !chat.getSupportFragmentManager().getFragments().isEmpty();
        });
    }

    private static java.util.HashMap<String, String> map(String... kv) {
        java.util.HashMap<String, String> m = new java.util.HashMap<>();
        // Keys and values alternate; an odd number of arguments throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The screen from started last (past the system's permission prompts). */
    private <T extends Activity> T next(Activity from, Class<T> screen) {
        // Idling first runs any starts that were posted rather than made at once.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Intents without a component are skipped. If the queue runs out before a match,
        // getNextStartedActivity returns null and this loop throws NullPointerException.
        while (intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private DramaGroupAct info() throws Exception {
        // The right icon opens the menu popup, found as the application's latest popup window, and
        // its drama item starts the info page.
        chat.findViewById(R.id.iv_fragment_right).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_drama_play).performClick();
        DramaGroupAct info = next(chat, DramaGroupAct.class);
        // The member-count text is the sign that the group's data has arrived.
        LocalBackend.waitFor(() -> "1人".equals(text(info, R.id.tv_group_num)));
        return info;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theAuthorInvitesAFriend() throws Exception {
        String friend = Calls.login("老友");
        // A new user asks the author for friendship, and the author accepts through the first
        // notice, which leaves the author exactly one friend to invite.
        Calls.put("http://star.app.example/api/v3/user/friend/add", map("uid", owner, "content", ""), String.class);
        Calls.login(owner, "作者");
        String notice = new JSONArray(Calls.get("http://star.app.example/api/v3/notify/list", String.class))
                .getJSONObject(0).getString("id");
        Calls.get("http://star.app.example/api/v3/user/friend/review?id=" + notice + "&operate=4", String.class);

        DramaGroupAct info = info();
        assertEquals("长安夜雨", text(info, R.id.base_activity_title));
        assertEquals("1人", text(info, R.id.tv_part_num));
        // the grid's last slot invites
        ViewGroup grid = (ViewGroup) info.findViewById(R.id.gv_drama_member);
        // The last child of the member grid is the invite slot, not a member.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.groupUserAvatar).performClick();
        InvitedGroupMembersActivity invite = next(info, InvitedGroupMembersActivity.class);
        invite.findViewById(R.id.topRightAdd).performClick();
        // Adding with nothing selected is refused with a toast, and the screen stays open.
        assertEquals("请选择添加成员", ShadowToast.getTextOfLatestToast());
        ListView friends = (ListView) invite.findViewById(R.id.memberslist);
        // The adapter may not exist until the friends reply arrives, so it is checked for null
        // before its count is read.
        LocalBackend.waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        invite.findViewById(R.id.tv_select_all).performClick();
        invite.findViewById(R.id.topRightAdd).performClick();
        LocalBackend.waitFor(invite::isFinishing);
        assertEquals("邀请发送成功", ShadowToast.getTextOfLatestToast());

        // Logging in as the invited friend and reading that user's newest notice shows that the
        // invitation names the story.
        Calls.login(friend, "老友");
        JSONObject got = new JSONArray(Calls.get("http://star.app.example/api/v3/notify/list", String.class))
                .getJSONObject(0);
        assertEquals("长安夜雨", got.getString("dramaName"));
    }

    @Test
    public void membersMentionsAndRoleCards() throws Exception {
        // @ on the chat page (a second after it opened, as MemberAtManager waits) picks a member, whose name goes
        // into the input
        Thread.sleep(1100);
        // Fragment 1 is the chat page that holds the input box.
        View page = chat.getSupportFragmentManager().getFragments().get(1).getView();
        EditText input = (EditText) page.findViewById(R.id.et_yx_text);
        input.setText("@");
        // Typing "@" alone starts the member picker.
        GroupMemberAct pick = next(chat, GroupMemberAct.class);
        assertEquals("选择成员", text(pick, R.id.base_activity_title));
        ListView members = (ListView) pick.findViewById(R.id.listview_favor_collect_activity);
        // Row 1 is picked, and the wait below expects the player's name, so the order of the rows
        // decides which member gets mentioned.
        members.getAdapter().getView(1, null, members).performClick();
        LocalBackend.waitFor(() -> {
            // Each check advances the main looper by 400 ms so the picked member's name can reach
            // the input.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            return input.getText().toString().equals("@玩家");
        });

        // the members' list opens a member's role card; the card's holder edits his own
        DramaGroupAct info = info();
        info.findViewById(R.id.ll_group_member).performClick();
        GroupMemberAct list = next(info, GroupMemberAct.class);
        ListView rows = (ListView) list.findViewById(R.id.listview_favor_collect_activity);
        // The avatar in row 0 opens that member's role card; the card's first row holds the role
        // title made in group().
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.friendAvatar).performClick();
        PersonCardActivity card = next(list, PersonCardActivity.class);
        LocalBackend.waitFor(() -> card.findViewById(R.id.ll_person_card1_container) != null);
        assertEquals("郡主", ((TextView) ((ViewGroup) card.findViewById(R.id.ll_person_card1_container)).getChildAt(0)
                .findViewById(R.id.et_content_item_person_card)).getText().toString());

        Calls.login(player, "玩家");
        // The card is opened directly with the player's id, the story and its creator while the
        // player is logged in, which makes it the holder's own editable card.
        Intent mine = new Intent(app, PersonCardActivity.class).putExtra("UID", player).putExtra("STORY_ID", story)
                .putExtra("CREATOR_ID", owner);
        PersonCardActivity own = Robolectric.buildActivity(PersonCardActivity.class, mine).setup().get();
        LocalBackend.waitFor(() -> own.findViewById(R.id.ll_person_card1_container) != null);
        own.findViewById(R.id.tv_modify_person_card).performClick();
        ViewGroup rowsOfCard = (ViewGroup) own.findViewById(R.id.ll_person_card1_container);
        // The first click is made before the check; the second, with the card's fields still
        // unfilled, is the one expected to be refused.
        own.findViewById(R.id.tv_modify_person_card).performClick();
        assertEquals("请完善数据", ShadowToast.getTextOfLatestToast());
        // Filling starts at row 1, leaving row 0, which holds the role title, unchanged.
        for (int i = 1; i < rowsOfCard.getChildCount(); i++) {
            ((EditText) rowsOfCard.getChildAt(i).findViewById(R.id.et_content_item_person_card)).setText("温柔");
        }
        own.findViewById(R.id.tv_modify_person_card).performClick();
        LocalBackend.waitFor(own::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The saved card is read back from the server, so this check does not depend on what the
        // screen shows.
        JSONObject saved = new JSONObject(Calls.get("http://star.example/api/v3/drama/role/getRoleInDrama?dramaId="
                + story + "&uid=" + player, String.class));
        assertEquals("温柔", saved.getJSONArray("userroleinfowithkv").getJSONObject(0).getString("value"));
    }
}
