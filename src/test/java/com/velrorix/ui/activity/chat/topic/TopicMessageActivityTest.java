package com.velrorix.ui.activity.chat.topic;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.im.basemng.InfoManager;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.IMGroupHistory;
import io.rong.imlib.IMStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static com.velrorix.testsupport.ChatList.texts;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = IMApplication.class)
public class TopicMessageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheFamilyChatHistoryAndSendsAMessage() throws Exception {
        LocalBackend.start();
        String member = Calls.login("族员");
        // The leader logs in last, so the REST calls and the screen run as the leader.
        final String me = Calls.login("族长");
        DBInterface.instance().initDbHelp(app, Integer.valueOf(me));
        IMStore.register("im" + me, me);
        // Connects to IM with the registered token. The callbacks do nothing, so the steps below
        // rely on waits and not on this result.
        RongIMClient.connect("im" + me, new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String s) {
            }

            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        HashMap<String, String> family = new HashMap<>();
        family.put("name", "星河家族");
        family.put("intro", "一起写戏");
        family.put("avatar", "");
        final String familyId = new JSONObject(Calls.put("http://api.app.example/api/v3/family/create", family,
                String.class)).getString("id");
        // Adds the member to the family's IM group so the member can post and receive in it.
        IMStore.join(familyId, member);
        IMStore.deliver(member, Conversation.ConversationType.GROUP, familyId, TextMessage.obtain("今晚聚会"));
        // the family's conversation info, as the messages tab keeps it
        InfoManager.getInstance().addWebInfo(Collections.singletonList(familyId), Conversation.ConversationType.GROUP,
                null);
        // The info is fetched in the background, so the test polls until it is cached.
        LocalBackend.waitFor(() -> InfoManager.getInstance().getConInfo(familyId) != null);

        // the device's keyboard, as Android names it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
        Intent intent = new Intent(app, TopicMessageActivity.class);
        // The session key is "2_" followed by the family id.
        intent.putExtra("SESSION_KEY", "2_" + familyId);
        TopicMessageActivity chat = Robolectric.buildActivity(TopicMessageActivity.class, intent).setup().get();
        final ListView list = ((PullToRefreshListView) chat.findViewById(R.id.message_list1)).getRefreshableView();
        LocalBackend.waitFor(() -> texts(list).contains("今晚聚会"));

        chat.findViewById(R.id.tv_send).performClick();
        // An empty field gives the R.string.message_null toast and sends nothing.
        assertEquals(chat.getString(R.string.message_null), ShadowToast.getTextOfLatestToast());

        ((EditText) chat.findViewById(R.id.edit_send)).setText("收到");
        chat.findViewById(R.id.tv_send).performClick();
        LocalBackend.waitFor(() -> texts(list).contains("收到"));
        // The member's copy of the group history shows the sent text reached the other side and
        // not just the local list.
        List<Message> held = IMGroupHistory.of(member, familyId);
        // The newest message in that history is the last element.
        assertEquals("收到", ((TextMessage) held.get(held.size() - 1).getContent()).getContent());
    }

    @Test
    public void showsOneInputBarAfterResuming() throws Exception {
        LocalBackend.start();
        String me = Calls.login("族长");
        DBInterface.instance().initDbHelp(app, Integer.valueOf(me));
        HashMap<String, String> family = new HashMap<>();
        family.put("name", "月下家族");
        family.put("intro", "");
        family.put("avatar", "");
        String familyId = new JSONObject(Calls.put("http://api.app.example/api/v3/family/create", family,
                String.class)).getString("id");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.android.inputmethod.latin/.LatinIME");
        Intent intent = new Intent(app, TopicMessageActivity.class);
        intent.putExtra("SESSION_KEY", "2_" + familyId);
        // setup resumes the chat, which refreshes its input bar
        TopicMessageActivity chat = Robolectric.buildActivity(TopicMessageActivity.class, intent).setup().get();
        // After resume the input bar holder must have exactly one child, so resuming replaces the
        // bar and does not add a second one.
        assertEquals(1, ((ViewGroup) chat.findViewById(R.id.myFaceInputView)).getChildCount());
    }
}
