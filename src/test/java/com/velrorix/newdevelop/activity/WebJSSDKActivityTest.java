/*
 * Logs in, opens WebJSSDKActivity with a home-grid page URL carrying the user's id, and checks
 * that the WebView loaded it and that a cookie carries the uid. It then calls the WEBJS JavaScript
 * interface reflectively, as the page's script would, checking which screen each call starts or
 * that the activity finishes.
 */
package com.velrorix.newdevelop.activity;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.im.entity.YxConversation;
import com.im.utils.ConstantValues;
import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.ui.activity.newchat.GroupChatActivity;
import com.velrorix.ui.activity.other.ModifyMyStoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebJSSDKActivityTest {

    @Test
    public void aHomeGridPageLoadsWithTheLoginAndItsScriptOpensTheAppsScreens() throws Exception {
        // The id returned by login becomes both uid and rid in the page URL and is the value later
        // expected in the cookie.
        String me = Calls.login("小鹿");
        // as HomeGridAdapter opens a web item of the home grid
        String url = "http://star.host.example/new/app/my_drama.html?uid=" + me + "&rid=" + me + "&time=1";
        WebJSSDKActivity act = Robolectric.buildActivity(WebJSSDKActivity.class,
                new Intent().putExtra("WEBVIEW_URL", url)).setup().get();
        WebView web = (WebView) act.findViewById(R.id.web_view);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("yuxi_uid=" + me));

        // the page's script, through the WEBJS bridge
        Object page = shadowOf(web).getJavascriptInterface("WEBJS");
        call(page, "chat", "5001");
        Intent chat = shadowOf(act).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("5001", ((YxConversation) chat.getParcelableExtra(ConstantValues.FLAG_CONVERSATION)).getTargetId());
        call(page, "editSelfStory", "101");
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(ModifyMyStoryActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("101", edit.getStringExtra("STORY_ID"));
        // An empty id must start no screen.
        call(page, "chat", "");
        assertEquals(null, shadowOf(act).getNextStartedActivity());
        call(page, "pop");
        assertTrue(act.isFinishing());
    }

    /**
     * Invokes every declared method with that name, passing the strings as its arguments;
     * setAccessible also reaches non-public methods, and a mismatched argument count makes invoke
     * throw.
     */
    private static void call(Object bridge, String name, String... args) throws Exception {
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, (Object[]) args);
            }
        }
    }
}
