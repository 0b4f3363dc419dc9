/*
 * Makes the requests behind the recommended page and the searches, and reads them with the same
 * beans those screens use. Two self-stories with pictures are posted, then a drama story, a like
 * on the older self-story, and a recommendation for the drama. The test then checks the banner
 * order, the 招募 and 自戏库 sections, a story search by id, and a person search. A second test
 * detaches and reattaches the recommended page, so its view is built again on the same fragment.
 * All HTTP goes through send, which blocks on the asynchronous callback.
 */
package com.velrorix.ui.fragment.story;

import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.Bannaers;
import com.velrorix.JsonBean.BannersJsonBean;
import com.velrorix.JsonBean.RecommandJsonBean;
import com.velrorix.JsonBean.SearchBean;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.testsupport.LocalBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import backend.StoryApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The requests of the recommended page (SelectionFragment, SelectionAdapter) and of the searches
 * (chat.SearchStoryActivity, chat.FriendSearchActivity), made and read as those screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedPageTest {

    @Test
    public void bannersSectionsAndSearchesComeFromWhatWasPosted() throws Exception {
        LocalBackend.start();
        String writer = newUser("写手甲");
        String reader = newUser("读者乙");
        // Each create answers with JSON carrying the storyid. The older story is created first, so
        // without likes it would come after the newer one.
        String older = post("http://api.app.example:10001/CreateSelfStory", "uid", writer, "title", "旧的自戏",
                "content", "一", "portraitimg", "http://img.app.example/upload/a.png", "groupid", "");
        String newer = post("http://api.app.example:10001/CreateSelfStory", "uid", writer, "title", "新的自戏",
                "content", "二", "portraitimg", "http://img.app.example/upload/b.png", "groupid", "");
        String drama = StoryApi.newStory(writer, "江湖夜雨", "十年灯", "武侠");
        // The reader likes the older story (behavior "1"), which moves it ahead of the newer one
        // among the banners.
        post("http://api.service.example:10001/PraiseStory", "uid", reader, "storyid", new JSONObject(older)
                .getString("storyid"), "behavior", "1");
        // Recommending the drama is what puts it under 招募.
        post("http://api.app.example:10001/RecommendStory", "uid", writer, "content", "", "storyid", drama);

        // banners: the stories with a picture, the most liked first (else the newest)
        BannersJsonBean banners = new Gson().fromJson(get("http://api.example/api/v2/home/banner"),
                BannersJsonBean.class);
        assertEquals("1", banners.getResult());
        List<String> titles = new ArrayList<>();
        for (Bannaers b : banners.getBannaers()) {
            titles.add(b.getBanner_title());
        }
        // The title list is the failure message. The older story must appear and come before the
        // newer one, because the like outweighs its age.
        assertTrue(titles.toString(), titles.indexOf("旧的自戏") >= 0
                && titles.indexOf("旧的自戏") < titles.indexOf("新的自戏"));
        // The drama was made with no picture, so it is left out of the banners.
        assertFalse(titles.contains("江湖夜雨"));

        // sections: the recommended story under 招募, the newest self-story first under 自戏库
        RecommandJsonBean page = new Gson().fromJson(get("http://api.example/api/v3/home/recommand"),
                RecommandJsonBean.class);
        assertEquals("200", page.getResult());
        // Section 1 is 招募 and section 3 is the self-story section, by the order the server sends
        // them.
        RecommandJsonBean.SelectedcontentsEntity recruit = page.getSelectedcontents().get(1);
        assertEquals("招募", recruit.getSelectedtypetitle());
        assertEquals(drama, recruit.getStorys().get(0).getStoryid());
        assertEquals("写手甲", recruit.getStorys().get(0).getCreatorname());
        assertEquals("新的自戏", page.getSelectedcontents().get(3).getStorys().get(0).getTitle());
        assertEquals(new JSONObject(newer).getString("storyid"), page.getSelectedcontents().get(3).getStorys()
                .get(0).getStoryid());

        // searches by name or id
        SearchBean byId = new Gson().fromJson(post("http://app.example/api/v2/drama/search", "uid", reader,
                "cond", drama, "token", "1"), SearchBean.class);
        assertEquals("江湖夜雨", byId.getStorys().get(0).getTitle());
        // A search that matches nothing gives an empty story list, not a missing one.
        assertEquals(0, new Gson().fromJson(post("http://app.example/api/v2/drama/search", "uid", reader,
                "cond", "没有的", "token", "1"), SearchBean.class).getStorys().size());
        JSONArray people = new JSONObject(post("http://api.app.example:10001/SearchPerson", "uid", reader,
                "cond", "写手甲")).getJSONArray("personlist");
        assertEquals(1, people.length());
        // The id may come back as a number, so it is turned into text before the compare.
        assertEquals(writer, people.getJSONObject(0).get("id") + "");
        assertEquals("0", people.getJSONObject(0).getString("isfriend"));
    }

    @Test
    public void pageIsShownAgainAfterItsViewWasGone() throws Exception {
        LocalBackend.start();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        SelectionFragment page = new SelectionFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // as on the way back from the back stack: onCreateView runs again on the same fragment
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // A non-null parent shows that the rebuilt view was attached again.
        assertNotNull(page.getView().getParent());
        // Removes the page again before the test ends.
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
    }

    private static String newUser(String nick) {
        synchronized (Backend.class) {
            // Sets the nick on the map that Backend.newUser returned, holding Backend's class lock
            // for both steps.
            Map<String, Object> u = Backend.newUser();
            u.put("nick", nick);
            return (String) u.get("id");
        }
    }

    private static String get(String url) throws Exception {
        // A null params is what makes send use GET.
        return send(url, null);
    }

    private static String post(String url, String... kv) throws Exception {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        // Adds the arguments as key/value pairs; a trailing key without a value is dropped.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            params.addParams(kv[i], kv[i + 1]);
        }
        // kv[1] is sent as the uid header, so every call lists uid first; an empty kv would fail
        // at this point.
        OkHttpClientManager.getInstance().addHeaderUid(kv[1]);
        return send(url, params);
    }

    private static String send(String url, OkHttpClientManager.RequestParams params) throws Exception {
        final AtomicReference<String> reply = new AtomicReference<>();
        OkHttpClientManager.ResultCallback<String> cb = new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // An error is stored as its text, so the wait below always ends and the caller
                // sees the error string.
                reply.set(e.toString());
            }

            @Override
            public void onResponse(String response) {
                reply.set(response);
            }
        };
        if (params == null) {
            OkHttpClientManager.getAsyn(url, cb);
        } else {
            OkHttpClientManager.postAsy(url, params.getParams(), cb);
        }
        // Blocks until either callback has stored a reply.
        LocalBackend.waitFor(() -> reply.get() != null);
        return reply.get();
    }
}
