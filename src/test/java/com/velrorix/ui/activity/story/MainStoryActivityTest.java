/*
 * Tests the author's scene list. The author opens it as admin, adds a scene through the button in
 * the footer row, and sees the scene listed once back on the list. Tapping that scene opens the
 * add screen again in modify mode with its text. The controller is kept so the test can pause and
 * resume the list before expecting the new row.
 */
package com.velrorix.ui.activity.story;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.StoryApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainStoryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theAuthorAddsASceneWhichOpensForChange() throws Exception {
        LocalBackend.start();
        String owner = Calls.login("作者");
        String storyId = StoryApi.newStory(owner, "宫廷夜宴", "一场夜宴", "古风");
        // as StoryEditActivity opens it for the story's author
        Intent intent = new Intent(app, MainStoryActivity.class);
        intent.putExtra("creatorid", owner);
        intent.putExtra("storyid", storyId);
        intent.putExtra("IS_ADMIN", true);
        ActivityController<MainStoryActivity> ctl = Robolectric.buildActivity(MainStoryActivity.class, intent).setup();
        MainStoryActivity scenes = ctl.get();
        final ListView list = (ListView) scenes.findViewById(R.id.lv_main_story);
        // The last adapter position is the footer. Its view is built once and held, and the test
        // waits until that view turns visible.
        final View foot = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        LocalBackend.waitFor(() -> foot.getVisibility() == View.VISIBLE);

        foot.findViewById(R.id.iv_add_main_person).performClick();
        // The add screen is built from the intent the footer click recorded on the list screen.
        MainStoryAddActivity add = Robolectric.buildActivity(MainStoryAddActivity.class,
                shadowOf(scenes).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_main_story_content)).setText("夜宴开场");
        add.findViewById(R.id.right_txt).performClick();
        LocalBackend.waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming brings the list back to the foreground, as happens when the add
        // screen closes.
        ctl.pause().resume();
        // Two rows: the new scene at position 0 and the footer after it.
        LocalBackend.waitFor(() -> list.getAdapter().getCount() == 2);
        ListAdapter adapter = list.getAdapter();
        assertEquals("夜宴开场", ((TextView) adapter.getView(0, null, list).findViewById(R.id.tv_main_story_name))
                .getText().toString());
        shadowOf(list).performItemClick(0);
        Intent change = shadowOf(scenes).getNextStartedActivity();
        assertEquals(MainStoryAddActivity.class.getName(), change.getComponent().getClassName());
        // The modify flag and the content extra carry the tapped scene into the add screen.
        assertTrue(change.getBooleanExtra("modify", false));
        assertEquals("夜宴开场", change.getStringExtra("content"));
    }
}
