/*
 * Posts a topic with a camera photo through ReleaseTopicActivity and finds it in the server's
 * topic list. It then opens the topic's comment page to check the head row and the title. A second
 * test checks that blank content is refused. The @Before method logs in a backend user with a
 * phone number, and topic reads the list through OkHttpClientManager with a callback and waitFor.
 */
package com.velrorix.ui.activity.add;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.square.SquareCommentActivity;
import com.velrorix.utils.IMUIHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReleaseTopicActivityTest {
    /**
     * The Robolectric application, used to open the comment page and to read started intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Unlike Calls.login, this sets only LoginManager (with an empty token) and the uid header,
     * and ClientManager gets no token. The stored phone number lets the server's mobile check
     * pass.
     */
    @Before
    public void login() throws Exception {
        LocalBackend.start();
        Map<String, Object> u;
        synchronized (Backend.class) {
            u = Backend.newUser();
            u.put("nick", "小明");
            u.put("phone", "13900000021");
        }
        LoginManager.getInstance().setData(app, (String) u.get("id"), "小明", "", "", "");
        OkHttpClientManager.getInstance().addHeaderUid((String) u.get("id"));
    }

    @Test
    public void postedTopicWithAPhotoIsListedAndOpensWithItsComments() throws Exception {
        // the "+" menu's topic item: the server's check lets a user with a bound mobile number in
        Activity main = Robolectric.setupActivity(Activity.class);
        // The topic screen starts only after the server replies, so the start is awaited rather
        // than read at once.
        IMUIHelper.openTopicActivity(main);
        LocalBackend.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        final ReleaseTopicActivity post = Robolectric.buildActivity(ReleaseTopicActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        post.textinputTopicName.getEditText().setText("周末去哪");
        post.textinputIntroduce.getEditText().setText("一起去爬山吧");
        // Storage is reported mounted before the add-image click.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        post.findViewById(R.id.iv_add_image).performClick();
        // The image click opens a dialog whose camera item starts a capture activity; that
        // activity's result is fed back with a 40 by 30 bitmap as data.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_camera).performClick();
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        post.findViewById(R.id.right_txt).performClick();
        LocalBackend.waitFor(post::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        JSONObject topic = topic("周末去哪");
        // The first image URL starts with the upload path, which shows the photo reached the
        // server.
        assertTrue(topic.getJSONArray("images").getString(0).startsWith("http://img.app.example/upload/"));
        // Opens the comment page for the found topicID as a topic floor, then builds the page from
        // the started intent.
        SquareCommentActivity.openSelf(app, "", topic.getString("topicID"), SquareCommentActivity.SquareCommentType.FLOOR_TYPE_TOPIC);
        ActivityController<SquareCommentActivity> pageCtl = Robolectric.buildActivity(SquareCommentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        SquareCommentActivity page = pageCtl.get();
        ListView list = (ListView) page.findViewById(R.id.lv_square_comment);
        // Row 0 is the topic's head row; it is polled until visible, and then its content and the
        // page title are checked.
        final View head = list.getAdapter().getView(0, null, list);
        LocalBackend.waitFor(() -> head.getVisibility() == View.VISIBLE);
        assertEquals("一起去爬山吧", ((TextView) head.findViewById(R.id.tv_square_item_content)).getText().toString());
        assertEquals("周末去哪", ((TextView) page.findViewById(R.id.base_activity_title)).getText().toString());
        pageCtl.destroy();
    }

    @Test
    public void topicWithoutContentIsNotSent() throws Exception {
        // Built directly, without going through the menu's server check.
        ReleaseTopicActivity post = Robolectric.buildActivity(ReleaseTopicActivity.class).setup().get();
        post.textinputTopicName.getEditText().setText("没有内容的话题");
        // A text of spaces only counts as no content, and no topic with this title must appear on
        // the server.
        post.textinputIntroduce.getEditText().setText("   ");
        post.findViewById(R.id.right_txt).performClick();
        assertEquals("请填写完整内容", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        assertNull(topic("没有内容的话题"));
    }

    /** The topic with this title in the square's list, through the app's HTTP client; null if none. */
    private static JSONObject topic(String title) throws Exception {
        // A one-slot array lets the anonymous callback store the reply; null means no answer has
        // come yet.
        final String[] reply = new String[1];
        OkHttpClientManager.getAsyn("http://topic-server.example/api/v3/topic/list?count=1000",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // An error stores an empty string so that the wait still ends.
                        reply[0] = "";
                    }

                    @Override
                    public void onResponse(String response) {
                        reply[0] = response;
                    }
                });
        LocalBackend.waitFor(() -> reply[0] != null);
        JSONArray topics = new JSONObject(reply[0]).getJSONArray("topics");
        // Returns the first topic whose title matches exactly.
        for (int i = 0; i < topics.length(); i++) {
            if (title.equals(topics.getJSONObject(i).getString("title"))) {
                return topics.getJSONObject(i);
            }
        }
        return null;
    }
}
