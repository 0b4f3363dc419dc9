/*
 * Tests for the messages tab: a RootContainerFragment whose first child is a NewsFragment, whose
 * own child fragments are the pages. The first test sets up IM login state by hand and delivers
 * one private message. It then adds the tab and posts a login event, and expects the private tab
 * to count the message and the row to show the sender's server-side nickname. The second test
 * checks that a topic comment stays listed after the host activity is recreated. Both finish by
 * calling openItem(2) and checking that the pager lands on page 2.
 */
package com.velrorix.ui.fragment.chat;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.im.basemng.LoginManager;
import com.im.chat.CommentListFragment;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.imservice.event.LoginEvent;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import backend.Backend;
import de.greenrobot.event.EventBus;
import io.rong.imlib.IMStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = IMApplication.class)
public class NewsFragmentTest {

    @Test
    public void receivedChatIsCountedAndNotificationOpensItsPage() throws Exception {
        LocalBackend.start();
        // Backend.put returns the user record, so its id can be read in the same expression. The
        // nickname lives only on the server, which is where the chat row must fetch it from.
        String from = (String) Backend.put(Backend.newUser(), "nick", "小红").get("id");
        String me = (String) Backend.newUser().get("id");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The IM token is "im" plus the user id, the same string used for IMStore.register and
        // connect below. Integer.valueOf needs the id to be numeric.
        LoginManager.getInstance().setData(activity, me, "我", "", "im" + me, "");
        DBInterface.instance().initDbHelp(activity, Integer.valueOf(me));
        IMStore.register("im" + me, me);
        // The callbacks do nothing; the waits below stand in for knowing when the connection is
        // ready.
        RongIMClient.connect("im" + me, new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String s) {
            }

            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        // The message arrives before the tab exists, so the unread count must come from stored
        // state once the tab loads.
        IMStore.deliver(from, Conversation.ConversationType.PRIVATE, me, TextMessage.obtain("在吗"));
        // the messages tab as MainActivity holds it
        final RootContainerFragment root = new RootContainerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, root).commitNow();
        // Posted only after commitNow, once the tab has been added.
        EventBus.getDefault().post(LoginEvent.Login_Success);
        LocalBackend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The emptiness and null-view checks come first because news() calls get(0), which
                // throws on an empty list, and tab() reads the view.
                return !root.getChildFragmentManager().getFragments().isEmpty() && news(root).getView() != null
                        && "私聊(1)".equals(tab(news(root), R.id.tv_news_tab0).getText().toString());
            }
        });
        NewsFragment news = news(root);
        // the chat shows under the sender's name, which the server tells
        final ListView chats = (ListView) news.getView().findViewById(R.id.listView);
        LocalBackend.waitFor(() -> "小红".equals(((TextView) chats.getAdapter().getView(0, null, chats)
                .findViewById(R.id.shop_name)).getText().toString()));

        // Opens page 2 the way a notification would, then checks both the pager position and the
        // tab highlight.
        root.openItem(2);
        assertEquals(2, ((ViewPager) news.getView().findViewById(R.id.vp_news)).getCurrentItem());
        assertTrue(tab(news, R.id.tv_news_tab2).isSelected());
    }

    @Test
    public void commentsStayListedAfterTheScreenIsRecreated() throws Exception {
        LocalBackend.start();
        String me = Calls.login("楼主");
        // The fields go in as alternating key and value arguments; the response names the new id
        // "topicID".
        String topic = new JSONObject(Calls.post("http://api.example/api/v3/topic/create", "title", "今晚开黑",
                "content", "有人吗", "freshman", "0", "images", "{}")).getString("topicID");
        // A second user writes the comment, then the owner logs back in by id, so the comment page
        // has exactly one row.
        Calls.login("路人");
        Calls.post("http://api.example/api/v3/topic/comment", "id", topic, "content", "我来");
        Calls.login(me, "楼主");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The per-user database is set up before the tab is added.
        DBInterface.instance().initDbHelp(host.get(), Integer.valueOf(me));
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RootContainerFragment())
                .commitNow();
        LocalBackend.waitFor(() -> comments(host.get()) == 1);

        // as after a rotation: the system makes the screen and its fragments again
        host.recreate();
        LocalBackend.waitFor(() -> comments(host.get()) == 1);
        // and a notification still opens its page
        RootContainerFragment root = (RootContainerFragment) host.get().getSupportFragmentManager().getFragments().get(0);
        root.openItem(2);
        assertEquals(2, ((ViewPager) news(root).getView().findViewById(R.id.vp_news)).getCurrentItem());
    }

    /** The rows the comments page shows, or -1 while it shows none. */
    private static int comments(FragmentActivity host) {
        // Searches three levels deep (container, news tab, pages) and counts the rows of the first
        // CommentListFragment that has a view.
        for (Fragment root : host.getSupportFragmentManager().getFragments()) {
            for (Fragment news : root.getChildFragmentManager().getFragments()) {
                for (Fragment page : news.getChildFragmentManager().getFragments()) {
                    if (page instanceof CommentListFragment && page.getView() != null) {
                        return ((ListView) page.getView().findViewById(R.id.listView)).getAdapter().getCount();
                    }
                }
            }
        }
        return -1;
    }

    private static NewsFragment news(RootContainerFragment root) {
        // Assumes the NewsFragment is the container's first child fragment.
        return (NewsFragment) root.getChildFragmentManager().getFragments().get(0);
    }

    private static TextView tab(Fragment f, int id) {
        return (TextView) f.getView().findViewById(id);
    }
}
