/*
 * Drives the apply-handling screen against LocalBackend. Users and applications are seeded either
 * directly through the backend classes or with real REST calls. A user is logged in by filling the
 * same singletons the app fills, and NoticeManager is reset and refetched before the screen is
 * built from the intent the app itself would start. Replies arrive on network threads, so every
 * check that depends on them goes through LocalBackend.waitFor. NoticeManager is a singleton that
 * survives from one test to the next, so each test empties it before fetching.
 */
package com.velrorix.ui.activity.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.basemng.NoticeManager;
import com.im.utils.ActLauncher;
import com.im.utils.ConstantValues;
import com.squareup.okhttp.Request;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.testsupport.LocalBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import backend.MeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApplyDealActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theStoryOwnerAgreesToARoleApplicationFromTheNotices() throws Exception {
        LocalBackend.start();
        String owner = newUser("作者");
        String actor = newUser("小红");
        // The application is created on the backend directly, with the owner as recipient and the
        // actor as applicant; its id is what the notice list later hands to the screen.
        long id = MeApi.addRoleApply(owner, actor, "301", "雨夜", "侦探");
        login(owner);
        // The owner id must parse as an int here, so backend user ids are numeric strings; any
        // other id would throw NumberFormatException.
        DBInterface.instance().initDbHelp(app, Integer.valueOf(owner));
        final NoticeManager notices = NoticeManager.getInstance();
        // The list is emptied before the fetch, so the wait below can only end on notices fetched
        // for this owner, not on ones left by an earlier test.
        notices.onLoginOut();
        notices.getWebList();
        LocalBackend.waitFor(() -> !notices.getApplyList().isEmpty());

        // the notice list opens it
        Activity list = Robolectric.setupActivity(Activity.class);
        // The launch starts from a bare Activity, and ApplyDealActivity is rebuilt from the intent
        // that launch recorded. The screen therefore receives exactly the extras ActLauncher puts,
        // with the id passed as a string.
        ActLauncher.openApplyActivityForResult(list, "" + id);
        final ApplyDealActivity deal = Robolectric.buildActivity(ApplyDealActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("小红", text(deal, R.id.tv_apply_name));
        assertEquals("申请加入 雨夜\n角色：侦探", text(deal, R.id.tv_apply_content));
        deal.findViewById(R.id.tv_apply_agree).performClick();
        // Agreeing is asynchronous: the screen finishes only after the server replies. It then
        // reports RESULT_OK and starts the done page, whose button row is hidden.
        LocalBackend.waitFor(deal::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(deal).getResultCode());
        ApplyDoneActivity done = Robolectric.buildActivity(ApplyDoneActivity.class,
                shadowOf(deal).getNextStartedActivity()).setup().get();
        assertEquals("已同意", text(done, R.id.tv_apply_status));
        assertEquals(View.GONE, done.findViewById(R.id.ll_apply_btns).getVisibility());
    }

    @Test
    public void aFriendRequestDecidedElsewhereIsNotDecidedAgain() throws Exception {
        final NoticeManager notices = noticesOfAUserAskedToBeFriends();
        notices.getWebList();
        LocalBackend.waitFor(() -> !notices.getApplyList().isEmpty());
        String id = "" + notices.getApplyList().get(0).getId();
        // Here the screen is started directly with only the id extra rather than through
        // ActLauncher, which shows that this extra alone is enough to load the application.
        final ApplyDealActivity deal = Robolectric.buildActivity(ApplyDealActivity.class, new Intent(app, ApplyDealActivity.class)
                .putExtra(ConstantValues.FLAG_APPLY_ID, id)).setup().get();
        assertEquals("申请加你为好友", text(deal, R.id.tv_apply_content));

        // refused on another device meanwhile
        call("http://star.app.example/api/v3/user/friend/review?operate=3&id=" + id, null);
        deal.findViewById(R.id.tv_apply_agree).performClick();
        // The server rejects a decision on an application that was already decided; the screen
        // shows the toast and, unlike on the success path, stays open.
        LocalBackend.waitFor(() -> "该申请已处理".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(deal.isFinishing());
    }

    @Test
    public void theNoticeListChangesOnTheMainThreadOnly() throws Exception {
        final NoticeManager notices = noticesOfAUserAskedToBeFriends();
        notices.getWebList();
        // The list must still be empty after a second even though the reply has arrived meanwhile.
        // That holds only if the update is posted to the main thread rather than applied on the
        // network thread; the wait below then sees it applied.
        Thread.sleep(1000); // the reply comes on a network thread meanwhile
        assertTrue(notices.getApplyList().isEmpty());
        LocalBackend.waitFor(() -> !notices.getApplyList().isEmpty());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String newUser(String nick) {
        // Holding the Backend.class monitor keeps creating the user and setting its nick and
        // avatar together, with respect to other code that locks the same monitor, as
        // FriendListActivityTest does while seeding friends.
        synchronized (Backend.class) {
            Map<String, Object> u = Backend.newUser();
            u.put("nick", nick);
            u.put("avatar", "");
            return (String) u.get("id");
        }
    }

    /**
     * All three are set so that both HTTP stacks send this user's uid and token. Calling it again
     * switches identity, as noticesOfAUserAskedToBeFriends does between the sender and the
     * recipient.
     */
    private void login(String uid) {
        LoginManager.getInstance().setData(app, uid, (String) Backend.user(uid).get("nick"), "", "", "");
        OkHttpClientManager.getInstance().addHeaderUid(uid);
        ClientManager.getInstance().setCurrentToken(Backend.newToken(uid));
    }

    /**
     * A new user whom another asked to be friends (as the app asks), logged in; the notices, emptied as at a logout
     * (the manager outlives a test).
     */
    private NoticeManager noticesOfAUserAskedToBeFriends() throws Exception {
        LocalBackend.start();
        String me = newUser("我");
        login(newUser("阿明"));
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", me);
        call("http://api.app.example/api/v3/user/friend/add", params);
        login(me);
        NoticeManager notices = NoticeManager.getInstance();
        notices.onLoginOut();
        return notices;
    }

    /** A REST call as the app makes it (JSON params, or a GET); the reply. */
    private static String call(String url, HashMap<String, String> params) throws Exception {
        // A one-slot array is used because the anonymous callback can only write through an
        // effectively final reference; null means no callback has run yet.
        final String[] reply = new String[1];
        ClientManager.ClientResponse<String> callback = new ClientManager.ClientResponse<String>() {
            @Override
            public Type getType() {
                return String.class;
            }

            @Override
            public void onSucess(String result) {
                reply[0] = result;
            }

            @Override
            public void onError(int code, String result) {
                reply[0] = result;
            }

            @Override
            public void onFailed(Request request, IOException e) {
                // Storing a non-null value on a transport failure still ends the wait, so a failed
                // call returns an empty string instead of hanging; onError returns the error body.
                reply[0] = "";
            }
        };
        // A null map selects GET; any other map, even an empty one, goes through put.
        if (params == null) {
            ClientManager.getInstance().get(url, callback);
        } else {
            ClientManager.getInstance().put(url, params, callback);
        }
        LocalBackend.waitFor(() -> reply[0] != null);
        return reply[0];
    }
}
