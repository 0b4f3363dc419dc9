/*
 * Robolectric tests of the friend search screen against LocalBackend. The first test searches a
 * shared name fragment and gets two users. Tapping one's own row gives a toast, and tapping the
 * other opens their home page with their id. A search that matches no one shows the empty image, a
 * toast, and no spinner. The second test checks that a no-match search also empties results from
 * an earlier search.
 */
package com.velrorix.ui.activity.chat;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.home.OtherHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendSearchActivityTest {

    @Test
    public void findsPeopleByNameOpensTheirPageAndTellsOfNoOne() throws Exception {
        LocalBackend.start();
        String other = login("小红");
        // Logged in last, so 小鹿 is the one searching.
        login("小鹿");
        final FriendSearchActivity act = Robolectric.buildActivity(FriendSearchActivity.class).setup().get();
        final ListView list = (ListView) act.findViewById(R.id.lv_search);

        ((EditText) act.findViewById(R.id.et_search)).setText("小");
        act.findViewById(R.id.tv_search).performClick();
        LocalBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The other user comes first here; row 1 is the searcher.
        assertEquals("小红", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.friendName)).getText());
        shadowOf(list).performItemClick(1);
        // The searcher's own row gives a toast and opens nothing.
        assertEquals("不能添加自己为好友!", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(0);
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(OtherHomeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(other, page.getStringExtra("PERSON_ID"));

        ((EditText) act.findViewById(R.id.et_search)).setText("无此人");
        act.findViewById(R.id.tv_search).performClick();
        LocalBackend.waitFor(() -> act.findViewById(R.id.iv_shearch_none).getVisibility() == View.VISIBLE);
        assertEquals("用户不存在！", ShadowToast.getTextOfLatestToast());
        // isShown() is false once the progress bar or any parent is hidden, so the search has
        // stopped.
        assertFalse(act.findViewById(R.id.progress_bar).isShown());
    }

    @Test
    public void aSearchWithNoOneClearsTheEarlierResults() throws Exception {
        LocalBackend.start();
        login("阿青");
        final FriendSearchActivity act = Robolectric.buildActivity(FriendSearchActivity.class).setup().get();
        final ListView list = (ListView) act.findViewById(R.id.lv_search);

        ((EditText) act.findViewById(R.id.et_search)).setText("阿青");
        act.findViewById(R.id.tv_search).performClick();
        LocalBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);

        ((EditText) act.findViewById(R.id.et_search)).setText("无此人");
        act.findViewById(R.id.tv_search).performClick();
        LocalBackend.waitFor(() -> act.findViewById(R.id.iv_shearch_none).getVisibility() == View.VISIBLE);
        // The empty result must replace the old adapter data and not add to it.
        assertEquals(0, list.getCount());
    }

    /** A new user, signed up as the app does it, logged in. */
    private static String login(String nick) {
        // Calls.login returns the new user's id. Backend.put then sets the avatar and sex fields
        // on that user's record, as key and value pairs.
        String id = Calls.login(nick);
        Backend.put(Backend.user(id), "avatar", "", "sex", "0");
        return id;
    }
}
