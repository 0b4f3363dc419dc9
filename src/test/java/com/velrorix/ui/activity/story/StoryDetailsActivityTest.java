/*
 * Tests the story details screen against the local backend. The author creates a story and adds a
 * rule, a scene and a role through the RPC endpoints, then a reader opens the screen and checks
 * the intro and each tab. Each tab is a fragment found by a tag, "1", "2" or "3". The main looper
 * is idled after each tab click so the fragment is attached before its views are read. Two more
 * tests open an id with no story and check the toast, and check that the apply button then starts
 * nothing.
 */
package com.velrorix.ui.activity.story;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheIntroRuleScenesAndRolesTabs() throws Exception {
        LocalBackend.start();
        String owner = Calls.login("作者");
        String storyId = StoryApi.newStory(owner, "宫廷夜宴", "一场夜宴", "古风");
        String rpc = "http://api.app.example:10001/";
        // This edit, with type 2, sets the text the test later finds on tv_select_4's fragment.
        Calls.post(rpc + "ModifyStory", "uid", owner, "storyid", storyId, "type", "2", "content", "不许OOC");
        Calls.post(rpc + "CreateStoryScene", "uid", owner, "storyid", storyId, "title", "第一幕", "content", "开宴");
        Calls.post(rpc + "CreateStoryRole", "uid", owner, "storyid", storyId, "title", "侍卫", "intro", "守门",
                "num", "1");
        // A new user is logged in, so the screen opens for a reader rather than the author.
        Calls.login("读者");
        final StoryDetailsActivity details = open(storyId);
        // The header fills in asynchronously, and the title appearing marks the load as done.
        LocalBackend.waitFor(() -> "宫廷夜宴".equals(text(details, R.id.tv_title)));
        assertEquals("作者", text(details, R.id.tv_name));
        assertEquals("一场夜宴", text(details, R.id.tv_select1_content));

        details.findViewById(R.id.tv_select_4).performClick();
        // Fragment commits are queued on the main looper, and idling it lets the tab's fragment
        // attach so findFragmentByTag can return it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("不许OOC", ((TextView) details.getSupportFragmentManager().findFragmentByTag("3").getView()
                .findViewById(R.id.tv_select1_content)).getText().toString());
        // Tab tv_select_2 holds the scenes under tag 1, and tv_select_3 holds the roles under tag
        // 2.
        assertEquals("第一幕", firstTitle(details, R.id.tv_select_2, "1"));
        assertEquals("侍卫", firstTitle(details, R.id.tv_select_3, "2"));
    }

    @Test
    public void aMissingStoryIsToldOf() throws Exception {
        LocalBackend.start();
        Calls.login("读者");
        // No story with this id was created in this test.
        open("4999");
        // The test waits for any toast and then checks its text, so a wrong message fails on the
        // assert instead of timing out.
        LocalBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该剧不存在或已删除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyingToAMissingStoryOpensNothing() throws Exception {
        LocalBackend.start();
        Calls.login("读者");
        StoryDetailsActivity details = open("4999");
        LocalBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        details.findViewById(R.id.img_shenqin).performClick();
        // Once the story has failed to load, tapping the apply button starts nothing.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    /** As the three-argument StoryDetailsActivity.openSelf starts it. */
    private StoryDetailsActivity open(String storyId) {
        Intent intent = new Intent(app, StoryDetailsActivity.class);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("STORY_TYPE", false);
        return Robolectric.buildActivity(StoryDetailsActivity.class, intent).setup().get();
    }

    private static String firstTitle(StoryDetailsActivity details, int tab, String tag) {
        details.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tab's fragment is attached by the idle above, and row 0 is the only scene or role
        // added.
        ListView list = (ListView) details.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.list);
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title_select2_adapter))
                .getText().toString();
    }

    private static String text(StoryDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
