/*
 * Fills in a family's name and introduction, then checks that submitting without an avatar is
 * refused. It then feeds a picked 60 by 60 bitmap back to the screen and submits again. After the
 * screen finishes, the user's family list is fetched through Calls.get to confirm the name, the
 * intro and the uploaded avatar.
 */
package com.velrorix.ui.activity.add;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateFamilyActivityTest {

    @Test
    public void aFamilyIsCreatedWithThePickedAvatarOnlyOnceOneIsPicked() throws Exception {
        LocalBackend.start();
        // External storage is reported mounted, and write permission granted, before the screen is
        // created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String me = Calls.login("族长");
        CreateFamilyActivity act = Robolectric.buildActivity(CreateFamilyActivity.class).setup().get();
        ((TextInputLayout) act.findViewById(R.id.textinput_family_name)).getEditText().setText("星火家族");
        ((TextInputLayout) act.findViewById(R.id.textinput_introduce)).getEditText().setText("一起写戏");

        act.findViewById(R.id.right_txt).performClick();
        // Without an avatar, the submit stops at this toast.
        assertEquals("请选择家族头像", ShadowToast.getTextOfLatestToast());

        act.findViewById(R.id.iv_add_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // The picker's reply carries the bitmap under the data extra, which the screen takes as
        // the avatar.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        act.findViewById(R.id.right_txt).performClick();
        LocalBackend.waitFor(act::isFinishing);
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

        JSONArray mine = new JSONObject(Calls.get("http://star.example/api/v3/family/myList?uid=" + me, String.class))
                .getJSONArray("famliylist");
        assertEquals("星火家族", mine.getJSONObject(0).getString("name"));
        assertEquals("一起写戏", mine.getJSONObject(0).getString("intro"));
        // The avatar URL starts with the upload path, followed by the user's id and an underscore.
        assertTrue(mine.getJSONObject(0).getString("avatar").startsWith("http://img.app.example/upload/" + me + "_"));
    }
}
