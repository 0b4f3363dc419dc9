/*
 * Drives the square's comment flow against the local backend. One user posts a topic over HTTP,
 * then a second user comments on it, replies on that floor and reports the floor twice. Each
 * screen is built from the intent the screen before it recorded, so the steps must run in this
 * order and share one topic id. The logged-in user lives in LoginManager and in the HTTP client's
 * uid header, and login swaps both. The waits let asynchronous callbacks land before the list
 * adapters are read.
 */
package com.velrorix.ui.activity.square;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.testsupport.LocalBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SquareCommentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void commentOnATopicReplyToTheFloorAndReportIt() throws Exception {
        // The backend must be running before login and postTopic, since both create data on it.
        LocalBackend.start();
        login("楼主");
        String topicId = postTopic("今晚开黑", "有人吗");
        // The topic belongs to 楼主, so every comment, reply and report after this comes from a user
        // other than the topic's author.
        login("路人");

        // the topic's thread: a new floor
        SquareCommentActivity.openSelf(app, "今晚开黑", topicId, SquareCommentActivity.SquareCommentType.FLOOR_TYPE_TOPIC);
        // openSelf only records a start on the application, so the controller is built from that
        // recorded intent and gets exactly the extras openSelf put in.
        ActivityController<SquareCommentActivity> threadCtl = Robolectric.buildActivity(SquareCommentActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        final SquareCommentActivity thread = threadCtl.get();
        final ListView floors = (ListView) thread.findViewById(R.id.lv_square_comment);
        ((EditText) thread.findViewById(R.id.et_square_comment)).setText("我来");
        thread.findViewById(R.id.tv_square_comment_send).performClick();
        // The send is asynchronous. A count of 2 means the topic row at position 0 plus the new
        // floor at position 1.
        LocalBackend.waitFor(() -> floors.getAdapter().getCount() == 2);
        View floor = floors.getAdapter().getView(1, null, floors);
        assertEquals("我来", text(floor, R.id.tv_comment_content));
        assertEquals("1楼", text(floor, R.id.tv_comment_floor));
        // Row 0 is the topic itself, and its counter reading 评论 1 shows the new floor was counted
        // on the topic too.
        assertEquals("评论 1", text(floors.getAdapter().getView(0, null, floors), R.id.tv_square_item_comment_num));

        // the floor's replies: a reply, which the thread then counts
        shadowOf(floors).performItemClick(1);
        final ResponseFloorActivity replies = Robolectric.buildActivity(ResponseFloorActivity.class,
                shadowOf(thread).getNextStartedActivity()).setup().get();
        assertEquals("1楼", text(replies.getWindow().getDecorView(), R.id.base_activity_title));
        final ListView replyList = (ListView) replies.findViewById(R.id.lv_square_comment);
        ((EditText) replies.findViewById(R.id.et_square_comment)).setText("几点");
        replies.findViewById(R.id.tv_square_comment_send).performClick();
        // Again two rows: the floor first, then the reply, whose text is shown as 回复 路人：几点.
        LocalBackend.waitFor(() -> replyList.getAdapter().getCount() == 2);
        assertEquals("回复 路人：几点", text(replyList.getAdapter().getView(1, null, replyList), R.id.tv_comment_content));
        // The thread screen, still alive under the reply screen, must pick up the reply count on
        // its floor. Each poll builds the row afresh, so it sees the adapter's current data.
        LocalBackend.waitFor(() -> "1条回复".equals(text(floors.getAdapter().getView(1, null, floors), R.id.tv_comment_reply)));

        // reporting the floor, once
        replies.findViewById(R.id.right_txt).performClick();
        // This intent is kept so the same report screen can be opened a second time below.
        Intent reportIntent = shadowOf(replies).getNextStartedActivity();
        final ReportCommentActivity report = Robolectric.buildActivity(ReportCommentActivity.class, reportIntent).setup().get();
        ((CheckBox) report.findViewById(R.id.cb_ad)).setChecked(true);
        report.findViewById(R.id.right_txt).performClick();
        // Only a successful report finishes the screen, and the toast is read after that.
        LocalBackend.waitFor(report::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Reporting the same floor again, this time ticking a different reason, must be refused
        // with 你已经举报过该评论. The screen must also stay open.
        final ReportCommentActivity again = Robolectric.buildActivity(ReportCommentActivity.class, reportIntent).setup().get();
        ((CheckBox) again.findViewById(R.id.cb_other)).setChecked(true);
        again.findViewById(R.id.right_txt).performClick();
        LocalBackend.waitFor(() -> "你已经举报过该评论".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
        // Only the thread's controller is held, so it alone is destroyed at the end.
        threadCtl.destroy();
    }

    /**
     * Creates the user and sets its nick while holding the Backend class lock, so other code
     * synchronised on Backend never sees the user without a nick. Then it logs in on the app side:
     * LoginManager stores the id and nick, and the HTTP client sends the id as its uid header.
     */
    private void login(String nick) {
        Map<String, Object> u;
        synchronized (Backend.class) {
            u = Backend.newUser();
            u.put("nick", nick);
        }
        LoginManager.getInstance().setData(app, (String) u.get("id"), nick, "", "", "");
        OkHttpClientManager.getInstance().addHeaderUid((String) u.get("id"));
    }

    /** A topic, posted as ReleaseTopicActivity posts it; its id. */
    private static String postTopic(String title, String content) throws Exception {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("title", title);
        params.addParams("token", "1");
        params.addParams("content", content);
        params.addParams("freshman", "0");
        params.addParams("images", "{}");
        // A one-slot array lets the anonymous callback hand its result out. An error becomes an
        // empty JSON object, so the wait still ends and getString("topicID") throws instead.
        final String[] reply = new String[1];
        OkHttpClientManager.putAsy("http://topic-server.example/api/v3/topic/create", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        reply[0] = "{}";
                    }

                    @Override
                    public void onResponse(String response) {
                        reply[0] = response;
                    }
                }, null);
        LocalBackend.waitFor(() -> reply[0] != null);
        return new JSONObject(reply[0]).getString("topicID");
    }

    /**
     * Reads a TextView's text by id inside any view, whether an activity's decor view or a row
     * built from an adapter.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
