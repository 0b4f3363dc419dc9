/*
 * Drives InfoEditActivity against the local backend to edit the signed-in user's profile. Each
 * test first logs in and waits for UserInfoModel to load the home info, because the activity's
 * form starts from that data. The first test simulates the photo picker and the RnCropActivity
 * crop by handing back their results through the activity shadow, then checks the nickname and
 * avatar stored on the backend. The second test checks that an empty nickname blocks saving.
 */
package com.velrorix.cartoon;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.velrorix.R;
import com.velrorix.rn.RnCropActivity;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoEditActivityTest {

    @Test
    public void editTheNicknameAndACroppedPhoto() throws Exception {
        LocalBackend.start();
        // The test mounts external storage and grants write permission before opening the photo
        // picker.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String me = Calls.login("小鹿");
        // A blank avatar, gender "0" and an empty intro put the backend user in a known state
        // before editing.
        Backend.put(Backend.user(me), "avatar", "", "sex", "0", "intro", "");
        final UserInfoModel model = UserInfoModel.getInstance();
        model.reqHomeInfo(true);
        LocalBackend.waitFor(() -> model.getUserInfo() != null);

        final InfoEditActivity act = Robolectric.buildActivity(InfoEditActivity.class).setup().get();
        act.findViewById(R.id.tv_fragment_right).performClick();
        // Saving with nothing changed only shows a toast, and the activity stays open.
        assertEquals("没有任何修改", ShadowToast.getTextOfLatestToast());

        ((EditText) act.findViewById(R.id.et_username)).setText("小鹿鹿");
        act.findViewById(R.id.changeHeadimg).performClick();
        // The picker is started asynchronously, so the test polls until a request for a result has
        // been recorded.
        LocalBackend.waitFor(() -> shadowOf(act).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 300x200 PNG, so the activity has an actual image file to crop and
            // upload.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file as if the picker had chosen it. The activity answers by starting the
        // crop screen.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(RnCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Only create() runs on the crop activity. Its result code is read and handed back with
        // null data, so the activity must locate the cropped image without any intent data.
        RnCropActivity cropper = Robolectric.buildActivity(RnCropActivity.class, crop.intent).create().get();
        shadowOf(act).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), null);
        // The upload progress bar stays visible until the photo upload completes, so the test
        // waits for it to hide before saving.
        LocalBackend.waitFor(() -> act.findViewById(R.id.pb_pic_upload).getVisibility() != View.VISIBLE);
        act.findViewById(R.id.tv_fragment_right).performClick();
        LocalBackend.waitFor(act::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        assertEquals("小鹿鹿", Backend.user(me).get("nick"));
        // The stored avatar URL begins with the upload host, then the user id and an underscore.
        assertTrue(String.valueOf(Backend.user(me).get("avatar")).startsWith("http://img.app.example/upload/" + me + "_"));
    }

    @Test
    public void aClearedNicknameIsNotSentWithAnEditedIntro() throws Exception {
        LocalBackend.start();
        Calls.login("小鹿");
        final UserInfoModel model = UserInfoModel.getInstance();
        model.reqHomeInfo(true);
        LocalBackend.waitFor(() -> model.getUserInfo() != null);

        InfoEditActivity act = Robolectric.buildActivity(InfoEditActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.et_username)).setText("");
        ((EditText) act.findViewById(R.id.et_intro)).setText("爱写戏");
        act.findViewById(R.id.tv_fragment_right).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        // The activity does not finish, so nothing was sent.
        assertFalse(act.isFinishing());
    }
}
