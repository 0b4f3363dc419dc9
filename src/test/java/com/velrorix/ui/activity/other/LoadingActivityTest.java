/*
 * Covers the first and second start of LoadingActivity. On first run it shows a five-page guide
 * whose row of dots jumps to pages, with the start button hidden until the last page. Pressing
 * that button must finish the activity and open LoginMobileActivity. A second start in the same
 * test must finish at once and go to SplashActivity, so the first run leaves state behind that the
 * second one reads.
 */
package com.velrorix.ui.activity.other;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.velrorix.R;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void firstRunShowsTheGuidePagesThenTheLogin() throws Exception {
        LocalBackend.start();
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.jazzy_pager);
        View start = activity.findViewById(R.id.loading_start);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, start.getVisibility());

        // the dots below the pages lead to their page; the last page has the start button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((ViewGroup) activity.findViewById(R.id.ll_page_num)).getChildAt(4).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(LoginMobileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the next start has no guide
        LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
