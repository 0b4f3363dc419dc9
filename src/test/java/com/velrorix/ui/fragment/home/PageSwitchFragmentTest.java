/*
 * Tests for the home tab PageSwitchFragment. It hosts two MyHomeGridFragment pages in the platform
 * fragment manager and shows either the plain home page or the 2D page, depending on the user's
 * level and figure type in UserInfoModel. The first test takes a user from level 0 to the 2D page
 * and checks the intents the switch and upgrade buttons start. It also checks the score bar after
 * a level-up, and that re-attaching the tab does not add its pages twice. The second test checks
 * that a state message without user info raises no toast.
 */
package com.velrorix.ui.fragment.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.R;
import com.velrorix.cartoon.InfoEditActivity;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.other.WebViewFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageSwitchFragmentTest {
    /**
     * Set at the start of each test; view() and shown() search this activity's window.
     */
    private FragmentActivity host;

    @Test
    public void theHomePageTurnsIntoThe2dPageOnceTheUserHasAFigure() throws Exception {
        LocalBackend.start();
        String me = Calls.login("小鹿");
        // The fields go in as alternating key and value arguments.
        Backend.put(Backend.user(me), "avatar", "", "sex", "0", "intro", "");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SystemConfigSp.instance().init(host); // as MainActivity, the page's host, does
        PageSwitchFragment tab = new PageSwitchFragment();
        // The tab is added hidden so its pages are built before it is shown.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).hide(tab).commitNow();
        // The pages go through the platform fragment manager, which the support manager's
        // commitNow does not flush.
        host.getFragmentManager().executePendingTransactions(); // its two pages
        // the "我的" tab is chosen, as MainActivity shows it
        host.getSupportFragmentManager().beginTransaction().show(tab).commitNow();
        until(() -> "小鹿".equals(shown(R.id.tv_home_name)));
        assertEquals("ID: " + me, shown(R.id.tv_id));

        // level 0: the switch opens the level-up page of the editor
        view(R.id.iv_home_switch).performClick();
        Intent edit = shadowOf(host).getNextStartedActivity();
        assertEquals(InfoEditActivity.class.getName(), edit.getComponent().getClassName());
        // The default of 0 makes a missing extra fail this check.
        assertEquals(2, edit.getIntExtra("INFO_USER_SHOW", 0));

        // today's login makes level 1, a type gives a figure: the switch turns to the 2D page
        Calls.get("http://api.example/api/v3/user/login/reward?uid=" + me, String.class);
        UserInfoModel.getInstance().setCartoonType(0, 1);
        // The test waits for both the type and the level before clicking; otherwise the switch
        // could still open the editor.
        until(() -> UserInfoModel.getInstance().getUserInfo().type == 1);
        until(() -> UserInfoModel.getInstance().getUserInfo().level.num == 1);
        view(R.id.iv_home_switch).performClick();
        until(() -> "属性: 萝莉".equals(shown(R.id.tv_home_type)));
        assertEquals("变身成功", ShadowToast.getTextOfLatestToast());
        view(R.id.iv_cartoon_pet).performClick();
        assertTrue(shown(R.id.tv_cartoon_process).startsWith("孵化进度:"));
        view(R.id.tv_home_upgrade).performClick();
        Intent up = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewFragmentActivity.class.getName(), up.getComponent().getClassName());
        assertTrue(up.getStringExtra("WEBVIEW_URL").endsWith("?userId=" + me));

        // levels up past the bar's old length: the bar stands at the new score
        Backend.put(Backend.user(me), "exp", 150);
        UserInfoModel.getInstance().reqHomeInfo(true);
        // A ProgressBar clamps progress to its max, so reading back 150 proves the max grew past
        // the old bar length.
        until(() -> "150/200".equals(shown(R.id.tv_home_score)));
        assertEquals(150, ((ProgressBar) view(R.id.pb_cartoon_progress)).getProgress());

        // its view made again, the tab has its two pages once
        host.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        host.getFragmentManager().executePendingTransactions();
        assertEquals(2, host.getFragmentManager().getFragments().stream()
                .filter(page -> page instanceof MyHomeGridFragment).count());
    }

    @Test
    public void aStateMessageWithoutItsInfoIsPassedOver() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SystemConfigSp.instance().init(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PageSwitchFragment()).commitNow();
        // The message runs on the main looper, so the looper must be idled before checking for a
        // toast.
        UserInfoModel.getInstance().sendMsg(UserInfoModel.MSG_STATE, UserInfoModel.FLG_END);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    /** The shown view of that id (each page has its own). */
    private View view(int id) {
        return find(host.getWindow().getDecorView(), id);
    }

    private static View find(View v, int id) {
        // Only shown views match, so the hidden page's view with the same id is skipped. The
        // search is depth-first and returns the first match.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String shown(int id) {
        View v = view(id);
        // Returns null when no shown view has the id. Callers compare with the literal on the
        // left, so null gives false instead of throwing.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** Lets time pass (the pages refresh after a delay) until the condition holds. */
    private static void until(Callable<Boolean> condition) throws Exception {
        LocalBackend.waitFor(() -> {
            // Each poll advances the main looper's clock by 100 ms, so delayed refreshes get to
            // run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }
}
