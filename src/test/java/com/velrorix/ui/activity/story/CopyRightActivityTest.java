package com.velrorix.ui.activity.story;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.velrorix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CopyRightActivityTest {

    /** The page as the story's menu opens it (IMUIHelper.openCopyRightActivity). */
    private static CopyRightActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopyRightActivity.class);
        intent.putExtra("STORY_ID", "5001");
        intent.putExtra("CORY_RIGHT_URL", url);
        return Robolectric.buildActivity(CopyRightActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheStorysCopyrightPageOrSaysThereIsNone() {
        CopyRightActivity page = open("http://static.example/copyright/5001.html");
        // The exact URL passed in is the one loaded, unchanged.
        assertEquals("http://static.example/copyright/5001.html",
                shadowOf((WebView) page.findViewById(R.id.wv_copy_right)).getLastLoadedUrl());
        // A null extra counts as no page, while STORY_ID stays set.
        CopyRightActivity none = open(null);
        assertEquals(View.VISIBLE, none.findViewById(R.id.tv_copy_right_empty).getVisibility());
    }
}
