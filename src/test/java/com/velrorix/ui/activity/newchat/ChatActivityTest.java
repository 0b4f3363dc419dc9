/*
 * Tests ChatActivity against LocalBackend and IMStore. Messages delivered into IMStore must appear
 * in the list, typed messages must be sent, and the list must survive recreation. Each test makes
 * a friend and a logged-in user whose IMService is running. chatWith opens the chat through
 * ActLauncher as the chat list does, and texts() reads the shown message texts from the list.
 */
package com.velrorix.ui.activity.newchat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.im.IMService;
import com.im.basemng.LoginManager;
import com.im.entity.YxConversation;
import com.im.utils.ActLauncher;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import backend.Backend;
import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import static com.velrorix.testsupport.ChatList.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = IMApplication.class)
public class ChatActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aFriendsMessagesShowAndMineAreSent() throws Exception {
        LocalBackend.start();
        String friend = (String) Backend.newUser().get("id");
        String me = loggedInWithItsIMService();
        // Delivered before the chat opens, so the chat has to show it from what is already stored.
        IMStore.deliver(friend, Conversation.ConversationType.PRIVATE, me, TextMessage.obtain("在吗"));

        ChatActivity chat = chatWith(friend).get();
        final ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.prl_chatlist)).getRefreshableView();
        LocalBackend.waitFor(() -> texts(messages).contains("在吗"));

        EditText input = (EditText) chat.findViewById(R.id.et_yx_text);
        // Blank text counts as empty: two spaces are refused with a toast and nothing is sent.
        input.setText("  ");
        chat.findViewById(R.id.tv_text_send).performClick();
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());

        input.setText("好呀，几点？");
        chat.findViewById(R.id.tv_text_send).performClick();
        LocalBackend.waitFor(() -> texts(messages).contains("好呀，几点？"));
        // A successful send clears the input.
        assertEquals("", input.getText().toString());

        // the friend answers while the chat is open
        IMStore.deliver(friend, Conversation.ConversationType.PRIVATE, me, TextMessage.obtain("周六下午"));
        // Three texts: the first message, the reply sent, and this answer, which must come last.
        LocalBackend.waitFor(() -> texts(messages).size() == 3);
        assertEquals("周六下午", texts(messages).get(2));
    }

    @Test
    public void aMessageFromAFriendWithoutAPortraitShows() throws Exception {
        LocalBackend.start();
        String friend = (String) Backend.newUser().get("id");
        String me = loggedInWithItsIMService();
        ChatActivity chat = chatWith(friend).get();
        final ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.prl_chatlist)).getRefreshableView();

        TextMessage text = TextMessage.obtain("还没设头像");
        // A UserInfo with a null portrait; the message must still be shown.
        text.setUserInfo(new UserInfo(friend, "小红", null));
        IMStore.deliver(friend, Conversation.ConversationType.PRIVATE, me, text);
        LocalBackend.waitFor(() -> texts(messages).contains("还没设头像"));
    }

    @Test
    public void theChatStillShowsAfterTheScreenIsRecreated() throws Exception {
        LocalBackend.start();
        String friend = (String) Backend.newUser().get("id");
        String me = loggedInWithItsIMService();
        IMStore.deliver(friend, Conversation.ConversationType.PRIVATE, me, TextMessage.obtain("在吗"));
        ActivityController<ChatActivity> chat = chatWith(friend);

        // as after a rotation: the system makes the screen and its fragment again
        chat.recreate();
        // The list is looked up again in the recreated activity.
        final ListView messages = ((PullToRefreshListView) chat.get().findViewById(R.id.prl_chatlist)).getRefreshableView();
        LocalBackend.waitFor(() -> texts(messages).contains("在吗"));
    }

    /** A new user, logged in with the IM service running as after the app's login; returns the id. */
    private String loggedInWithItsIMService() {
        String me = (String) Backend.newUser().get("id");
        // The IM token is the id prefixed with im, the same token registered with IMStore below.
        LoginManager.getInstance().setData(app, me, "我", "", "im" + me, "");
        // Opens the local database for this user, with the id parsed as an int.
        DBInterface.instance().initDbHelp(app, Integer.valueOf(me));
        IMStore.register("im" + me, me);
        Robolectric.buildService(IMService.class, new Intent(app, IMService.class)
                .putExtra("FLAG_IMSERVICE_TOKEN", "im" + me)).create().startCommand(0, 1);
        return me;
    }

    /** The chat with friend, as the chat list opens it. */
    private static ActivityController<ChatActivity> chatWith(String friend) {
        // A plain activity plays the chat list. The intent that ActLauncher starts from it is
        // captured and built into ChatActivity.
        Activity list = Robolectric.setupActivity(Activity.class);
        ActLauncher.openChatActivity(list, YxConversation.obtain(Conversation.ConversationType.PRIVATE, friend, ""));
        return Robolectric.buildActivity(ChatActivity.class, shadowOf(list).getNextStartedActivity()).setup();
    }
}
