/*
 * Opens a user's home page with the PERSON_ID extra and checks what the profile reply fills in:
 * the name, the story count, the section label and the story list. For an id with no user, it
 * checks the toast instead. The author's story is created directly through StoryApi, and a second
 * login makes the page one viewed by another user.
 */
package com.velrorix.ui.activity.home;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StoryApi;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserHomePageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheUsersStories() throws Exception {
        LocalBackend.start();
        String author = Calls.login("作者");
        StoryApi.newStory(author, "宫廷夜宴", "一场夜宴", "古风");
        // Switching to a reader makes the page one seen by another user rather than the author's
        // own.
        Calls.login("读者");
        final UserHomePageActivity home = open(author);
        // The name is the first sign that the reply has arrived; the count, label and list are
        // then read without waiting, so they must be filled in the same step.
        LocalBackend.waitFor(() -> "作者".equals(text(home, R.id.tv_home_name)));
        assertEquals("1", text(home, R.id.tv_story_num));
        assertEquals("TA的剧", text(home, R.id.tv_mstory));
        ListView list = (ListView) home.findViewById(R.id.homelist);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("宫廷夜宴", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_item)).getText().toString());
    }

    @Test
    public void anUnknownUserIsToldOf() throws Exception {
        LocalBackend.start();
        Calls.login("读者");
        // No user has this id, so the profile request fails and the page shows the server's
        // message as a toast.
        open("999999");
        LocalBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    /** As UserHomePageActivity.openSelf starts it. */
    private UserHomePageActivity open(String personId) {
        Intent intent = new Intent(app, UserHomePageActivity.class);
        intent.putExtra("PERSON_ID", personId);
        return Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
    }

    private static String text(UserHomePageActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
