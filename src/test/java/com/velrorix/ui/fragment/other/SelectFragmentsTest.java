package com.velrorix.ui.fragment.other;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velrorix.JsonBean.StoryDetailsBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.JsonBeanManager;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StoryApi;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SelectFragmentsTest {

    @Test
    public void theDetailsTabsShowIntroRuleAndRoles() throws Exception {
        LocalBackend.start();
        String owner = Calls.login("作者");
        String storyId = StoryApi.newStory(owner, "宫廷夜宴", "一场夜宴", "古风");
        Calls.post("http://api.app.example:10001/ModifyStory", "uid", owner, "storyid", storyId, "type", "2",
                "content", "不许OOC", "token", "1");
        Calls.post("http://api.app.example:10001/CreateStoryRole", "uid", owner, "storyid", storyId, "title", "侍卫",
                "intro", "守门", "num", "1", "token", "1");
        // the details as StoryDetailsActivity loads and keeps them
        StoryDetailsBean sdb = new Gson().fromJson(Calls.post("http://203.0.113.1:10001/GetStoryInfo", "uid", owner,
                "id", storyId), StoryDetailsBean.class);
        JsonBeanManager.getInstance().setStoryDetailsBean(sdb);

        FragmentActivity details = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Select1Fragment intro = new Select1Fragment();
        intro.setData(sdb.getIntro());
        Select2Fragment roles = new Select2Fragment();
        roles.setData("2");
        details.getSupportFragmentManager().beginTransaction().add(android.R.id.content, intro, "0")
                .add(android.R.id.content, roles, "2").commitNow();
        TextView text = (TextView) intro.getView().findViewById(R.id.tv_select1_content);
        assertEquals("一场夜宴", text.getText().toString());
        intro.setData(sdb.getRule());
        assertEquals("不许OOC", text.getText().toString());
        ListView list = (ListView) roles.getView().findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("侍卫", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_title_select2_adapter)).getText().toString());
    }
}
