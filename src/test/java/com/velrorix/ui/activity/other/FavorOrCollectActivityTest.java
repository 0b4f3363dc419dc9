/*
 * Checks the collection and like links of the home grid, routed through LinkActivity into
 * FavorOrCollectActivity. One user writes a story and a second collects it. The collection page
 * must list exactly that story under its title and open ZiXiDetailsActivity with the story's id.
 * The like page, with nothing liked, must show its empty message instead.
 */
package com.velrorix.ui.activity.other;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.LinkActivity;
import com.velrorix.ui.activity.story.ZiXiDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavorOrCollectActivityTest {

    @Test
    public void theHomeGridsLinksListWhatICollectedAndTellOfNoLikes() throws Exception {
        LocalBackend.start();
        Calls.login("墨白");
        String story = new JSONObject(Calls.post("http://api.app.example:10001/CreateSelfStory", "title", "一个人的长安",
                "content", "长安的雪落了一夜。")).getString("storyid");
        String me = Calls.login("小鹿");
        // Only a collect with behavior "1" is posted, so the like list for this user stays empty.
        Calls.post("http://api.storyapp.example:10001/CollectStory", "uid", me, "storyid", story, "behavior", "1");

        final FavorOrCollectActivity collected = open("yuxi://collection/" + me);
        final ListView list = (ListView) collected.findViewById(R.id.listview_favor_collect_activity);
        // The list must hold exactly the one collected story before its row is built and read.
        LocalBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("收藏", ((TextView) collected.findViewById(R.id.base_activity_title)).getText());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("一个人的长安", ((TextView) row.findViewById(R.id.tv_item)).getText());
        // Clicking the row must start ZiXiDetailsActivity with the story id under STORY_ID.
        row.performClick();
        Intent detail = shadowOf(collected).getNextStartedActivity();
        assertEquals(ZiXiDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(story, detail.getStringExtra("STORY_ID"));

        final FavorOrCollectActivity liked = open("yuxi://like/" + me);
        final TextView none = (TextView) liked.findViewById(R.id.tv_favor_collect_activity);
        // With no rows, the page's text view carries the no-likes message, which is polled for as
        // it loads.
        LocalBackend.waitFor(() -> "暂无喜欢内容".equals(none.getText().toString()));
    }

    /** The grid's link, as HomeGridAdapter fires it, through LinkActivity. */
    private static FavorOrCollectActivity open(String link) {
        // LinkActivity gets an ACTION_VIEW intent with the parsed link, and the activity it starts
        // next is built as a FavorOrCollectActivity.
        LinkActivity act = Robolectric.buildActivity(LinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        return Robolectric.buildActivity(FavorOrCollectActivity.class, shadowOf(act).getNextStartedActivity())
                .setup().get();
    }
}
