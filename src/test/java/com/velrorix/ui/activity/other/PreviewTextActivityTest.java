/*
 * Checks that the text preview screen shows the text from its content extra, whole and unchanged,
 * in its preview text view.
 */
package com.velrorix.ui.activity.other;

import android.content.Intent;
import android.widget.TextView;

import com.velrorix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PreviewTextActivityTest {

    @Test
    public void showsTheWholeMessage() {
        // as a double tap on a chat message opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewTextActivity.class);
        // The key must be content, the extra name the screen reads.
        intent.putExtra("content", "一段很长的对白");
        PreviewTextActivity preview = Robolectric.buildActivity(PreviewTextActivity.class, intent).setup().get();
        assertEquals("一段很长的对白", ((TextView) preview.findViewById(R.id.tv_preview_text)).getText().toString());
    }
}
