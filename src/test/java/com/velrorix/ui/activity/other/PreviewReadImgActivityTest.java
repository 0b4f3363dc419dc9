/*
 * Checks that the image preview opens on the chosen message: two image messages and a position of
 * 1 are passed in. The pager must start on item 1, and that page's fragment must be loading the
 * second message's url through the universal image loader.
 */
package com.velrorix.ui.activity.other;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.R;
import com.velrorix.imservice.entity.ImageMessage;
import com.velrorix.ui.fragment.other.MessageImageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreviewReadImgActivityTest {

    @Test
    public void showsTheChosenImageOfTheMessages() {
        ArrayList<ImageMessage> images = new ArrayList<>();
        for (String name : new String[]{"a", "b"}) {
            ImageMessage image = new ImageMessage();
            image.setUrl("http://img.app.example/" + name + ".png");
            images.add(image);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewReadImgActivity.class);
        intent.putExtra("CUR_MESSAGE", images);
        // The position goes in as a string, and the pager still lands on the second item.
        intent.putExtra("POSITION", "1");
        PreviewReadImgActivity activity = Robolectric.buildActivity(PreviewReadImgActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_preview_read);
        assertEquals(1, pager.getCurrentItem());
        // Asks the pager's adapter for the page at position 1 to reach its fragment and image
        // view.
        MessageImageFragment page = (MessageImageFragment) pager.getAdapter().instantiateItem(pager, 1);
        // the loader's key: the url, then the size it is shown at
        String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) page.getView());
        // The actual key is the failure message, so a mismatch shows what was loaded.
        assertTrue(loading, loading.startsWith("http://img.app.example/b.png_"));
    }
}
