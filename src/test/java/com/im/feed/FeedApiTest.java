/*
 * Drives a drama feed end to end against LocalBackend, switching the logged-in user with
 * Calls.login between steps. An editor creates the drama and its roles through the admin API, one
 * user posts as a role, and another replies in that post's thread. Screens open from the intent
 * IMUIHelper builds, and fragments are found by class in the activity. Every wait goes through
 * until, which keeps advancing the main looper so that the app's delayed work runs while the test
 * polls.
 */
package com.im.feed;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.im.activitys.FragmentModelAct;
import com.im.entity.EnResultFeedComments;
import com.im.entity.FeedEntity.FeedComment;
import com.im.entity.FeedEntity.FeedText;
import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.utils.IMUIHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A drama's feed (FragmentModelAct): an interaction posted as a role, its author's summary, a reply in its thread. */
@RunWith(RobolectricTestRunner.class)
public class FeedApiTest {
    @Test
    public void aRoleSpeaksInTheFeedAndAnotherAnswersInTheThread() throws Exception {
        LocalBackend.start();
        Calls.login("编辑");
        // The admin call answers with JSON whose dramaId the rest of the test opens.
        String dramaId = new JSONObject(Calls.put("http://app.example/admin/feed", JsonParser.parseString(
                "{title:'颁奖夜',content:'<p>红毯</p>',roles:[{name:'影帝'},{name:'记者'}]}"), String.class))
                .getString("dramaId");

        Calls.login("阿星");
        FragmentModelAct act = open(dramaId, "");
        View main = in(act, FeedMainFragment.class);
        until(() -> text(main, R.id.tv_feed_title).equals("颁奖夜"));
        ((TextView) main.findViewById(R.id.et_yx_text)).setText("感谢大家");
        // no role chosen yet: nothing is sent
        main.findViewById(R.id.tv_text_send).performClick();
        // The text is still in the box, which shows that the tap above sent nothing.
        assertEquals("感谢大家", text(main, R.id.et_yx_text));
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.hs_feed_actors)).getChildAt(0)).getChildAt(0).performClick();
        // Tapping the first child of the first actor tile opens this dialog; choosing
        // tv_role_comment sets the role, so the next send goes through.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_role_comment).performClick();
        main.findViewById(R.id.tv_text_send).performClick();
        until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        ListView list = (ListView) main.findViewById(R.id.lv_feed_list);
        int first = list.getHeaderViewsCount();
        // The newest post sits right after the list's header views.
        FeedText posted = (FeedText) list.getAdapter().getItem(first);
        assertEquals("影帝", posted.roleName);
        list.getAdapter().getView(first, null, list).findViewById(R.id.hi_text_creator).performClick();
        // The author's page counts the roles they have posted as: one here.
        until(() -> in(act, FeedUserFragment.class) != null
                && text(in(act, FeedUserFragment.class), R.id.tv_feed_types).equals("使用1种不同身份"));

        // another user answers in its thread, opened as the messages tab opens it
        Calls.login("小记");
        // Opening with the post's id shows its thread instead of the whole feed.
        FragmentModelAct thread = open(dramaId, String.valueOf(posted.id));
        View detail = in(thread, FeedDetailFragment.class);
        until(() -> detail.findViewById(R.id.lv_feed_list).getVisibility() == View.VISIBLE);
        // the soft keyboard pushes the input bar up, which shows the roles but the author's: 记者 is tapped
        View bar = detail.findViewById(R.id.ll_comment_input);
        // Moves the bar 400 px up by hand, as the keyboard would.
        bar.layout(bar.getLeft(), bar.getTop() - 400, bar.getRight(), bar.getBottom() - 400);
        ViewGroup roles = (ViewGroup) detail.findViewById(R.id.ll_role_list);
        // Of the two roles only one is offered, 记者; the author's 影帝 is left out.
        assertEquals(1, roles.getChildCount());
        roles.getChildAt(0).performClick();
        TextView input = (TextView) detail.findViewById(R.id.et_yx_text);
        assertEquals("记者说：", input.getHint().toString());
        input.setText("获奖感言？");
        detail.findViewById(R.id.tv_text_send).performClick();
        // An empty hint marks the reply as sent.
        until(() -> input.getHint().length() == 0);
        // textFloor.get(0) is the first reply in the thread, fetched from the backend directly
        // rather than from the screen.
        FeedComment reply = Calls.get("http://api.example/api/v5/drama/text/get?textId=" + posted.id,
                EnResultFeedComments.class).text.textFloor.get(0);
        assertEquals("记者", reply.roleName);
        assertEquals("获奖感言？", reply.content);
    }

    @Test
    public void leavingBeforeTheFeedShows() throws Exception {
        LocalBackend.start();
        Calls.login("编辑");
        String dramaId = new JSONObject(Calls.put("http://app.example/admin/feed", JsonParser.parseString(
                "{title:'颁奖夜',content:'<p>红毯</p>',roles:[{name:'影帝'}]}"), String.class)).getString("dramaId");
        Activity from = Robolectric.setupActivity(Activity.class);
        IMUIHelper.openFeedActivity(from, dramaId, "");
        // When the feed was requested; the wait below measures the backend's quiet time against
        // it.
        long sent = System.currentTimeMillis();
        ActivityController<FragmentModelAct> feed = Robolectric.buildActivity(FragmentModelAct.class,
                shadowOf(from).getNextStartedActivity()).setup();
        // the feed has come, and the user goes back within the half second before it shows
        LocalBackend.waitFor(() -> Backend.idleMillis() > 200 && System.currentTimeMillis() - Backend.idleMillis() >= sent);
        feed.pause().stop().destroy();
        // Delayed messages still queued run against the destroyed activity; the test passes if
        // none of them throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The feed as a card of the recommended page (no text id) or a comment notice (its text id) opens it. */
    private static FragmentModelAct open(String dramaId, String textId) {
        Activity from = Robolectric.setupActivity(Activity.class);
        IMUIHelper.openFeedActivity(from, dramaId, textId);
        // The activity is built from the intent IMUIHelper actually started, so its extras are the
        // app's own.
        return Robolectric.buildActivity(FragmentModelAct.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Waits for the condition while the app's delayed messages come due. */
    private static void until(Callable<Boolean> condition) throws Exception {
        LocalBackend.waitFor(() -> {
            // Each poll advances the clock 100 ms before checking.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    private static View in(FragmentModelAct act, Class<? extends Fragment> type) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            // First fragment of that class, added or not; getView is null if it has no view.
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
