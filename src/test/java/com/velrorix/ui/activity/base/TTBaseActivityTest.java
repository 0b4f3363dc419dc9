/*
 * Robolectric tests for the base screen, using a small Screen subclass that builds its content the
 * way a settings screen does. The first test logs in, runs the screen to visible, and checks the
 * title text, that the inflated content lies below the top bar, and that the left button finishes
 * the screen. The second test covers three starts. A restored start with no login must finish at
 * once and relaunch LoadingActivity with the task cleared. A first start with no login, and a
 * restored start with a login, must both build their content.
 */
package com.velrorix.ui.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.im.basemng.LoginManager;
import com.velrorix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TTBaseActivityTest {

    /** A screen built as the app's settings screens are (home.HelpMessageActivity). */
    public static class Screen extends TTBaseActivity {
        /**
         * The last child added to topContentView by onCreate. It stays null when the base class
         * asks for a restart, which the restore test checks.
         */
        View content;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Builds the content only when the base onCreate did not ask for a restart, so a
            // screen that is about to finish never inflates its layout.
            if (!super.isNeedRestart()) {
                LayoutInflater.from(this).inflate(R.layout.activity_help_message, topContentView);
                // The inflated layout is appended to topContentView, so its root is the last
                // child.
                content = topContentView.getChildAt(topContentView.getChildCount() - 1);
                setTitle("帮助信息");
                setLeftButton(R.drawable.back_default_btn);
            }
        }
    }

    /**
     * Sets the logged-in user id in LoginManager and leaves the other fields empty. An empty uid
     * counts as no login in the restore test.
     */
    private static void login(String uid) {
        LoginManager.getInstance().setData(RuntimeEnvironment.getApplication(), uid, "", "", "", "");
    }

    @Test
    public void contentSitsUnderTheTitleBarAndBackFinishes() {
        login("7");
        // visible() attaches the window so a layout pass runs; without it the content height and
        // top would stay 0.
        Screen screen = Robolectric.buildActivity(Screen.class).setup().visible().get();
        assertEquals("帮助信息", ((TextView) screen.findViewById(R.id.base_activity_title)).getText().toString());
        assertTrue(screen.content.getHeight() > 0);
        // The content's top at or below the bar's bottom shows it is laid out under the title bar,
        // not behind it.
        assertTrue(screen.content.getTop() >= screen.topBar.getBottom());
        assertEquals(View.VISIBLE, screen.topLeftBtn.getVisibility());

        screen.topLeftBtn.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void onlyARestoredScreenWithNoLoginRestartsFromTheLauncher() {
        login("");
        // Passing a non-null Bundle to create makes the activity see a saved state, as after the
        // process was killed.
        ActivityController<Screen> restored = Robolectric.buildActivity(Screen.class).create(new Bundle());
        assertTrue(restored.get().isFinishing());
        assertNull(restored.get().content);
        Intent next = shadowOf(restored.get()).getNextStartedActivity();
        assertEquals("com.velrorix.ui.activity.other.LoadingActivity", next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the relaunch drops the restored back stack.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // A first start with no login is the login and register screens' normal case.
        Screen fresh = Robolectric.buildActivity(Screen.class).create().get();
        assertFalse(fresh.isFinishing());
        assertNotNull(fresh.content);

        login("7");
        // Same restored start, now with uid "7" logged in, so no restart is expected.
        Screen rotated = Robolectric.buildActivity(Screen.class).create(new Bundle()).get();
        assertFalse(rotated.isFinishing());
        assertNotNull(rotated.content);
    }
}
