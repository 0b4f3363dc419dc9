/*
 * Tests the story group's details screen: member count, name and creator load from the backend,
 * and only the owner may edit the intro. In the first test a reader collects the story, making two
 * members, then the owner opens the screen, taps the intro and edits it in ChangeStoryIntro. That
 * screen's result is handed back by hand, as Robolectric does not deliver it on its own. The
 * second test shows a plain member finds the edit row hidden, and a tap on the intro starts
 * nothing.
 */
package com.velrorix.ui.activity.story;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.StoryApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoryGroupDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheMembersAndTheOwnerChangesTheIntro() throws Exception {
        LocalBackend.start();
        String owner = Calls.login("作者");
        String storyId = StoryApi.newStory(owner, "宫廷夜宴", "一场夜宴", "古风");
        Calls.login("读者");
        // Collecting the story makes the reader a member, so the count is 2 here against 1 in the
        // second test.
        Calls.get("http://api.app.example/api/v3/drama/collect?dramaid=" + storyId, String.class);
        // Back to the author under the same id, so the screen opens for its owner.
        Calls.login(owner, "作者");
        final StoryGroupDetailsActivity group = open(storyId);
        LocalBackend.waitFor(() -> "2人".equals(text(group, R.id.tvGroupMemberNum)));
        assertEquals("宫廷夜宴", text(group, R.id.tvGroupName));
        assertEquals("作者", text(group, R.id.tvGroupCreateName));

        group.findViewById(R.id.tvGroupIntro).performClick();
        // The intro editor is started for a result, and the story id is passed as GROUP_ID.
        ShadowActivity.IntentForResult edit = shadowOf(group).getNextStartedActivityForResult();
        assertEquals(storyId, edit.intent.getStringExtra("GROUP_ID"));
        final ChangeStoryIntro change = Robolectric.buildActivity(ChangeStoryIntro.class, edit.intent).setup().get();
        ((EditText) change.findViewById(R.id.et_rule)).setText("夜宴之后");
        change.findViewById(R.id.right_txt).performClick();
        LocalBackend.waitFor(change::isFinishing);
        // The assert follows at once with no wait, so the new intro must be applied from the
        // result intent itself.
        shadowOf(group).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertEquals("夜宴之后", text(group, R.id.tvGroupIntro));
    }

    @Test
    public void aMemberGetsNoIntroEditor() throws Exception {
        LocalBackend.start();
        String storyId = StoryApi.newStory(Calls.login("作者"), "宫廷夜宴", "一场夜宴", "古风");
        Calls.login("读者");
        final StoryGroupDetailsActivity group = open(storyId);
        // Only the author is a member, so the count reads 1人.
        LocalBackend.waitFor(() -> "1人".equals(text(group, R.id.tvGroupMemberNum)));
        assertEquals(View.GONE, group.findViewById(R.id.settingGroupName).getVisibility());
        group.findViewById(R.id.tvGroupIntro).performClick();
        // For a member the intro tap starts nothing.
        assertNull(shadowOf(group).getNextStartedActivity());
    }

    /** With the extras its onCreate reads, opened from the story (not from a chat). */
    private StoryGroupDetailsActivity open(String storyId) {
        Intent intent = new Intent(app, StoryGroupDetailsActivity.class);
        intent.putExtra("STORY_ID", storyId);
        return Robolectric.buildActivity(StoryGroupDetailsActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
