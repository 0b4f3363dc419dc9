/*
 * Tests the drama group's announcements against the local backend. The story's author publishes
 * one, and a second user then sees it listed and stored locally, while a non-author is refused.
 * login pairs the backend login with opening that user's database, so DBInterface reads go to the
 * current user. open builds either screen with the story id as GROUP_ID and GROUP_CHAT false.
 */
package com.velrorix.ui.activity.story;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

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

@RunWith(RobolectricTestRunner.class)
public class GroupAnnouncementActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String storyId;

    @Before
    public void story() throws Exception {
        LocalBackend.start();
        // The author is the last login before each test starts, so tests begin as the author.
        storyId = StoryApi.newStory(login("作者"), "宫廷夜宴", "一场夜宴", "古风");
    }

    /** A user logged in as the app does, with his database open. */
    private String login(String nick) {
        String id = Calls.login(nick);
        // The database is opened under the numeric user id, so the id from Calls.login must parse
        // as an int.
        DBInterface.instance().initDbHelp(app, Integer.parseInt(id));
        return id;
    }

    /** The announcement screens as the drama group's page opens them for the play group. */
    private <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(app, screen);
        intent.putExtra("GROUP_ID", storyId);
        intent.putExtra("GROUP_CHAT", false);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void publish(Activity add, String title, String content) {
        ((EditText) add.findViewById(R.id.et_announcement_title)).setText(title);
        ((EditText) add.findViewById(R.id.et_announcement_content)).setText(content);
        // right_txt is the click that publishes.
        add.findViewById(R.id.right_txt).performClick();
    }

    @Test
    public void theAuthorsAnnouncementIsListedAndKeptForMembers() throws Exception {
        AddGroupAnnouncementActivity add = open(AddGroupAnnouncementActivity.class);
        publish(add, "今晚开演", "八点准时");
        LocalBackend.waitFor(add::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the announcement is saved locally under the story id.
        assertEquals("今晚开演", DBInterface.instance().getGroupAnnouncementEntityByGroupId(storyId).getTitle());

        // After this switch DBInterface reads go to the viewer's database, so the content checked
        // at the end had to be stored there while this user's list loaded.
        login("观众");
        GroupAnnouncementActivity list = open(GroupAnnouncementActivity.class);
        assertEquals("剧情公告", ((TextView) list.findViewById(R.id.base_activity_title)).getText().toString());
        final ListView boards = (ListView) list.findViewById(R.id.lv_group_announcement);
        LocalBackend.waitFor(() -> boards.getAdapter().getCount() == 1);
        View item = boards.getAdapter().getView(0, null, boards);
        assertEquals("今晚开演", ((TextView) item.findViewById(R.id.tv_announcement_title)).getText().toString());
        assertEquals("八点准时", ((TextView) item.findViewById(R.id.tv_announcement_content)).getText().toString());
        assertEquals("八点准时", DBInterface.instance().getGroupAnnouncementEntityByGroupId(storyId).getContent());
    }

    @Test
    public void onlyTheAuthorPublishes() throws Exception {
        login("观众");
        AddGroupAnnouncementActivity add = open(AddGroupAnnouncementActivity.class);
        publish(add, "我来发", "不行的");
        // The backend refuses non-authors with this toast. The screen stays open, and nothing is
        // stored under the story id.
        LocalBackend.waitFor(() -> "只有作者才能发布公告".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        assertEquals(null, DBInterface.instance().getGroupAnnouncementEntityByGroupId(storyId));
    }
}
