/*
 * Checks that the web page activity, started with a level-upgrade page in the WEBVIEW_URL extra,
 * loads that exact URL into its fragment's WebView and hides the top-right title. It also checks
 * that the screen shows a 明细 link, and that tapping it starts another web page activity on
 * upgrade_details.html with the same userId query.
 */
package com.velrorix.ui.activity.other;

import android.content.Intent;
import android.view.View;

import com.velrorix.R;
import com.velrorix.ui.fragment.other.WebviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentActivityTest {

    @Test
    public void levelPageLoadsAndOpensItsDetails() {
        // The query must survive the page swap: the details URL expected at the end still carries
        // userId=7.
        String url = "http://star.example/2d/how_to_upgrade.html?userId=7";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewFragmentActivity.class);
        intent.putExtra("WEBVIEW_URL", url);
        WebViewFragmentActivity activity = Robolectric.buildActivity(WebViewFragmentActivity.class, intent).setup().get();
        // setup() has already run create, start and resume, so the fragment under
        // R.id.webviewFragment exists and can be cast here.
        WebviewFragment page = (WebviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.webviewFragment);

        assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, page.topRightTitleTxt.getVisibility());
        assertEquals("明细", page.rlRightText.getText().toString());
        // Under Robolectric the click only records the start intent, which getNextStartedActivity
        // then reads back.
        page.rlRightText.performClick();
        assertEquals("http://star.example/2d/upgrade_details.html?userId=7",
                shadowOf(activity).getNextStartedActivity().getStringExtra("WEBVIEW_URL"));
    }
}
