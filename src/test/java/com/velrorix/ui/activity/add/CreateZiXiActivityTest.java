/*
 * Creates a self story through CreateZiXiActivity and checks that it appears in the server's list.
 * Also checks that a missing text stops the submit with a toast and leaves the screen open.
 */
package com.velrorix.ui.activity.add;

import android.support.design.widget.TextInputLayout;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreateZiXiActivityTest {

    @Test
    public void createsASelfStory() throws Exception {
        LocalBackend.start();
        Calls.login("墨白");
        final CreateZiXiActivity create = Robolectric.buildActivity(CreateZiXiActivity.class).setup().get();
        type(create, R.id.textinput_gushi_name, "一个人的长安");
        type(create, R.id.textinput_introduce, "长安的雪落了一夜。");
        create.findViewById(R.id.right_txt).performClick();
        LocalBackend.waitFor(create::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The server's self-story list, fetched by a form POST with no fields, must contain the
        // new title.
        assertTrue(Calls.post("http://api.app.example:10001/GetSelfStory").contains("一个人的长安"));
    }

    @Test
    public void anEmptyTextIsRefused() throws Exception {
        LocalBackend.start();
        Calls.login("墨白");
        CreateZiXiActivity create = Robolectric.buildActivity(CreateZiXiActivity.class).setup().get();
        type(create, R.id.textinput_gushi_name, "一个人的长安");
        // Only the title is typed, so the introduction field stays empty.
        create.findViewById(R.id.right_txt).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    /**
     * Sets the text of the EditText inside the TextInputLayout found by id.
     */
    private static void type(CreateZiXiActivity create, int id, String text) {
        ((TextInputLayout) create.findViewById(id)).getEditText().setText(text);
    }
}
