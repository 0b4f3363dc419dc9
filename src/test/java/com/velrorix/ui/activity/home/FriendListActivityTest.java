/*
 * Checks both tabs of the friend list against LocalBackend. A friendship is seeded by reaching
 * into the backend's friend set by reflection, and a role application is seeded through MeApi;
 * then the user is logged in and the list is watched until the server's replies fill it. The same
 * ListView serves both tabs, so each tab is checked by waiting for its count and reading row 0.
 */
package com.velrorix.ui.activity.home;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

import backend.Backend;
import backend.MeApi;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {

    private static String user(String nick) {
        Map<String, Object> u = Backend.newUser();
        u.put("nick", nick);
        return (String) u.get("id");
    }

    /**
     * The adapter is asked for a fresh row 0 instead of the on-screen child, so the text reflects
     * the adapter's current data even before a layout pass.
     */
    private static String text(ListView list, int id) {
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsFriendsAndAgreesToARoleApplication() throws Exception {
        LocalBackend.start();
        String me, friend, actor;
        // user() takes no lock of its own; all the seeding runs under the Backend.class monitor,
        // the same one ApplyDealActivityTest's helper holds.
        synchronized (Backend.class) {
            me = user("小明");
            friend = user("小红");
            actor = user("小刚");
            // FriendApi.friends is private, so it is reached by reflection. The returned set is
            // changed in place to make friend a friend of me without sending any request.
            Method friends = Class.forName("backend.FriendApi").getDeclaredMethod("friends", String.class);
            friends.setAccessible(true);
            ((Set<String>) friends.invoke(null, me)).add(friend);
        }
        MeApi.addRoleApply(me, actor, "301", "长安夜", "侠客");
        LoginManager.getInstance().setData(RuntimeEnvironment.getApplication(), me, "小明", "", "", "");
        ClientManager.getInstance().setCurrentToken(Backend.newToken(me));
        OkHttpClientManager.getInstance().addHeaderUid(me);

        FriendListActivity activity = Robolectric.buildActivity(FriendListActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_friend_list);
        // The count becomes 1 only once the friends reply has filled the adapter.
        LocalBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("小红", text(list, R.id.tv_friend_name));

        activity.findViewById(R.id.tv_friend_tab_audit).performClick();
        LocalBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("小刚", text(list, R.id.tv_friend_name));
        // The click goes to a detached row from getView, which works only because the row's
        // listener is set when the row is built. The wait rebuilds row 0 until the adapter's data
        // shows the agreed state.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_friend_action).performClick();
        LocalBackend.waitFor(() -> "已同意".equals(text(list, R.id.tv_friend_action)));
    }
}
