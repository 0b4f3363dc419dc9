/*
 * Robolectric tests of how incoming messages become notifications: a chat message delivered to a
 * running IMService, and push broadcasts that carry JSON payloads. Each test logs in, delivers,
 * and idles the main looper so that posted work runs. It then starts NotiService by hand from the
 * intent the app queued and reads the posted notification back from the shadow
 * NotificationManager.
 */
package com.im;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.im.basemng.LoginManager;
import com.velrorix.DB.DBInterface;
import com.velrorix.imservice.manager.http.SquareCommentManager;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.activity.square.SquareCommentActivity;

import io.rong.imlib.IMStore;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotiServiceTest {

    @Test
    public void receivedChatMessageShowsNotificationThatOpensTheMessagesPage() {
        Application app = RuntimeEnvironment.getApplication();
        // logged in as 301, as the login screen leaves it
        LoginManager.getInstance().setData(app, "301", "me", "", "im-301", "req-301");
        // The message store is opened for the same user id 301 that setData logged in, before
        // IMService starts.
        DBInterface.instance().initDbHelp(app, 301);
        // Registers the IM token that IMService is given below under user 301.
        IMStore.register("im-301", "301");
        Robolectric.buildService(IMService.class, new Intent(app, IMService.class)
                .putExtra("FLAG_IMSERVICE_TOKEN", "im-301")).create().startCommand(0, 1);
        // Runs the service's posted start-up work before any message arrives.
        shadowOf(Looper.getMainLooper()).idle();

        IMStore.deliver("302", Conversation.ConversationType.PRIVATE, "301", TextMessage.obtain("在吗"));
        // Advances the clock 400 ms, so work that the message handling posts with a delay also
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent started;
        // Earlier started services are used up and skipped until the one aimed at NotiService
        // comes.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(NotiService.class.getName()));
        // Robolectric only records startService, so the service is built from that intent to run
        // what a real start would.
        Robolectric.buildService(NotiService.class, started).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = null;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.contentIntent != null) { // not IMService's own foreground one
                // A second notification with a tap intent fails the test here.
                assertNull(shown);
                shown = n;
            }
        }
        assertEquals("在吗", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, tap.getIntExtra("FLAG_NOTI_TYPE", -1));
    }

    @Test
    public void pushedPostOpensItsCommentsAndAPushedNoticeIsShown() {
        Application app = RuntimeEnvironment.getApplication();
        LoginManager.getInstance().setData(app, "301", "me", "", "im-301", "req-301");
        // the push client hands a payload on (action 10001) in its broadcast, which the manifest routes
        app.sendBroadcast(payload("{\"t\":\"s\",\"a\":\"p:501\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The first payload leads straight to an activity: the comments screen, with 501 also held
        // by SquareCommentManager.
        Intent post = shadowOf(app).getNextStartedActivity();
        assertEquals(SquareCommentActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("501", SquareCommentManager.getInstance().getTopicId());

        String notice = "{\"notif\":\"新活动开始啦\",\"type\":\"activity\"}";
        app.sendBroadcast(payload(notice));
        shadowOf(Looper.getMainLooper()).idle();
        // The second payload, with notif and type, leads to NotiService instead, which is started
        // by hand as in the first test.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotiService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(NotiService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the only notification this test produces.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("新活动开始啦", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent carries the whole payload text unchanged, not only the notif field.
        assertEquals(notice, tap.getStringExtra("FLAG_NOTI_SHOW"));
    }

    /**
     * Builds the broadcast the push client sends: an int action extra and the JSON as bytes in the
     * platform's default charset.
     */
    private static Intent payload(String json) {
        Bundle extras = new Bundle();
        extras.putInt("action", 10001);
        extras.putByteArray("payload", json.getBytes());
        return new Intent("com.igexin.sdk.action.com.velrorix").putExtras(extras);
    }
}
