/*
 * Robolectric test of story search against LocalBackend. One author posts two stories, and a
 * second user searches. An empty search gives a prompt toast. Searching by part of a title and by
 * the first story's id each return just that story. Rows are checked by binding a view holder from
 * the adapter directly, with no layout pass.
 */
package com.velrorix.ui.activity.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.customview.MyRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.StoryApi;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchStoryActivityTest {

    @Test
    public void findsAStoryByNameOrIdAndAsksForInputFirst() throws Exception {
        LocalBackend.start();
        String author = Calls.login("青岚");
        Backend.user(author).put("avatar", "");
        // newStory returns the story's id, used below as the second search term.
        String id = StoryApi.newStory(author, "长安夜雨", "上元夜，长安城里丢了一盏灯。", "古风");
        StoryApi.newStory(author, "星港来信", "第七号空间站收到一封信。", "科幻");
        Calls.login("小鹿");
        final SearchStoryActivity act = Robolectric.buildActivity(SearchStoryActivity.class).setup().get();
        final RecyclerView list = ((MyRecyclerView) act.findViewById(R.id.lv_search)).mRecyclerView;

        // The search field is still empty, so the screen asks for input and does not search.
        act.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        // A title fragment and a story id must both find exactly the first story; the other
        // story's title does not contain "长安".
        for (String cond : new String[]{"长安", id}) {
            ((EditText) act.findViewById(R.id.et_search)).setText(cond);
            act.findViewById(R.id.tv_search).performClick();
            // The progress bar hides when the reply is handled, which marks the search as done.
            LocalBackend.waitFor(() -> act.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
            assertEquals(1, list.getAdapter().getItemCount());
            // Builds and binds row 0 without any layout, then reads its title.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
            list.getAdapter().bindViewHolder(row, 0);
            assertEquals("长安夜雨", ((TextView) row.itemView.findViewById(R.id.tv_title_hot)).getText());
        }
    }
}
