/*
 * Runs the first-login flow from MainActivity through TopicGuideActivity against the local
 * backend. Two saved preferences make MainActivity start the guide for a result. The guide is then
 * built from that exact intent and driven through its steps: the name check, picking an interest
 * from the list the backend provides, and publishing the generated post. Finally the test checks
 * the backend and returns the result to MainActivity, which then shows the square fragment.
 */
package com.velrorix.cartoon;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.utils.SharedPreferenceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StoryApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first login's guide: name, interests and a first square post (扩列宣言), then the square tab. */
@RunWith(RobolectricTestRunner.class)
public class TopicGuideActivityTest {

    @Test
    public void aNewUserIntroducesHimselfAndLandsOnTheSquare() throws Exception {
        LocalBackend.start();
        Application app = RuntimeEnvironment.getApplication();
        String me = Calls.login("小白");
        // Creates a story in the 武侠 genre for this user, and 武侠 later appears as the second entry
        // in the interest list.
        StoryApi.newStory(me, "江湖夜雨", "十年灯", "武侠");
        // a user just signed up (the login keeps that), past the desktop permission question
        SharedPreferenceUtils.saveBooleanDate(app, "FIRST_GUIDE_TOPIC", true);
        SharedPreferenceUtils.saveIntData(app, "DESKTOP_SHOW_PERMISSION", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advancing the main looper 500 ms lets MainActivity get to starting the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The guide is started with request code 101, which is the code MainActivity's result
        // arrives under later.
        assertEquals(101, asked.requestCode);
        TopicGuideActivity guide = Robolectric.buildActivity(TopicGuideActivity.class, asked.intent).setup().get();

        TextView nick = (TextView) guide.findViewById(R.id.et_username);
        nick.setText("");
        // An empty name stops the guide at its first step with a toast.
        guide.findViewById(R.id.iv_guide_next).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        nick.setText("小白");

        guide.findViewById(R.id.ll_info_favor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView favors = (ListView) guide.findViewById(R.id.lv_info_favor);
        // The interest list is filled asynchronously, so the test polls until all three rows are
        // present.
        LocalBackend.waitFor(() -> favors.getAdapter().getCount() == 3);
        TextView cell = (TextView) favors.getAdapter().getView(1, null, favors).findViewById(R.id.tv_row_0);
        assertEquals("武侠", cell.getText().toString());
        // Selecting the cell and then confirming with the right-hand title button writes the
        // choice back into the guide's interest field.
        cell.performClick();
        guide.findViewById(R.id.tv_fragment_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("武侠", ((TextView) guide.findViewById(R.id.tv_info_favor)).getText().toString());

        guide.findViewById(R.id.iv_guide_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String topic = ((TextView) guide.findViewById(R.id.et_topic_create)).getText().toString();
        // The generated post uses the entered name and the chosen interest on separate lines.
        assertTrue(topic, topic.startsWith("在下小白小可爱一枚\n") && topic.contains("\n混武侠圈\n"));
        guide.findViewById(R.id.iv_guide_next).performClick();
        // The guide finishes right away, and the post is published asynchronously, which the toast
        // confirms.
        assertTrue(guide.isFinishing());
        LocalBackend.waitFor(() -> "扩列宣言发布成功！".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject wall = new JSONObject(Calls.get(
                "http://topic-server.example/api/v3/topic/wall/list?order=default&index=0&count=10", String.class));
        // The wall's "mine" entry holds exactly the text shown in the guide.
        assertEquals(topic, wall.getJSONObject("mine").getString("content"));
        JSONObject figure = new JSONObject(Calls.get("http://api.example/api/v2/user/" + me + "/cospa", String.class));
        assertEquals("小白", figure.getString("nick"));
        assertEquals("武侠", figure.getString("interesting"));

        // Returning RESULT_OK to MainActivity under the original intent makes it reveal the square
        // fragment.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragment_square).isHidden());
    }
}
