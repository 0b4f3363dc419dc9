/*
 * Shows that a private text received over the IM client is counted on the messages tab and listed
 * under the sender's name. Two backend users are made: a sender with a nickname and the logged-in
 * user. The user is registered with the IM store and connected, and one message is delivered
 * before any UI exists. The root container is then attached and a login-success event is posted,
 * which lets the news page appear as a child fragment. Finally, opening item 2 must switch the
 * pager and select the matching tab.
 */
package com.velrorix.ui.fragment.chat;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.im.basemng.LoginManager;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.imservice.event.LoginEvent;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        // Backend.put returns the user map, whose "id" is the sender's id.
        String from = (String) Backend.put(Backend.newUser(), "nick", "小红").get("id");
        String me = (String) Backend.newUser().get("id");
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // The IM token is "im" + the user id. The same token is registered in IMStore and used to
        // connect, so delivered messages reach this user.
        LoginManager.getInstance().setData(activity, me, "我", "", "im" + me, "");
        // The database is keyed by the user id as an int, so ids are numeric strings.
        DBInterface.instance().initDbHelp(activity, Integer.valueOf(me));
        IMStore.register("im" + me, me);
        RongIMClient.connect("im" + me, new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String s) {
            }

            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        // Delivered before the page exists, so the count must come from stored data rather than a
        // live view.
        IMStore.deliver(from, Conversation.ConversationType.PRIVATE, me, TextMessage.obtain("在吗"));
        // the messages tab as MainActivity holds it
        final RootContainerFragment root = new RootContainerFragment();
        // commitNow attaches the root synchronously, before the event is posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, root).commitNow();
        EventBus.getDefault().post(LoginEvent.Login_Success);
        LocalBackend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Checks for the child fragment and its view before reading the tab, so the poll
                // never hits a missing view; "(1)" is the one unread chat.
                return !root.getChildFragmentManager().getFragments().isEmpty() && news(root).getView() != null
                        && "私聊(1)".equals(tab(news(root), R.id.tv_news_tab0).getText().toString());
            }
        });
        NewsFragment news = news(root);
        // the chat shows under the sender's name, which the server tells
        final ListView chats = (ListView) news.getView().findViewById(R.id.listView);
        // The sender's nickname comes from the server after the row first shows, so the wait is on
        // the name itself.
        LocalBackend.waitFor(() -> "小红".equals(((TextView) chats.getAdapter().getView(0, null, chats)
                .findViewById(R.id.shop_name)).getText().toString()));

        root.openItem(2);
        // Item 2 moves the pager to page 2 and selects the third tab.
        assertEquals(2, ((ViewPager) news.getView().findViewById(R.id.vp_news)).getCurrentItem());
        assertTrue(tab(news, R.id.tv_news_tab2).isSelected());
    }

    private static NewsFragment news(RootContainerFragment root) {
        // Assumes the news page is the root's first child fragment.
        return (NewsFragment) root.getChildFragmentManager().getFragments().get(0);
    }

    private static TextView tab(Fragment f, int id) {
        return (TextView) f.getView().findViewById(id);
    }
}
