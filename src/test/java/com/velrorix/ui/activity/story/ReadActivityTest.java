/*
 * Tests the story's read-only transcript. story() has the author send three messages to the
 * story's group: two of type text under roles, and one of type chat between them. ReadActivity
 * must list only the text ones. The second test turns reading off through SetGroupPerssion and
 * expects a visitor to be turned away with a toast.
 */
package com.velrorix.ui.activity.story;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.im.entity.YxMessageExtra;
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
import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String owner;
    private String storyId;

    @Before
    public void story() throws Exception {
        LocalBackend.start();
        owner = Calls.login("作者");
        storyId = StoryApi.newStory(owner, "宫廷夜宴", "一场夜宴", "古风");
        // Only the two text-type messages belong in the transcript, and the chat one in the middle
        // must be left out.
        say("text", "旁白", "夜深了");
        say("chat", "", "大家晚上好");
        say("text", "侍卫", "有刺客！");
    }

    /** The author's message in the story's group, as the chat page of type sends it under role. */
    private void say(String type, String role, String content) {
        YxMessageExtra extra = new YxMessageExtra();
        extra.setType(type);
        // The first argument is left empty, and only the role name is set.
        extra.setRole("", role);
        TextMessage message = TextMessage.obtain(content);
        message.setExtra(extra.getJson());
        // Sent as the author into the GROUP conversation whose target id is the story id.
        IMStore.deliver(owner, Conversation.ConversationType.GROUP, storyId, message);
    }

    private ReadActivity open() {
        Intent intent = new Intent(app, ReadActivity.class);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("STORY_TITLE", "宫廷夜宴");
        return Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
    }

    @Test
    public void theTranscriptIsThePlayPagesMessages() throws Exception {
        ReadActivity read = open();
        final TextView total = (TextView) read.findViewById(R.id.tv_totalcount_read_play);
        // A total of 2 rather than 3 shows the chat-type message was dropped.
        LocalBackend.waitFor(() -> "2".equals(total.getText().toString()));
        ListView list = (ListView) read.findViewById(R.id.listview_read);
        // Header rows come first in adapter positions, so the messages are indexed from here.
        int first = list.getHeaderViewsCount();
        assertEquals("旁白", ((TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.tv_read_role)).getText().toString());
        assertEquals("有刺客！", ((TextView) list.getAdapter().getView(first + 1, null, list).findViewById(R.id.tv_read_content)).getText().toString());
    }

    @Test
    public void aClosedTranscriptIsNotShownToVisitors() throws Exception {
        // as ReadRightSettingActivity turns reading off
        Calls.post("http://api.app.example:10001/SetGroupPerssion", "uid", owner, "storyid", storyId, "permission", "0",
                "token", "1");
        // A newly created user, not the author, opens the transcript after that.
        Calls.login("路人");
        open();
        LocalBackend.waitFor(() -> "该剧暂未开放阅读".equals(ShadowToast.getTextOfLatestToast()));
    }
}
