/*
 * Follows one self-story through its life: an author creates it, a reader opens it, and the author
 * deletes it. As the reader, the page shows the title and the "<nickname>的自戏" creator line, the
 * fave button becomes selected, and the more-menu hides delete while report opens ReportActivity.
 * Logged in as the author again, delete is confirmed in a dialog and the page finishes. Opening it
 * once more only shows a not-found toast. The open helper starts the page through its static
 * openSelf entry and waits for its details to load.
 */
package com.velrorix.ui.activity.story;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.other.ReportActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A self-story read and collected by a reader, who may report it, and deleted by its author. */
@RunWith(RobolectricTestRunner.class)
public class ZiXiDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aReaderCollectsAndReportsASelfStoryAndItsAuthorDeletesIt() throws Exception {
        LocalBackend.start();
        String author = Calls.login("墨白");
        // The create call answers with JSON whose storyid is the id every later open uses.
        String id = new JSONObject(Calls.post("http://api.example:10001/CreateSelfStory", "uid", author,
                "title", "一个人的长安", "content", "长安的雪落了一夜。")).getString("storyid");

        Calls.login("读者");
        ZiXiDetailsActivity page = open(id, author);
        assertEquals("一个人的长安", ((TextView) page.findViewById(R.id.tv_book_title)).getText().toString());
        // The creator line is the author's nickname followed by "的自戏".
        assertEquals("墨白的自戏", ((TextView) page.findViewById(R.id.tv_book_create)).getText().toString());
        page.findViewById(R.id.iv_top_fave).performClick();
        // The fave button turns selected only after the server answers, hence the wait.
        LocalBackend.waitFor(() -> page.findViewById(R.id.iv_top_fave).isSelected());
        page.findViewById(R.id.img_more).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        // For someone who is not the author, the delete entry is present in the menu but GONE.
        assertEquals(View.GONE, menu.findViewById(R.id.tv_delete).getVisibility());
        menu.findViewById(R.id.tv_report).performClick();
        assertEquals(ReportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Logs in again under the author's id, so that the next page opens as the owner's.
        Calls.login(author, "墨白");
        ZiXiDetailsActivity mine = open(id, author);
        mine.findViewById(R.id.img_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The page finishes only once the deletion has been answered.
        LocalBackend.waitFor(mine::isFinishing);

        open(id, author);
        // The deleted story no longer loads; the page reports this with a toast.
        assertEquals("该自戏不存在或已删除", ShadowToast.getTextOfLatestToast());
    }

    /** The page as the recommended list opens it, once its details have come. */
    private ZiXiDetailsActivity open(String id, String creator) throws Exception {
        ZiXiDetailsActivity.openSelf(app, id, creator);
        // Takes the intent that openSelf started, so the page gets exactly the extras its real
        // callers pass.
        Intent started = shadowOf(app).getNextStartedActivity();
        ZiXiDetailsActivity page = Robolectric.buildActivity(ZiXiDetailsActivity.class, started).setup().get();
        // The loading bar turns INVISIBLE once the details have come, so the assertions after open
        // see filled views.
        LocalBackend.waitFor(() -> page.findViewById(R.id.pb_default_loading).getVisibility() == View.INVISIBLE);
        return page;
    }
}
