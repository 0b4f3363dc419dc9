/*
 * Runs the square's pages against the local backend inside a bare FragmentActivity. One test
 * checks that topics list newest first and that a tapped row opens its comments. Another takes a
 * user's slogan on the wall, off it, and onto it again on the same day, which the server refuses;
 * for a user without a slogan, the manager's slogan must be null. The last test checks that saving
 * a new slogan closes the editor. Each login makes a fresh backend user and sets that user's id as
 * the HTTP header, so requests act as whoever logged in last.
 */
package com.velrorix.ui.fragment.square;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.SquareListJsonBean;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.SquareListManager;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.square.EditExtendActivity;
import com.velrorix.ui.activity.square.SquareCommentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = IMApplication.class)
public class SquarePagesTest {
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        LocalBackend.start();
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    @Test
    public void topicsAreListedNewestFirstAndOpenTheirComments() throws Exception {
        // The author and the reader are different users; the second login makes the reader.
        login();
        createTopic("第一帖", "0");
        createTopic("第二帖", "0");
        login();
        final SquareListFragment page = show(new SquareListFragment());
        waitForList(page, new Callable<Boolean>() {
            public Boolean call() {
                // Waits for at least two items, since the list may hold more than these two
                // topics.
                return page.mList.size() >= 2;
            }
        });
        assertEquals("第二帖", page.mList.get(0).getTitle());
        assertEquals("第一帖", page.mList.get(1).getTitle());

        // The view and the id are not used here; position 0 is the newest topic.
        page.mListView.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SquareCommentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sloganGoesOffTheWallAndBackOnlyOnceADay() throws Exception {
        final String uid = login();
        final SquareExFragment wall = show(new SquareExFragment());
        waitForList(wall, new Callable<Boolean>() {
            public Boolean call() {
                // Always true, so this waits only until the first refresh ends.
                return true;
            }
        });
        // 还没有扩列宣言：去填写
        mine(wall).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Builds the editor from the intent the wall started, so it gets the same extras the wall
        // passed.
        final EditExtendActivity edit = Robolectric.buildActivity(EditExtendActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_edit_topic)).setText("扩列宣言的内容");
        edit.findViewById(R.id.right_btn).performClick();
        LocalBackend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Starts a pull-to-refresh only when none is running and the slogan is not yet on
                // the wall, so refreshes are not stacked while waiting for the save.
                if (!((SwipeRefreshLayout) wall.getView()).isRefreshing() && !onWall(wall, uid)) {
                    wall.refresh(); // 下拉刷新
                }
                return onWall(wall, uid);
            }
        });
        // Once the wall has shown it, the manager holds this user's slogan.
        assertNotNull(SquareListManager.getInstance().getExTopic());

        // 下墙
        mine(wall).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForList(wall, new Callable<Boolean>() {
            public Boolean call() {
                return !onWall(wall, uid);
            }
        });
        // 同一天再上墙，服务器不许
        mine(wall).performClick();
        // The refusal comes only as a toast, so the wait is on its text.
        LocalBackend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "每日只能上墙一次".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // 没写过扩列宣言的人：编辑页将新建
        login();
        final SquareExFragment other = show(new SquareExFragment());
        waitForList(other, new Callable<Boolean>() {
            public Boolean call() {
                return true;
            }
        });
        // The other user's wall has loaded, and the manager's slogan is null for someone who never
        // wrote one.
        assertNull(SquareListManager.getInstance().getExTopic());
    }

    @Test
    public void aNewSloganClosesTheEditor() throws Exception {
        login();
        // With no slogan held, the editor creates a new one instead of changing one.
        SquareListManager.getInstance().setExTopic(null); // 还没写过扩列宣言
        final EditExtendActivity edit = Robolectric.setupActivity(EditExtendActivity.class);
        ((EditText) edit.findViewById(R.id.et_edit_topic)).setText("扩列宣言的内容");
        edit.findViewById(R.id.right_btn).performClick();
        LocalBackend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    /** the button of the user's own slogan, the wall's header */
    private static View mine(SquareExFragment wall) {
        // The user's own slogan is the wall's header row, at adapter position 0.
        return wall.mListView.getAdapter().getView(0, null, wall.mListView).findViewById(R.id.iv_extend_topic_btn);
    }

    private String login() {
        String uid = (String) Backend.newUser().get("id");
        LoginManager.getInstance().setData(activity, uid, "u" + uid, "", "", "");
        // Later requests carry this uid in their header.
        OkHttpClientManager.getInstance().addHeaderUid(uid);
        return uid;
    }

    private static boolean onWall(SquareExFragment wall, String uid) {
        for (SquareListJsonBean.SquareListEntity e : wall.mList) {
            // A slogan counts as being on the wall when an entry's creator id equals the user's.
            if (uid.equals(e.getCreator().getId())) {
                return true;
            }
        }
        return false;
    }

    /** as EditExtendActivity (freshman "1": the slogan) and the topic editor post them */
    private void createTopic(String title, String freshman) throws Exception {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("title", title);
        params.addParams("token", "1");
        params.addParams("content", title + "的内容");
        params.addParams("freshman", freshman);
        params.addParams("images", "{}");
        final AtomicReference<String> reply = new AtomicReference<>();
        // An error is stored as its text, so the call returns either way; a failure would only
        // show up later as a missing topic.
        OkHttpClientManager.putAsy("http://topic-server.example/api/v3/topic/create", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    public void onError(Request request, Exception e) {
                        reply.set(e.toString());
                    }

                    public void onResponse(String response) {
                        reply.set(response);
                    }
                }, null);
        LocalBackend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply.get() != null;
            }
        });
    }

    /**
     * commitNow creates the view before returning. SquareExFragment goes through here too, as it
     * extends SquareListFragment.
     */
    private <T extends SquareListFragment> T show(T page) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /** waits for the page's answer, then for shown */
    private static void waitForList(final SquareListFragment page, final Callable<Boolean> shown) throws Exception {
        LocalBackend.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The page's root view is its SwipeRefreshLayout. The condition is checked only
                // after refreshing stops, so it sees the loaded list.
                return !((SwipeRefreshLayout) page.getView()).isRefreshing() && shown.call();
            }
        });
    }
}
