/*
 * Tests StoryPersonSettingActivity, where a story's author sets up the part they play, against
 * LocalBackend. story() makes the author, the story and a first role with saved settings. open()
 * builds the screen for the story and waits until its private pbId string and pbiaodata list are
 * non-empty. save() taps 设置, waits for the screen to finish, and reads the author's person info
 * back from the server. Each test changes one thing on the screen and checks the saved JSON.
 */
package com.velrorix.ui.activity.JazzyViewPager;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.widget.JazzyViewPager.JazzyViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.StoryApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class StoryPersonSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String owner;
    private String storyId;
    private String guard;

    /** A story whose author plays its first role (侍卫) as 老王, of gender 1 and property 沉稳. */
    @Before
    public void story() throws Exception {
        LocalBackend.start();
        owner = Calls.login("作者");
        storyId = StoryApi.newStory(owner, "宫廷夜宴", "一场夜宴", "古风");
        guard = role("侍卫");
        Calls.post("http://api.app.example:10001/SettingRoleInStory", "uid", owner, "storyid", storyId,
                "roleid", guard, "nickname", "老王", "gender", "1", "property", "沉稳");
    }

    private String role(String title) throws Exception {
        // Makes a role with num 1 and an empty intro; the roleid in the JSON reply is the new
        // role's id.
        return new JSONObject(Calls.post("http://api.app.example:10001/CreateStoryRole", "uid", owner,
                "storyid", storyId, "title", title, "intro", "", "num", "1")).getString("roleid");
    }

    /** The screen, once the story's roles and the author's settings are in. */
    private StoryPersonSettingActivity open() throws Exception {
        Intent intent = new Intent(app, StoryPersonSettingActivity.class);
        intent.putExtra("STORY_ID", storyId);
        // The group id is also given the story id.
        intent.putExtra("GROUP_ID", storyId);
        StoryPersonSettingActivity setting = Robolectric.buildActivity(StoryPersonSettingActivity.class, intent)
                .setup().get();
        // getField reads private state, so these names must match the activity's fields.
        LocalBackend.waitFor(() -> !((String) getField(setting, "pbId")).isEmpty()
                && !((List<?>) getField(setting, "pbiaodata")).isEmpty());
        return setting;
    }

    /** Taps 设置 and returns the author's settings as the server keeps them after. */
    private JSONObject save(StoryPersonSettingActivity setting) throws Exception {
        setting.findViewById(R.id.right_txt).performClick();
        // The screen finishing marks the end of the save request; the server is read only after
        // that.
        LocalBackend.waitFor(setting::isFinishing);
        return new JSONObject(Calls.post("http://api.app.example:10001/GetStoryPersonInfo", "uid", owner,
                "storyid", storyId, "pid", owner)).getJSONObject("personinfo");
    }

    @Test
    public void whatIsTypedInAFieldStaysInItWhenAnotherFieldIsOpened() throws Exception {
        StoryPersonSettingActivity setting = open();
        EditText input = (EditText) setting.findViewById(R.id.inputEdit);
        setting.findViewById(R.id.shuxingBtn).performClick();
        input.setText("冷静");
        // Switching fields keeps typed text in the field that was left. Passing through the name
        // field without typing must leave 老王 in place, and the favourite field starts empty.
        setting.findViewById(R.id.nameBtn).performClick();
        setting.findViewById(R.id.xihaoBtn).performClick();
        assertEquals("", input.getText().toString());
        input.setText("喝茶");
        // Switching once more before saving keeps 喝茶 in the favourite field.
        setting.findViewById(R.id.pibiaoBtn).performClick();
        JSONObject info = save(setting);
        assertEquals("冷静", info.getString("property"));
        assertEquals("老王", info.getString("nickname"));
        assertEquals("喝茶", info.getString("favourite"));
    }

    @Test
    public void theNameEditorSavesTheNameNotTheRoleTitle() throws Exception {
        // With the nickname saved as empty, opening the name editor and saving must still store
        // empty rather than the role title.
        Calls.post("http://api.app.example:10001/SettingRoleInStory", "uid", owner, "storyid", storyId,
                "roleid", guard, "nickname", "", "gender", "1");
        StoryPersonSettingActivity setting = open();
        setting.findViewById(R.id.nameBtn).performClick();
        assertEquals("", save(setting).getString("nickname"));
    }

    @Test
    public void aRolePickedAfterTheGenderIsTheRoleSaved() throws Exception {
        String assassin = role("刺客");
        StoryPersonSettingActivity setting = open();
        setting.findViewById(R.id.genderBtn).performClick();
        setting.findViewById(R.id.pibiaoBtn).performClick();
        // Tapping the input opens the picker. Its item 1 is tapped, and the check below expects it
        // to be the role made in this test.
        setting.findViewById(R.id.inputEdit).performClick();
        shadowOf((PickerView) setting.findViewById(R.id.selectView)).performItemClick(1);
        JSONObject info = save(setting);
        assertEquals(assassin, info.getString("roleid"));
        // The gender set up in story() survives the role pick.
        assertEquals("1", info.getString("gender"));
    }

    @Test
    public void thePortraitSavedIsThePageTurnedTo() throws Exception {
        StoryPersonSettingActivity setting = open();
        ((JazzyViewPager) setting.findViewById(R.id.jazzy_pager)).setCurrentItem(2);
        assertEquals("image2", save(setting).getString("portrait"));
    }
}
