package com.velrorix.ui.fragment.story;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.HotBean;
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

import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = IMApplication.class)
public class StoryTabTest {

    @Test
    public void postedSelfStoryShowsInItsChannel() throws Exception {
        LocalBackend.start();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        String uid = (String) Backend.newUser().get("id");
        LoginManager.getInstance().setData(activity, uid, "作者", "", "", "");
        OkHttpClientManager.getInstance().addHeaderUid(uid);
        // as CreateZiXiActivity posts it
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", uid);
        params.addParams("portraitimg", "");
        params.addParams("title", "夜雨");
        params.addParams("groupid", "");
        params.addParams("content", "窗外下着雨");
        final String[] reply = new String[1];
        OkHttpClientManager.postAsy("http://api.app.example:10001/CreateSelfStory", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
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

        final RootContainerFragment root = new RootContainerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, root).commitNow();
        // the story channels come first: one StoryListFragment a channel, "0" all stories
        LocalBackend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return child(root, 0) != null && !child(root, 0).getChildFragmentManager().getFragments().isEmpty();
            }
        });
        Fragment first = child(root, 0).getChildFragmentManager().getFragments().get(0);
        assertEquals(StoryListFragment.class, first.getClass());
        assertEquals("0", first.getArguments().getString("type"));

        root.tab2.performClick();
        LocalBackend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<HotBean.StorysEntity> shown = selfPlayPage(root);
                return shown != null && !shown.isEmpty() && "夜雨".equals(shown.get(0).getTitle());
            }
        });
    }

    @Test
    public void tabsFollowClicksAfterTheViewIsMadeAgain() throws Exception {
        LocalBackend.start();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Calls.login("作者");
        final RootContainerFragment root = new RootContainerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, root).commitNow();
        // as on the way back from the back stack: the view goes and is made again
        activity.getSupportFragmentManager().beginTransaction().detach(root).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(root).commitNow();

        root.tab2.performClick();
        View line1 = root.tab1.findViewById(R.id.v_tab_e_line);
        View line2 = root.tab2.findViewById(R.id.v_tab_e_line);
        activity.getSupportFragmentManager().beginTransaction().remove(root).commitNow();
        assertEquals(View.INVISIBLE, line1.getVisibility());
        assertEquals(View.VISIBLE, line2.getVisibility());
    }

    @Test
    public void emptyChannelReplyAfterThePageIsGone() throws Exception {
        LocalBackend.start();
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Calls.login("读者");
        final long sent = System.currentTimeMillis();
        // a channel with no stories; the page goes (swiped away) before its first reply comes
        SelfPlayListFragment page = SelfPlayListFragment.instance("1:9");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        LocalBackend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Backend.idleMillis() > 200 && System.currentTimeMillis() - Backend.idleMillis() >= sent;
            }
        });
    }

    private static Fragment child(RootContainerFragment root, int i) {
        List<Fragment> list = root.getChildFragmentManager().getFragments();
        return list.size() > i ? list.get(i) : null;
    }

    /** the stories of the first self-story channel, or null before it shows */
    private static List<HotBean.StorysEntity> selfPlayPage(RootContainerFragment root) {
        List<Fragment> pages = child(root, 1).getChildFragmentManager().getFragments();
        if (pages.isEmpty() || ((SelfPlayListFragment) pages.get(0)).recyclerView == null) {
            return null;
        }
        return ((WorldResultDataAdapter) ((SelfPlayListFragment) pages.get(0)).recyclerView.getAdapter()).getData();
    }
}
