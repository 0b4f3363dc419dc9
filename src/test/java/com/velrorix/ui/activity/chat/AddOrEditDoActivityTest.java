/*
 * Robolectric test of the expression editor in both of its modes, selected by the TYPE extra. In
 * add mode it checks that saving with only a label shows a toast and keeps the screen open, then
 * that a full save finishes and writes the entry to DBInterface. In edit mode it opens that entry
 * from TITLE and CONTENT extras and changes its label. It then checks that the old label is gone,
 * the content moved to the new label, and the total count did not change.
 */
package com.velrorix.ui.activity.chat;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.velrorix.DB.DBInterface;
import com.velrorix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddOrEditDoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void addADoThenEditIt() {
        DBInterface db = DBInterface.instance();
        // The database helper must be set up before the activity reads or writes expressions.
        db.initDbHelp(app, 301);

        AddOrEditDoActivity add = Robolectric.buildActivity(AddOrEditDoActivity.class,
                new Intent(app, AddOrEditDoActivity.class).putExtra("TYPE", "add")).setup().get();
        ((EditText) add.findViewById(R.id.et_biaoqian)).setText("挥手");
        add.findViewById(R.id.iv_save).performClick();
        // The label is set but the content field is still empty, so save is refused with this
        // toast and the screen stays open.
        assertEquals("请设置表情标签", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.et_biaoqing)).setText("（挥了挥手）");
        add.findViewById(R.id.iv_save).performClick();
        assertTrue(add.isFinishing());
        assertEquals("（挥了挥手）", db.getExpressionEntityByLabel("挥手").getContent());
        // Count after the add, kept so the edit can be shown to replace the row rather than add
        // one.
        int count = db.loadAllExpressionEntity().size();

        Intent edit = new Intent(app, AddOrEditDoActivity.class).putExtra("TITLE", "挥手")
                .putExtra("CONTENT", "（挥了挥手）").putExtra("TYPE", "edit");
        AddOrEditDoActivity editor = Robolectric.buildActivity(AddOrEditDoActivity.class, edit).setup().get();
        // Edit mode pre-fills the content field from the CONTENT extra.
        assertEquals("（挥了挥手）", ((EditText) editor.findViewById(R.id.et_biaoqing)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_biaoqian)).setText("告别");
        editor.findViewById(R.id.iv_save).performClick();
        assertNull(db.getExpressionEntityByLabel("挥手"));
        assertEquals("（挥了挥手）", db.getExpressionEntityByLabel("告别").getContent());
        // An unchanged total, together with the two lookups above, shows the edit renamed the
        // entry in place.
        assertEquals(count, db.loadAllExpressionEntity().size());
    }
}
