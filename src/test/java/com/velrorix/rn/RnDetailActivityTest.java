/*
 * Opens RnDetailActivity the way a story card does and idles the main looper so the detail React
 * context exists. It then sends events to the YXRNComDetail module as the detail page's JS would,
 * and checks what each starts. Photo opens the gallery, invite shows a dialog, and claim opens
 * RnMainActivity in type "2" for the story, which creates the role React context. Chat needs a
 * chat room id to open the group chat, and reader opens the reading screen for the story.
 */
package com.velrorix.rn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.rn.components.YXRNComDetail;
import com.velrorix.rn.components.YXRNCommponent;
import com.velrorix.ui.activity.newchat.GroupChatActivity;
import com.velrorix.ui.activity.story.ReadActivity;
import com.velrorix.utils.IMUIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RnDetailActivityTest {

    @Test
    public void detailModuleOpensThePhotosTheInviteTheRoleScreenTheGroupChatAndTheTranscript() {
        Application app = RuntimeEnvironment.getApplication();
        // The config store is initialised before any screen reads it.
        SystemConfigSp.instance().init(app); // as SplashActivity does
        Activity card = Robolectric.setupActivity(Activity.class);
        IMUIHelper.openStoryDetail(card, "5001"); // as a story card opens it
        // Granted before the detail screen is set up.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(RnDetailActivity.class, shadowOf(card).getNextStartedActivity()).setup();
        // Runs the work posted during setup so the detail React context has been created before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        RnInstanceModel model = RnInstanceModel.getRnInstanceManager(app);
        assertNotNull(model.getDetailManager().getCurrentReactContext());
        YXRNComDetail module = YXRNComDetail.getInstance();
        assertEquals("YXTheaterDetail", module.getName());

        // "photo" opens the gallery; "invite" with a click shows the invite dialog
        module.addEvent("photo", "{}");
        // Photo and invite post their work to the main looper, so the looper is idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_PICK, shadowOf(app).getNextStartedActivity().getAction());
        module.addEvent("invite", "{\"id\":\"5001\",\"title\":\"长安夜雨\",\"intro\":\"\",\"portrait\":\"\","
                + "\"chatid\":\"800001\",\"click\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // JS of the detail page: "claim" a role
        module.addEvent("claim", "{}");
        // Claim, chat and reader are checked without idling, so they start their screens within
        // addEvent itself.
        Intent role = shadowOf(app).getNextStartedActivity();
        assertEquals(RnMainActivity.class.getName(), role.getComponent().getClassName());
        // Claim leaves the type and theater id in YXRNCommponent's static fields, where
        // RnMainActivity reads them.
        assertEquals("2", YXRNCommponent.mCurrentType);
        assertEquals("5001", YXRNCommponent.mCurrentTheaterId);
        // Building the role screen is what creates the role manager's React context checked next.
        Robolectric.buildActivity(RnMainActivity.class, role).setup();
        assertNotNull(model.getRoleManager().getCurrentReactContext());

        // "chat" with the groups of the story; without the chat room's id nothing opens
        module.addEvent("chat", "{\"group\":\"5001\",\"title\":\"长安夜雨\"}");
        // Without a chatroom field no chat opens.
        assertNull(shadowOf(app).getNextStartedActivity());
        module.addEvent("chat", "{\"group\":\"5001\",\"title\":\"长安夜雨\",\"chatroom\":\"800001\"}");
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("5001", chat.getStringExtra("FLAG_GROUP_DRAMAID"));
        assertEquals("800001", chat.getStringExtra("FLAG_GROUP_CHAT"));

        // The payload is only the title; the asserted story id comes from the story this detail
        // screen was opened with.
        module.addEvent("reader", "长安夜雨");
        Intent read = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("5001", read.getStringExtra("STORY_ID"));
    }
}
