/*
 * Checks that the photo picker sends the chosen pictures back to the chat that opened it. Pictures
 * are inserted into a test media provider, AlbumHelper loads them, and PickPhotoActivity shows
 * them in a grid where each click toggles a choice. The send button posts a SelectEvent with the
 * chosen items, which the registered Chat listener collects. The picker then finishes with
 * RESULT_OK and the session key it was opened with.
 */
package com.velrorix.ui.activity.other;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.imservice.event.SelectEvent;
import com.velrorix.ui.adapter.album.AlbumHelper;
import com.velrorix.ui.adapter.album.AlbumHelperTest;
import com.velrorix.ui.adapter.album.ImageItem;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickPhotoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The chat that opened the album. */
    public static class Chat {
        /**
         * Items from every SelectEvent delivered while registered, in order.
         */
        final List<ImageItem> got = new ArrayList<>();

        public void onEventMainThread(SelectEvent event) {
            got.addAll(event.getList());
        }
    }

    /**
     * Inserts one image row with the given path and uses the bucket text as both the bucket id and
     * its display name.
     */
    private void picture(String path, String bucket) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucket);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void theTickedPicturesGoToTheChatThatOpenedTheAlbum() {
        // Registers the test provider under the media authority, so the inserts and AlbumHelper's
        // queries reach it.
        Robolectric.setupContentProvider(AlbumHelperTest.MediaProvider.class, MediaStore.AUTHORITY);
        picture("/sdcard/DCIM/Camera/a.jpg", "Camera");
        picture("/sdcard/DCIM/Camera/b.jpg", "Camera");
        // the chat loads the album before it opens the picker
        AlbumHelper.getHelper(app).getImagesBucketList(true);
        Chat chat = new Chat();
        EventBus.getDefault().register(chat);

        Intent intent = new Intent(app, PickPhotoActivity.class);
        intent.putExtra("SESSION_KEY", "group_5001");
        PickPhotoActivity pick = Robolectric.buildActivity(PickPhotoActivity.class, intent).setup().get();
        GridView grid = (GridView) pick.findViewById(R.id.gv_pick_photo);
        assertEquals(2, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(1);
        // A second click on item 0 clears it, so only the second picture stays chosen and the
        // button shows a count of 1.
        shadowOf(grid).performItemClick(0);
        assertEquals("发送(1)", ((TextView) pick.findViewById(R.id.right_txt)).getText().toString());
        pick.findViewById(R.id.right_txt).performClick();
        EventBus.getDefault().unregister(chat);

        assertTrue(pick.isFinishing());
        assertEquals(1, chat.got.size());
        assertEquals("/sdcard/DCIM/Camera/b.jpg", chat.got.get(0).getImagePath());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The session key given to the picker comes back unchanged in the result intent.
        assertEquals("group_5001", shadowOf(pick).getResultIntent().getStringExtra("SESSION_KEY"));
    }
}
