/*
 * Checks the story list screen against the local backend. One test posts a story through the app's
 * own HTTP client and expects the screen, opened as a plain search, to list it. The other opens
 * the screen in the self-story mode through startActivity and pulls to refresh. Both wait for the
 * recycler view's WorldResultDataAdapter to fill from the backend, and the refresh must replace
 * the list rather than add the same story again.
 */
package com.velrorix.ui.activity.other;

import android.app.Activity;
import android.content.Intent;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.adapter.album.WorldResultDataAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = IMApplication.class)
public class StoryListSearchActivityTest {

    @Test
    public void leftMenuSearchListsThePostedStories() throws Exception {
        LocalBackend.start();
        String uid = (String) Backend.newUser().get("id");
        LoginManager.getInstance().setData(RuntimeEnvironment.getApplication(), uid, "作者", "", "", "");
        OkHttpClientManager.getInstance().addHeaderUid(uid);
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", uid);
        params.addParams("title", "春日宴");
        params.addParams("content", "花开");
        // A one-element array lets the anonymous callback hand the reply out, since a captured
        // local cannot be reassigned.
        final String[] reply = new String[1];
        OkHttpClientManager.postAsy("http://api.app.example:10001/CreateSelfStory", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    // Errors are ignored, so the wait below only ends once a reply arrives.
                    public void onError(Request request, Exception e) {
                    }

                    public void onResponse(String response) {
                        reply[0] = response;
                    }
                });
        LocalBackend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });

        // as MainActivity's left menu opens it
        final StoryListSearchActivity activity = Robolectric.buildActivity(StoryListSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StoryListSearchActivity.class)).setup().get();
        LocalBackend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((WorldResultDataAdapter) activity.recyclerView.getAdapter()).getAdapterItemCount() > 0;
            }
        });
        // The first listed item must carry the title that was posted.
        assertEquals("春日宴", ((WorldResultDataAdapter) activity.recyclerView.getAdapter()).getData().get(0).getTitle());
    }

    @Test
    public void pullToRefreshOfTheSelfStoriesShowsEachStoryOnce() throws Exception {
        LocalBackend.start();
        String uid = Calls.login("作者");
        Calls.post("http://api.app.example:10001/CreateSelfStory", "uid", uid, "title", "秋夜", "content", "月明");

        // as the world tab's 自戏 entry opens it
        Activity world = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the screen from a plain activity with empty keywords and the ZI_XI type, then
        // builds it from the intent that call started.
        StoryListSearchActivity.startActivity(world, "", "", "自戏", StoryListSearchActivity.Type.ZI_XI);
        try {
            final StoryListSearchActivity activity = Robolectric.buildActivity(StoryListSearchActivity.class,
                    shadowOf(world).getNextStartedActivity()).setup().get();
            final WorldResultDataAdapter adapter = (WorldResultDataAdapter) activity.recyclerView.getAdapter();
            LocalBackend.waitFor(() -> adapter.getAdapterItemCount() > 0);
            // a pull shows the spinner and calls the refresh listener, whose reply stops it
            activity.recyclerView.setRefreshing(true);
            // refreshData is private, so reflection calls it directly, as the refresh listener
            // would.
            Method refresh = StoryListSearchActivity.class.getDeclaredMethod("refreshData");
            refresh.setAccessible(true);
            refresh.invoke(activity);
            // The spinner stopping marks the reply to the refresh as handled.
            LocalBackend.waitFor(() -> !activity.recyclerView.mSwipeRefreshLayout.isRefreshing());
            // One story before the refresh and one after: the reloaded page replaces the list
            // instead of adding to it.
            assertEquals(1, adapter.getAdapterItemCount());
        } finally {
            // Runs even when an assertion fails and asks for the screen once more with the SEARCH
            // type and empty strings. This leaves the last request made through startActivity a
            // plain search for later tests.
            StoryListSearchActivity.startActivity(world, "", "", "", StoryListSearchActivity.Type.SEARCH);
        }
    }
}
