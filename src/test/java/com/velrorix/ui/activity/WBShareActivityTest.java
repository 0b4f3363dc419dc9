/*
 * Opens a story detail page through IMUIHelper, fires the share event its JS side would send, and
 * reads what the Umeng share service was given. It then starts WBShareActivity twice with that
 * content, as the share client would.
 */
package com.velrorix.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.umeng.socialize.controller.UMServiceFactory;
import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.rn.RnDetailActivity;
import com.velrorix.rn.components.YXRNComDetail;
import com.velrorix.utils.IMUIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a story: the detail page's share board, and Weibo's answer to its share screen. */
@RunWith(RobolectricTestRunner.class)
public class WBShareActivityTest {

    @Test
    public void theStoryGoesToTheShareBoardAndWeibosCancelClosesItsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The config store is initialized with the application before the detail screen is built.
        SystemConfigSp.instance().init(app);
        Activity card = Robolectric.setupActivity(Activity.class);
        IMUIHelper.openStoryDetail(card, "5001");
        // The detail activity is built from the intent that openStoryDetail started, so it shows
        // story 5001.
        Robolectric.buildActivity(RnDetailActivity.class, shadowOf(card).getNextStartedActivity()).setup();

        // JS "share"; without a picture's key nothing is shared
        YXRNComDetail.getInstance().addEvent("share", "{\"content\":\"上元夜\",\"title\":\"长安夜雨\"}");
        assertNull(UMServiceFactory.getUMSocialService("com.umeng.share").getEntity().getShareContent());
        YXRNComDetail.getInstance().addEvent("share", "{\"content\":\"上元夜\",\"title\":\"长安夜雨\",\"img\":\"\"}");
        String shared = UMServiceFactory.getUMSocialService("com.umeng.share").getEntity().getShareContent();
        // The shared text is the title, the content and the story's read link for id 5001, one per
        // line.
        assertEquals("长安夜雨\n上元夜\nhttp://reader.example/story/read?storyid=5001&from=groupmessage&isappinstalled=1",
                shared);

        // Weibo's share screen, as the Weibo client starts it: its cancel closes it, and one started again at once
        // closes without sharing
        Intent weibo = new Intent(app, WBShareActivity.class).putExtra("title", "长安夜雨").putExtra("share", shared);
        WBShareActivity first = Robolectric.buildActivity(WBShareActivity.class, weibo).setup().get();
        // Idling runs what the first screen posted to the main looper, after which that screen is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());
        // The second instance is only created, and it is already finishing at that point.
        assertTrue(Robolectric.buildActivity(WBShareActivity.class, weibo).create().get().isFinishing());
    }
}
