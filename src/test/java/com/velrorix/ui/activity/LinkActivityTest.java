/*
 * Drives LinkActivity with view intents for each link host and checks which screen it starts and
 * with what extras. open builds the activity and requires that it finishes at once. It then takes
 * the next started intent off the application's queue, so each call consumes one intent, and a
 * leftover would be read by the next call. The createTopic link is the one whose start waits on a
 * server reply.
 */
package com.velrorix.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.im.activitys.FragmentWdAct;
import com.velrorix.rn.RnDetailActivity;
import com.velrorix.rn.RnMainActivity;
import com.velrorix.rn.components.YXRNComDetail;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.add.ReleaseTopicActivity;
import com.velrorix.ui.activity.home.FriendListActivity;
import com.velrorix.ui.activity.home.HisFamilyE;
import com.velrorix.ui.activity.home.OtherHomeActivity;
import com.velrorix.ui.activity.other.FavorOrCollectActivity;
import com.velrorix.ui.activity.other.WebViewFragmentActivity;
import com.velrorix.ui.activity.square.SquareCommentActivity;
import com.velrorix.ui.activity.story.ZiXiDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App links (yuxi://host/id) open their screens through LinkActivity; officialStory: OfficialPlayTest. */
@RunWith(RobolectricTestRunner.class)
public class LinkActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns null when LinkActivity started nothing, which the last two checks rely on.
     */
    private Intent open(String link) {
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        assertTrue(activity.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    private void opens(String link, Class<?> screen) {
        Intent next = open(link);
        // The link is the assertion message, so a failure names the link that went wrong.
        assertEquals(link, screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachHostOpensItsScreen() throws Exception {
        LocalBackend.start();
        String me = Calls.login("小明");
        // A logged-in user with a phone number stored on the backend is in place before any link
        // is opened.
        synchronized (Backend.class) {
            Backend.user(me).put("phone", "13800000009");
        }
        opens("yuxi://person/10001", OtherHomeActivity.class);
        opens("yuxi://story/42", RnDetailActivity.class);
        // The story link also stores its id in the detail component's static field.
        assertEquals("42", YXRNComDetail.mCurrentTheaterId);
        opens("yuxi://topic/7", SquareCommentActivity.class);
        opens("yuxi://selfstory/8", ZiXiDetailsActivity.class);
        opens("yuxi://createStory", RnMainActivity.class);
        opens("yuxi://createSelfStory", RnMainActivity.class);
        opens("yuxi://family/10001", HisFamilyE.class);
        opens("yuxi://wdCreate", FragmentWdAct.class);
        // The wdEdit and collection links are checked by their extras: the id goes in
        // Wd_Novel_Edit, and a collection link carries TYPE "1".
        assertEquals("5", open("yuxi://wdEdit/5").getStringExtra("Wd_Novel_Edit"));
        assertEquals("1", open("yuxi://collection/10001").getStringExtra("TYPE"));
        opens("yuxi://like/10001", FavorOrCollectActivity.class);
        opens("yuxi://friendList", FriendListActivity.class);
        opens("yuxi://level", WebViewFragmentActivity.class);
        // a topic is written only after the server's check
        Robolectric.buildActivity(LinkActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("yuxi://createTopic")))
                .setup();
        // peek leaves the intent queued so the next line can take it, whereas polling with get
        // would consume it.
        LocalBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ReleaseTopicActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // nothing for a friend link or another host
        assertNull(open("yuxi://friend/3"));
        assertNull(open("yuxi://shop/3"));
    }
}
