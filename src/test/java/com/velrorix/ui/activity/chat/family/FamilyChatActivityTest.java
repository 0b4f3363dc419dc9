package com.velrorix.ui.activity.chat.family;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.im.IMService;
import com.im.entity.YxConversation;
import com.im.utils.ActLauncher;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.other.FamilyDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static com.velrorix.testsupport.ChatList.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = IMApplication.class)
public class FamilyChatActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMemberChatsInTheFamilyGroupAndItClosesWhenHeLeaves() throws Exception {
        LocalBackend.start();
        String owner = Calls.login("小红");
        HashMap<String, String> name = new HashMap<>();
        name.put("name", "清风阁");
        String family = new JSONObject(Calls.put("http://star.app.example/api/v3/family/create", name, String.class))
                .getString("id");
        String me = Calls.login("小鹿");
        Calls.get("http://star.app.example/api/v3/family/apply?id=" + family, String.class);
        // The two-argument login switches back to an existing user.
        Calls.login(owner, "小红");
        Calls.get("http://star.app.example/api/v3/family/review?operate=4&uid=" + me + "&id=" + family, String.class);
        TextMessage welcome = TextMessage.obtain("欢迎入族！");
        // The extra marks the welcome as a family message.
        welcome.setExtra("{\"type\":\"family\"}");
        // Puts the owner's message into the family's group conversation before the member
        // connects, so it must arrive as stored history.
        IMStore.deliver(owner, Conversation.ConversationType.GROUP, family, welcome);

        Calls.login(me, "小鹿");
        // The local database must be ready for the member before the IM service starts.
        DBInterface.instance().initDbHelp(app, Integer.valueOf(me));
        // Links the IM token "im"+id to the user so the service can connect with it.
        IMStore.register("im" + me, me);
        // startCommand carries the token extra, which is how the service learns which IM user to
        // connect as.
        Robolectric.buildService(IMService.class, new Intent(app, IMService.class)
                .putExtra("FLAG_IMSERVICE_TOKEN", "im" + me)).create().startCommand(0, 1);
        // the chat list opens a family's conversation so
        Activity list = Robolectric.setupActivity(Activity.class);
        ActLauncher.openFamilyChatActivity(list, YxConversation.obtain(Conversation.ConversationType.GROUP, family, "清风阁"));
        FamilyChatActivity chat = Robolectric.buildActivity(FamilyChatActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("清风阁", ((TextView) chat.findViewById(R.id.tv_fragment_title)).getText().toString());
        final ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.prl_chatlist)).getRefreshableView();
        // The welcome must load into the message list before a reply is sent.
        LocalBackend.waitFor(() -> texts(messages).contains("欢迎入族！"));
        ((EditText) chat.findViewById(R.id.et_yx_text)).setText("谢谢族长");
        chat.findViewById(R.id.tv_text_send).performClick();
        LocalBackend.waitFor(() -> texts(messages).contains("谢谢族长"));

        // leaving the family from its page closes its chat
        chat.findViewById(R.id.iv_fragment_right).performClick();
        FamilyDetailsActivity details = Robolectric.buildActivity(FamilyDetailsActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // The bottom button reads "退出家族" only once the details have loaded and show the user as a
        // member.
        LocalBackend.waitFor(() -> "退出家族".equals(((TextView) details.findViewById(R.id.tv_family_details_bottom))
                .getText().toString()));
        details.findViewById(R.id.tv_family_details_bottom).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the leave must also close the chat screen opened earlier.
        LocalBackend.waitFor(chat::isFinishing);
    }
}
