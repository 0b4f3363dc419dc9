/*
 * Robolectric test of friend groups against LocalBackend, run through real REST calls made with
 * ClientManager. The friend sends a request and the user accepts it from the notice list.
 * FriendGroupManager's cache is refreshed so the friend is known to be in a group. The test then
 * adds a group in the manager screen and renames it. It moves the friend there through
 * EditFriendGroupActivity and checks the result and the cache. Finally it shows that deleting the
 * default group is refused and that deleting the new group brings the friend back to the default
 * group. Switching users means resetting both LoginManager data and ClientManager's token.
 */
package com.velrorix.ui.activity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.im.apiutils.ClientManager;
import com.im.basemng.FriendGroupManager;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendGroupManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void addAndRenameAGroupMoveAFriendThereThenDeleteIt() throws Exception {
        LocalBackend.start();
        // newUser only creates records in Backend; login(uid) below makes a user current.
        String me = newUser("我");
        String friend = newUser("阿花");
        // a friendship: his request, which I agree to
        login(friend);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", me);
        call("http://api.app.example/api/v3/user/friend/add", params);
        login(me);
        // The first notice in the user's list is the friend request just sent; its id is the one
        // the review call needs.
        String notice = new org.json.JSONArray(call("http://star.app.example/api/v3/notify/list", null))
                .getJSONObject(0).getString("id");
        call("http://star.app.example/api/v3/user/friend/review?operate=4&id=" + notice, null);
        final FriendGroupManager groups = FriendGroupManager.getInstance();
        // Asks FriendGroupManager to reload friends with their groups. The null argument means no
        // callback, so the next line polls the cache.
        groups.getFriendListWithGroupOK(null);
        LocalBackend.waitFor(() -> groups.getGroupByUid(friend) != null);

        final FriendGroupManagerActivity manager = Robolectric.buildActivity(FriendGroupManagerActivity.class).setup().get();
        final ListView list = (ListView) manager.findViewById(R.id.lv_friend_group);
        // Group rows read as the group name followed by its member count in full-width brackets.
        assertEquals("好友（1）", item(list, 0));
        // The right text button opens the name dialog for a new group, which name() fills in.
        manager.findViewById(R.id.right_txt).performClick();
        name("同学");
        LocalBackend.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("同学（0）", item(list, 1));
        // Tapping a group row opens the same name dialog, this time to rename it.
        shadowOf(list).performItemClick(1);
        name("同窗");
        LocalBackend.waitFor(() -> "同窗（0）".equals(item(list, 1)));

        // the friend moves from the default group to the new one
        Intent edit = new Intent(app, EditFriendGroupActivity.class).putExtra("GROUP_ID", "friend").putExtra("UID", friend);
        final EditFriendGroupActivity editor = Robolectric.buildActivity(EditFriendGroupActivity.class, edit).setup().get();
        ListView choices = (ListView) editor.findViewById(R.id.lv_friend_group);
        assertEquals(0, choices.getCheckedItemPosition());
        shadowOf(choices).performItemClick(1);
        // Choosing a group saves it and closes the editor, so the test waits for finish rather
        // than a button press.
        LocalBackend.waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String newGroup = shadowOf(editor).getResultIntent().getStringExtra("GROUP_ID");
        assertEquals(newGroup, groups.getGroupByUid(friend).getGroupid());
        // The move set the new group id in the cache; a reload is needed before the cache shows
        // the group's new name.
        groups.getFriendListWithGroupOK(null);
        LocalBackend.waitFor(() -> "同窗".equals(groups.getGroupByUid(friend).getGroupname()));

        // the default group stays; deleting the new one brings the friend back to it
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.waitFor(() -> "默认分组不能删除".equals(ShadowToast.getTextOfLatestToast()));
        // The refused delete leaves both groups in the list.
        assertEquals(2, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.waitFor(() -> list.getAdapter().getCount() == 1 && "好友（1）".equals(item(list, 0)));
    }

    private static String item(ListView list, int position) {
        // Asks the adapter for a fresh row view with no convertView and reads its text, so no
        // layout pass is needed.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /** Types a name into the open name dialog and confirms it. */
    private static void name(String name) {
        // Uses the newest AlertDialog, so it must run right after the click that opened the name
        // dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String newUser(String nick) {
        // The lock on Backend.class is held from creating the record until it is filled in.
        synchronized (Backend.class) {
            Map<String, Object> u = Backend.newUser();
            u.put("nick", nick);
            u.put("avatar", "");
            return (String) u.get("id");
        }
    }

    private void login(String uid) {
        // The nickname is read back from the Backend record. A fresh token for uid makes later
        // ClientManager calls run as that user.
        LoginManager.getInstance().setData(app, uid, (String) Backend.user(uid).get("nick"), "", "", "");
        ClientManager.getInstance().setCurrentToken(Backend.newToken(uid));
    }

    /** A REST call as the app makes it (JSON params, or a GET); the reply. */
    private static String call(String url, HashMap<String, String> params) throws Exception {
        // A one-slot array lets the anonymous callback hand back the reply. It stays null until a
        // callback runs, which is what the wait checks.
        final String[] reply = new String[1];
        ClientManager.ClientResponse<String> callback = new ClientManager.ClientResponse<String>() {
            @Override
            public Type getType() {
                return String.class;
            }

            @Override
            public void onSucess(String result) {
                reply[0] = result;
            }

            @Override
            public void onError(int code, String result) {
                // Error replies return their body too, so the caller gets whatever the server
                // sent.
                reply[0] = result;
            }

            @Override
            public void onFailed(Request request, IOException e) {
                // A transport failure stores "" so the wait still ends.
                reply[0] = "";
            }
        };
        // Null params send a GET; any map, even an empty one, sends a PUT with JSON params.
        if (params == null) {
            ClientManager.getInstance().get(url, callback);
        } else {
            ClientManager.getInstance().put(url, params, callback);
        }
        LocalBackend.waitFor(() -> reply[0] != null);
        return reply[0];
    }
}
