/*
 * Exercises the screen where a story's author picks the role he plays and fills in that
 * character's nickname, property and gender. Before each test, the local backend is started, an
 * author is logged in, and a story is created with one role, "侍卫". The open helper then starts the
 * screen with that story's id and returns it only after the role spinner has loaded. One test
 * saves a character and checks that it comes back both on the reopened screen and from the server.
 * The other test shows that a user who only follows the story is refused.
 */
package com.velrorix.ui.activity.story;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StoryApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class StoryPersonSettingModuleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String owner;
    private String storyId;

    @Before
    public void story() throws Exception {
        LocalBackend.start();
        owner = Calls.login("作者");
        storyId = StoryApi.newStory(owner, "宫廷夜宴", "一场夜宴", "古风");
        // Creates the story's one role, so the role spinner on the screen should show exactly one
        // entry.
        Calls.post("http://api.app.example:10001/CreateStoryRole", "uid", owner, "storyid", storyId, "title", "侍卫",
                "intro", "守门", "num", "1", "token", "1");
    }

    /** The screen as StoryEditActivity opens it, once the story's roles are in. */
    private StoryPersonSettingModuleActivity open() throws Exception {
        Intent intent = new Intent(app, StoryPersonSettingModuleActivity.class);
        intent.putExtra("STORY_ID", storyId);
        StoryPersonSettingModuleActivity setting = Robolectric.buildActivity(StoryPersonSettingModuleActivity.class,
                intent).setup().get();
        final Spinner roles = (Spinner) setting.findViewById(R.id.sp_person_role);
        // The roles arrive asynchronously. A count of 1 matches the single role made in setup, and
        // reading the spinner before that would race the load.
        LocalBackend.waitFor(() -> roles.getAdapter() != null && roles.getAdapter().getCount() == 1);
        return setting;
    }

    @Test
    public void theAuthorSetsTheCharacterHePlays() throws Exception {
        StoryPersonSettingModuleActivity setting = open();
        ((EditText) setting.findViewById(R.id.et_person_nickname)).setText("老王");
        ((EditText) setting.findViewById(R.id.et_person_property)).setText("沉稳");
        ((RadioGroup) setting.findViewById(R.id.rg_person_gender)).check(R.id.rb_person_gender_1);
        setting.findViewById(R.id.right_txt).performClick();
        // The screen finishes only after the save has been answered, so the toast and the server
        // state can be read after this point.
        LocalBackend.waitFor(setting::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        final StoryPersonSettingModuleActivity again = open();
        // The reopened screen fills its fields after its own load, so the wait is on the nickname
        // and the other fields are compared once it shows.
        LocalBackend.waitFor(() -> "老王".equals(((EditText) again.findViewById(R.id.et_person_nickname)).getText().toString()));
        assertEquals("沉稳", ((EditText) again.findViewById(R.id.et_person_property)).getText().toString());
        assertEquals(R.id.rb_person_gender_1, ((RadioGroup) again.findViewById(R.id.rg_person_gender)).getCheckedRadioButtonId());
        // On the server, the role's title holds the nickname that was entered and its type holds
        // the role name chosen in setup.
        JSONObject role = new JSONObject(Calls.get("http://api.example/api/v3/drama/role/get?dramaid=" + storyId,
                String.class));
        assertEquals("老王", role.getJSONObject("role").getString("title"));
        assertEquals("侍卫", role.getJSONObject("role").getString("type"));
    }

    @Test
    public void aFollowerHasToApplyForTheRole() throws Exception {
        Calls.login("观众");
        // following the story, as agreeing to an invitation does
        Calls.get("http://star.app.example//api/v3/drama/collect?dramaid=" + storyId, String.class);
        // The follower is logged in at this point, so the screen opens for that user rather than
        // for the author.
        StoryPersonSettingModuleActivity setting = open();
        setting.findViewById(R.id.right_txt).performClick();
        LocalBackend.waitFor(() -> "角色需要申请".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the screen open, unlike a successful save, which finishes it.
        assertFalse(setting.isFinishing());
    }
}
