/*
 * Drives the group chat screen end to end against LocalBackend. An owner creates a story and posts
 * a line. A second user follows it, gets an IM connection through IMService and an album holding
 * one picture, then opens the chat the way the messages list does. The test checks that the
 * earlier line appears, that an empty send only toasts, and that a typed line and a picked picture
 * arrive as the newest messages in the owner's group history. It also checks that a later line
 * from the owner shows up. The story field is set once by the test and read by play and last, so
 * it must be assigned before either is called.
 */
package com.velrorix.ui.activity.newchat;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.im.IMService;
import com.im.entity.YxConversation;
import com.im.entity.YxMessageExtra;
import com.im.utils.ActLauncher;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.imservice.event.SelectEvent;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.adapter.album.AlbumHelperTest;
import com.velrorix.ui.adapter.album.ImageItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import backend.StoryApi;
import de.greenrobot.event.EventBus;
import io.rong.imlib.IMGroupHistory;
import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Group target id shared by play and last; it stays null until the test creates the story.
     */
    private String story;

    /** A line of the play page, played by from as the chat page of the app sends it. */
    private void play(String from, String text) {
        // The extra's JSON rides on the TextMessage, so the chat list can read the message's type
        // and role from it.
        YxMessageExtra extra = new YxMessageExtra();
        extra.setType("text");
        extra.setRole("侠客", "侠客");
        TextMessage message = TextMessage.obtain(text);
        message.setExtra(extra.getJson());
        // Delivered from the given user into the GROUP conversation keyed by story, so story must
        // already be set.
        IMStore.deliver(from, Conversation.ConversationType.GROUP, story, message);
    }

    @Test
    public void aNewMemberSeesTheHistorySendsAndReceives() throws Exception {
        LocalBackend.start();
        String owner = Calls.login("作者");
        story = StoryApi.newStory(owner, "长安夜雨", "上元夜", "古风");
        play(owner, "今夜的雨下得真大");
        // a follower joins (as the detail page's follow does) and is connected to the IM server by IMService
        String player = Calls.login("玩家");
        // The collect call with the story id as dramaid makes the player follow the story; its
        // reply is ignored.
        Calls.get("http://api.example/api/v3/drama/collect?dramaid=" + story, String.class);
        // The local database is opened under the player's numeric id, and Integer.valueOf throws
        // if the login id is not numeric.
        DBInterface.instance().initDbHelp(app, Integer.valueOf(player));
        // The token "im" plus the player id is registered before the service starts, and the same
        // token goes to IMService's start command, so its connect resolves to this player.
        IMStore.register("im" + player, player);
        Robolectric.buildService(IMService.class, new Intent().putExtra("FLAG_IMSERVICE_TOKEN", "im" + player))
                .create().startCommand(0, 1);
        // a picture on the phone, so that the chat's album is not empty
        Robolectric.setupContentProvider(AlbumHelperTest.MediaProvider.class, MediaStore.AUTHORITY);
        // A real 40 by 40 PNG is written to the cache directory, so the media row inserted below
        // points at an existing file.
        File picture = new File(app.getCacheDir(), "a.png");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(picture));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, picture.getPath());
        values.put(MediaStore.Images.Media.BUCKET_ID, "Camera");
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Read-storage permission is granted so the chat can query the inserted picture for its
        // album.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // the group as the messages list opens it, with the chat group the server tells
        JSONObject info = new JSONObject(Calls.get("http://api.chat.example/api/v3/dialogue/info?type=group&targets="
                + story, String.class)).getJSONArray("targets").getJSONObject(0);
        // The dialogue info for the story must carry the story's title, which confirms that the
        // group lookup matches what newStory created.
        assertEquals("长安夜雨", info.getString("name"));
        // The launcher only records a started activity with the chatGroup from the info reply. The
        // next line takes that intent from the application's shadow and builds it.
        ActLauncher.openGroupNewActivity(app, YxConversation.obtain(Conversation.ConversationType.GROUP, story,
                ""), story, info.getString("chatGroup"), false);
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Each poll advances the main looper by 200 ms, so posted loads run before the list is
        // read again.
        LocalBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shown(chat).contains("今夜的雨下得真大");
        });
        // The chat page is the first fragment; its view holds the edit box and the send and
        // picture buttons.
        View page = chat.getSupportFragmentManager().getFragments().get(0).getView();

        // Clicking send while the edit box is still empty must raise only the empty-message toast.
        page.findViewById(R.id.tv_text_send).performClick();
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_yx_text)).setText("（抖落斗笠上的雨水）掌柜的，来壶热茶。");
        page.findViewById(R.id.tv_text_send).performClick();
        // last reads the owner's history, so this passes only once the typed line has reached the
        // owner's side; it is matched on its opening characters.
        LocalBackend.waitFor(() -> last(owner) instanceof TextMessage
                && ((TextMessage) last(owner)).getContent().startsWith("（抖落"));

        play(owner, "客官稍等");
        LocalBackend.waitFor(() -> shown(chat).contains("客官稍等"));

        // The picture button is clicked only after mAlbumList has filled from the inserted media
        // row.
        LocalBackend.waitFor(() -> !chat.mAlbumList.isEmpty());
        page.findViewById(R.id.iv_btn_pic).performClick();
        // the album picker hands the ticked pictures back as it does
        EventBus.getDefault().post(new SelectEvent(SelectEvent.Event.TYPE_CHAT,
                new java.util.ArrayList<>(Collections.singletonList(new ImageItem(picture.getPath(), null)))));
        LocalBackend.waitFor(() -> last(owner) instanceof ImageMessage);
    }

    /** The texts of the play page's messages. */
    private static String shown(GroupChatActivity chat) {
        // Returns an empty string while there is no fragment or no view yet, so polling before the
        // page is built simply fails to match instead of throwing.
        List<Fragment> pages = chat.getSupportFragmentManager().getFragments();
        if (pages.isEmpty() || pages.get(0).getView() == null) {
            return "";
        }
        ListView list = ((PullToRefreshListView) pages.get(0).getView().findViewById(R.id.prl_chatlist))
                .getRefreshableView();
        StringBuilder texts = new StringBuilder();
        // Every row is built fresh through getView(i, null, list), and each is followed by a
        // newline. Rows with "A" and "B" give "A\nB\n", so contains matches any single row, and a
        // row without the text view adds an empty line.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.tv_chatitem_text);
            texts.append(text == null ? "" : text.getText()).append('\n');
        }
        return texts.toString();
    }

    /** The last message of the story's group the owner holds. */
    private io.rong.imlib.model.MessageContent last(String owner) {
        // Null when the owner holds no messages for the story, which the instanceof checks treat
        // as not yet arrived.
        List<Message> all = IMGroupHistory.of(owner, story);
        return all.isEmpty() ? null : all.get(all.size() - 1).getContent();
    }
}
