/*
 * Tests UserInfoModel, the singleton that loads home and figure info and broadcasts state changes
 * to registered handlers. Each test logs in directly against the local backend, resets the model
 * with fresh(), and records every InfoType sent with MSG_STATE. state(n) waits for the n-th record
 * and calls setSwitchEnd on the model. Profile edits are sent the way the app sends them, through
 * OkHttpClientManager, and the tests then check that the model's reloaded info reflects them,
 * including the experience cost of changing type.
 */
package com.velrorix.cartoon;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.utils.CheckMaintainUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserInfoModelTest {
    /**
     * The application context, which login passes to LoginManager.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** the InfoTypes UserInfoModel hands its observers with MSG_STATE */
    private final List<UserInfoModel.InfoType> states = new ArrayList<>();

    @Test
    public void anEditOfThePersonAndTheInterestsShowsInTheHomeInfo() throws Exception {
        LocalBackend.start();
        // login writes the user straight into the backend and sets the token in all three client
        // managers, without any login screen.
        String uid = login("小明");
        // as InfoEditFragment sends them
        send(false, "http://api.host.example:10001/SubmitPersonInfo", "uid", uid, "intro", "爱写戏", "gender", "1",
                "nickname", "阿明");
        send(true, "http://star.host.example/api/v2/user/" + uid + "/cospa", "uid", uid, "interesting", "古风、武侠",
                "nick", "阿明");

        // Resets the model only after the edits, so reqHomeInfo below loads the edited values.
        final UserInfoModel model = fresh();
        model.reqHomeInfo(true);
        // getCosInfo is filled last, so once it is non-null the home info fields can be read.
        LocalBackend.waitFor(() -> model.getCosInfo() != null);
        assertEquals("阿明", model.getUserInfo().personinfo.getNickname());
        assertEquals("爱写戏", model.getUserInfo().personinfo.getIntro());
        assertEquals(1, model.getUserInfo().personinfo.getGender());
        // Loading the home info also updates LoginManager's user name to the edited nickname.
        assertEquals("阿明", LoginManager.getInstance().getUserName());
        model.reqCartoonType();
        // The interests come from reqCartoonType, not from reqHomeInfo, so the test polls for them
        // after that call.
        LocalBackend.waitFor(() -> "古风、武侠".equals(model.getUserInfo().interesting));
    }

    @Test
    public void theFigureWaitsForATypeAndAChangeCostsHalfTheExperienceDownToLevelOne() throws Exception {
        LocalBackend.start();
        String uid = login("小红");
        final UserInfoModel model = fresh();
        model.reqHomeInfo(true);
        LocalBackend.waitFor(() -> model.getCosInfo() != null);
        // With no type chosen yet, the first broadcast state is "setting".
        model.changeState(uid);
        UserInfoModel.InfoType noType = state(model, 1);
        assertEquals("setting", noType.state);

        // the daily login reward, as MainActivity asks for it: once a day, the first makes level 1
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        new CheckMaintainUtils().showLoginDialog(act);
        LocalBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("+20经验", text(ShadowDialog.getLatestDialog(), R.id.tv_login_ex));
        // The test expects a second reward request on the same day to report an exp of "0".
        assertEquals("0", new JSONObject(send(false, "http://api.example/api/v3/user/login/reward?uid=" + uid))
                .getString("exp"));
        model.reqCartoonType();
        // After the +20 reward, reloading the type data shows level 1.
        LocalBackend.waitFor(() -> model.getCosInfo().level.num == 1);

        model.setCartoonType(0, 2);
        // Type 2 is named 少女. The broadcast state is read before switching.
        assertEquals("少女", state(model, 2).type_name);
        model.changeState(uid);
        // The first type choice costs nothing, and the state then becomes "cospa".
        assertEquals("cospa", state(model, 3).state);
        assertEquals(2, model.getUserInfo().type);

        setExp(uid, 100);
        model.setCartoonType(1, 5);
        UserInfoModel.InfoType changed = state(model, 4);
        // A change with 100 experience leaves 50, half of it, still at level 1.
        assertEquals(50, changed.level.score);
        assertEquals(1, changed.level.num);
        setExp(uid, 30);
        model.setCartoonType(1, 4);
        // Half of 30 is 15, yet the test expects 20, so the loss stops at the score it expects for
        // level one.
        assertEquals(20, state(model, 5).level.score);
    }

    /** The n-th InfoType the model has broadcast with MSG_STATE; ends the switch. */
    private UserInfoModel.InfoType state(UserInfoModel model, final int n) throws Exception {
        // States are numbered from 1 and the list only grows, so this waits until at least n have
        // arrived.
        LocalBackend.waitFor(() -> states.size() >= n);
        model.setSwitchEnd();
        return states.get(n - 1);
    }

    private UserInfoModel fresh() {
        // handleLogout clears the singleton's cached state from the previous test before the
        // observer is added.
        UserInfoModel.getInstance().handleLogout();
        UserInfoModel model = UserInfoModel.getInstance();
        // The handler runs on the main looper, so entries land in states only when that looper is
        // advanced.
        model.addOb(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only MSG_STATE messages carrying an InfoType are kept. Other messages from the
                // model are ignored.
                if (msg.what == UserInfoModel.MSG_STATE && msg.obj instanceof UserInfoModel.InfoType) {
                    states.add((UserInfoModel.InfoType) msg.obj);
                }
            }
        });
        return model;
    }

    private String login(String nick) {
        String uid;
        String token;
        // Holds the Backend class lock while creating the user and token, the same lock setExp
        // takes for its write.
        synchronized (Backend.class) {
            Map<String, Object> u = Backend.newUser();
            u.put("nick", nick);
            uid = (String) u.get("id");
            token = Backend.newToken(uid);
        }
        // The same token goes to LoginManager, ClientManager and OkHttpClientManager, so every
        // client the model uses sends it.
        LoginManager.getInstance().setData(app, uid, nick, "", "", token);
        ClientManager.getInstance().setCurrentToken(token);
        OkHttpClientManager.getInstance().addHeaderUid(uid);
        return uid;
    }

    private static void setExp(String uid, int exp) {
        synchronized (Backend.class) {
            Backend.user(uid).put("exp", exp);
        }
    }

    /** A form PUT (put), else a POST with the key/value pairs, or a GET without any; the reply. */
    private static String send(boolean put, String url, String... kv) throws Exception {
        // The callback may run on another thread, so the reply is passed back through an
        // AtomicReference and awaited.
        final AtomicReference<String> reply = new AtomicReference<>();
        OkHttpClientManager.ResultCallback<String> cb = new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                reply.set(e.toString());
            }

            @Override
            public void onResponse(String response) {
                reply.set(response);
            }
        };
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        // Reads the arguments in key/value pairs. An odd trailing key is dropped, because i + 1
        // must stay in range.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            params.addParams(kv[i], kv[i + 1]);
        }
        if (put) {
            OkHttpClientManager.putAsy(url, params.getParams(), cb, null);
        } else if (kv.length > 0) {
            OkHttpClientManager.postAsy(url, params.getParams(), cb);
        } else {
            OkHttpClientManager.getAsyn(url, cb);
        }
        // Errors are stored as text, so the wait always ends once a callback fires.
        LocalBackend.waitFor(() -> reply.get() != null);
        return reply.get();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
