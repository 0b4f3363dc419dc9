/*
 * Tests editing a self-story: before each test the author logs in and posts a story. open() starts
 * the editor with only the story id and waits until the title it loads from the backend appears.
 * The author's save must finish the screen with RESULT_OK, post a SquareCommentEvent of the modify
 * type and change the stored title and text. A save by another logged-in user must fail and leave
 * the editor open.
 */
package com.velrorix.ui.activity.other;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.velrorix.R;
import com.velrorix.imservice.event.SquareCommentEvent;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModifyMyStoryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String storyId;

    /** What the self-story pages hear. */
    public static class Pages {
        /**
         * Event types in the order EventBus delivered them to onEventMainThread, which the library
         * calls on the main thread for each posted SquareCommentEvent while the instance is
         * registered.
         */
        final List<SquareCommentEvent.EventType> heard = new ArrayList<>();

        public void onEventMainThread(SquareCommentEvent event) {
            heard.add(event.eventType);
        }
    }

    /** The author's self-story, posted as CreateZiXiActivity posts it. */
    @Before
    public void selfStory() throws Exception {
        LocalBackend.start();
        String author = Calls.login("作者");
        storyId = new JSONObject(Calls.post("http://api.app.example:10001/CreateSelfStory", "uid", author, "title", "初见",
                "content", "那年春天", "portraitimg", "", "groupid", "")).getString("storyid");
    }

    /** The editor as the web page's editSelfStory opens it: the story's id, no details. */
    private ModifyMyStoryActivity open() throws Exception {
        Intent intent = new Intent(app, ModifyMyStoryActivity.class);
        intent.putExtra("STORY_ID", storyId);
        // The cast picks the Serializable overload of putExtra, so the extra is present but null
        // and the editor has to fetch the details itself.
        intent.putExtra("hisbook_entity", (java.io.Serializable) null);
        final ModifyMyStoryActivity edit = Robolectric.buildActivity(ModifyMyStoryActivity.class, intent).setup().get();
        LocalBackend.waitFor(() -> "初见".equals(((EditText) edit.findViewById(R.id.et_modify_story_title)).getText().toString()));
        return edit;
    }

    @Test
    public void theAuthorChangesTitleAndTextAndThePagesReload() throws Exception {
        Pages pages = new Pages();
        EventBus.getDefault().register(pages);
        ModifyMyStoryActivity edit = open();
        assertEquals("那年春天", ((EditText) edit.findViewById(R.id.et_modify_story_content)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_modify_story_title)).setText("再见");
        ((EditText) edit.findViewById(R.id.et_modify_story_content)).setText("后来的事");
        edit.findViewById(R.id.right_txt).performClick();
        LocalBackend.waitFor(edit::isFinishing);
        // Unregistered right after the wait, so the listener does not stay on the default bus for
        // later tests.
        EventBus.getDefault().unregister(pages);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(SquareCommentEvent.EventType.TYPE_MODIFY_STORY_TOPIC, pages.heard.get(0));

        // Reads the story back from the backend to prove the edit was stored and not just shown.
        JSONObject detail = new JSONObject(Calls.post("http://api.storyapp.example:10001/GetSelfStoryDetail",
                "storyid", storyId)).getJSONObject("detatils");
        assertEquals("再见", detail.getString("title"));
        assertEquals("后来的事", detail.getString("content"));
    }

    @Test
    public void onlyTheAuthorChangesIt() throws Exception {
        // A second login after setUp, so the editor runs as someone other than the story's author.
        Calls.login("路人");
        ModifyMyStoryActivity edit = open();
        ((EditText) edit.findViewById(R.id.et_modify_story_title)).setText("改掉");
        edit.findViewById(R.id.right_txt).performClick();
        LocalBackend.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
    }
}
