/*
 * Walks a family through its life on LocalBackend. One user creates it, and another finds it by
 * search and asks to join from its details page. The creator approves the request from the notice
 * list, and the new member then sees the family among his own and leaves it. Users are switched
 * with login, which points the login manager, HTTP uid header, API token and local database at the
 * chosen id, so each screen built afterwards acts as that user. createFamily calls the client's
 * put directly and returns the new family's id once a reply has been recorded.
 */
package com.velrorix.ui.activity.other;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.basemng.NoticeManager;
import com.im.utils.ConstantValues;
import com.squareup.okhttp.Request;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.ApplyEntity;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.chat.FamilyDataActivity;
import com.velrorix.ui.activity.chat.SearchFamilyActivity;
import com.velrorix.ui.activity.home.ApplyDealActivity;
import com.velrorix.ui.activity.home.ApplyDoneActivity;
import com.velrorix.ui.activity.home.Hisfamily;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FamilyDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void findAFamilyAskToJoinTheOwnerAgreesThenLeaveIt() throws Exception {
        LocalBackend.start();
        String owner = newUser("族长");
        String member = newUser("小明");
        login(owner);
        // Created while logged in as the owner, so the owner is the creator whose name the details
        // page shows.
        final String familyId = createFamily("星辰家族");

        // found by name, a family one is not in opens its data page
        login(member);
        SearchFamilyActivity search = Robolectric.buildActivity(SearchFamilyActivity.class).setup().get();
        final ListView results = (ListView) search.findViewById(R.id.lv_search);
        ((EditText) search.findViewById(R.id.et_search)).setText("星辰");
        // The search list must hold exactly one match for the typed name before its row is read.
        LocalBackend.waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals("星辰家族", text(results.getAdapter().getView(0, null, results), R.id.tv_name_hisfamilye_adapter));
        // Clicking the only result must start FamilyDataActivity carrying the created family's id.
        shadowOf(results).performItemClick(0);
        Intent data = shadowOf(search).getNextStartedActivity();
        assertEquals(FamilyDataActivity.class.getName(), data.getComponent().getClassName());
        assertEquals(familyId, data.getStringExtra("family_id"));

        // asking to join from the details
        FamilyDetailsActivity.openSelf(search, "2_" + familyId, FamilyDetailsActivity.FAMILY_INFO_FROM_OTHER);
        final FamilyDetailsActivity details = Robolectric.buildActivity(FamilyDetailsActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // The bottom button first shows the apply label once the details load, then the applied
        // label after the click.
        LocalBackend.waitFor(() -> "申请加入".equals(text(details.getWindow().getDecorView(), R.id.tv_family_details_bottom)));
        assertEquals("族长：族长", text(details.getWindow().getDecorView(), R.id.tv_family_details_owner));
        details.findViewById(R.id.tv_family_details_bottom).performClick();
        LocalBackend.waitFor(() -> "已申请".equals(text(details.getWindow().getDecorView(), R.id.tv_family_details_bottom)));

        // the owner agrees, and sees the result
        login(owner);
        // NoticeManager is reached through one shared instance across the user switch, so it is
        // cleared before the fetch; the apply list read next comes from the owner's fetch.
        NoticeManager.getInstance().onLoginOut();
        NoticeManager.getInstance().getWebList();
        LocalBackend.waitFor(() -> !NoticeManager.getInstance().getApplyList().isEmpty());
        ApplyEntity apply = NoticeManager.getInstance().getApplyList().get(0);
        // The apply id travels as a string extra built from the entity's numeric id.
        final ApplyDealActivity deal = Robolectric.buildActivity(ApplyDealActivity.class, new Intent(app, ApplyDealActivity.class)
                .putExtra(ConstantValues.FLAG_APPLY_ID, "" + apply.getId())).setup().get();
        assertEquals("申请加入家族:星辰家族", text(deal.getWindow().getDecorView(), R.id.tv_apply_content));
        assertEquals("小明", text(deal.getWindow().getDecorView(), R.id.tv_apply_name));
        deal.findViewById(R.id.tv_apply_agree).performClick();
        // Agreeing must finish the deal screen with RESULT_OK and start ApplyDoneActivity, which
        // is built from that intent.
        LocalBackend.waitFor(deal::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(deal).getResultCode());
        ApplyDoneActivity done = Robolectric.buildActivity(ApplyDoneActivity.class,
                shadowOf(deal).getNextStartedActivity()).setup().get();
        assertEquals("已同意", text(done.getWindow().getDecorView(), R.id.tv_apply_status));
        // The done page shows the agreed status and hides the row of action buttons.
        assertEquals(View.GONE, done.findViewById(R.id.ll_apply_btns).getVisibility());

        // the new member has the family among his, and leaves it
        login(member);
        Hisfamily his = Robolectric.buildActivity(Hisfamily.class).setup().get();
        final ListView mine = (ListView) his.findViewById(R.id.hisFamilyView);
        LocalBackend.waitFor(() -> mine.getAdapter().getCount() == 1);
        // Opened with only the session key and no from-other flag; as a member the page must show
        // the leave label and a count of two.
        final FamilyDetailsActivity leave = Robolectric.buildActivity(FamilyDetailsActivity.class,
                new Intent(app, FamilyDetailsActivity.class).putExtra("SESSION_KEY", "2_" + familyId)).setup().get();
        LocalBackend.waitFor(() -> "退出家族".equals(text(leave.getWindow().getDecorView(), R.id.tv_family_details_bottom)));
        assertEquals("成员（2人）", text(leave.getWindow().getDecorView(), R.id.tv_family_details_num));
        leave.findViewById(R.id.tv_family_details_bottom).performClick();
        // Leaving asks for confirmation, and the dialog's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.waitFor(leave::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(leave).getResultCode());
        // The result intent names the family that was left under the "family" key.
        assertEquals(familyId, shadowOf(leave).getResultIntent().getStringExtra("family"));
        Hisfamily after = Robolectric.buildActivity(Hisfamily.class).setup().get();
        // A fresh Hisfamily must show its no-family view once the member's list comes back empty.
        LocalBackend.waitFor(() -> after.findViewById(R.id.no_family).getVisibility() == View.VISIBLE);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String newUser(String nick) {
        // Backend's shared state is read and changed under a lock on Backend.class; nick and
        // avatar are put into the map that Backend.newUser returns.
        synchronized (Backend.class) {
            Map<String, Object> u = Backend.newUser();
            u.put("nick", nick);
            u.put("avatar", "");
            return (String) u.get("id");
        }
    }

    private void login(String uid) {
        // All four steps use the same uid, so HTTP calls, IM token and database agree on the
        // current user; Integer.valueOf requires that uid to be numeric.
        LoginManager.getInstance().setData(app, uid, (String) Backend.user(uid).get("nick"), "", "", "");
        OkHttpClientManager.getInstance().addHeaderUid(uid);
        ClientManager.getInstance().setCurrentToken(Backend.newToken(uid));
        DBInterface.instance().initDbHelp(app, Integer.valueOf(uid));
    }

    /** A family, created as CreateFamilyActivity creates it; its id. */
    private static String createFamily(String name) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("intro", "一起玩");
        params.put("avatar", "");
        // The one-element array lets the anonymous callbacks hand a result back to this method.
        // All three callbacks set it, so the wait ends on success, error or failure. On failure
        // the reply is "{}", and getString("id") then throws JSONException.
        final String[] reply = new String[1];
        ClientManager.getInstance().put("http://star.example/api/v3/family/create", params,
                new ClientManager.ClientResponse<String>() {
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
                        reply[0] = "{}";
                    }
                });
        LocalBackend.waitFor(() -> reply[0] != null);
        return new org.json.JSONObject(reply[0]).getString("id");
    }
}
