/*
 * End-to-end Robolectric test of the family list against LocalBackend. Two users each create a
 * family, and the second user stays logged in to browse. Tapping the other family opens its data
 * page, where the test applies to join and opens the report screen from the menu. Tapping the
 * user's own family opens its details page, where the test sets a nickname in it. A final pass
 * opens the data page for a family id that does not answer and waits for the retry toast. Each
 * started Intent is fed into a new Robolectric activity, because starting one only records the
 * Intent.
 */
package com.velrorix.ui.activity.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.other.FamilyDetailsActivity;
import com.velrorix.ui.activity.other.ReportActivity;
import com.velrorix.ui.customview.MyRecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FamilyAllActivityTest {

    @Test
    public void browseFamiliesAskToJoinOneReportItAndSetMyNicknameInMine() throws Exception {
        LocalBackend.start();
        // login signs up a new user, who then creates a family. The last login, 小鹿, stays the
        // current user for the rest of the test.
        login("老周");
        String other = family("星河剧社");
        login("小鹿");
        String mine = family("清风阁");

        FamilyAllActivity all = Robolectric.buildActivity(FamilyAllActivity.class).setup().get();
        final RecyclerView list = ((MyRecyclerView) all.findViewById(R.id.recycleview_fragment_family_all)).mRecyclerView;
        // The list loads in the background, so the test polls until a second row exists after
        // layout.
        LocalBackend.waitFor(() -> row(list, 1) != null);
        // newest first: mine, then the other one, which opens its data page
        row(list, 1).performClick();
        final FamilyDataActivity data = Robolectric.buildActivity(FamilyDataActivity.class,
                shadowOf(all).getNextStartedActivity()).setup().get();
        LocalBackend.waitFor(() -> "星河剧社".equals(text(data, R.id.tv_name)));
        // The data page shows this label in place of a nickname for a user who has not joined.
        assertEquals("非成员", text(data, R.id.tv_nickname));
        data.findViewById(R.id.ll_bottom).performClick();
        // Tapping the bottom bar sends the join request. The bar then reads "已申请" once the backend
        // replies.
        LocalBackend.waitFor(() -> "已申请".equals(text(data, R.id.tv_bottom)));
        data.findViewById(R.id.iv_menu).performClick();
        // The menu opens a PopupWindow; its popSet item is the one that starts the report screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popSet).performClick();
        Intent report = shadowOf(data).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the id of the family being viewed.
        assertEquals(other, report.getStringExtra("family_id"));

        // my own family opens its details, where I set my nickname in it
        row(list, 0).performClick();
        Intent details = shadowOf(all).getNextStartedActivity();
        final FamilyDetailsActivity mineAct = Robolectric.buildActivity(FamilyDetailsActivity.class, details).setup().get();
        LocalBackend.waitFor(() -> "我的家族昵称：".equals(text(mineAct, R.id.tv_family_details_nickname)));
        mineAct.findViewById(R.id.tv_family_details_nickname).performClick();
        ChangeNickNameInFamilyActivity nick = Robolectric.buildActivity(ChangeNickNameInFamilyActivity.class,
                shadowOf(mineAct).getNextStartedActivity()).setup().get();
        nick.findViewById(R.id.right_txt).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) nick.findViewById(R.id.setNikename)).setText("阁主");
        nick.findViewById(R.id.right_txt).performClick();
        LocalBackend.waitFor(nick::isFinishing);
        // A new details screen built from the same Intent fetches again, so the new nickname must
        // come back from the backend.
        FamilyDetailsActivity again = Robolectric.buildActivity(FamilyDetailsActivity.class, details).setup().get();
        LocalBackend.waitFor(() -> "我的家族昵称：阁主".equals(text(again, R.id.tv_family_details_nickname)));
        // The details Intent carries the family's session key as "2_" followed by the family id.
        assertEquals("2_" + mine, details.getStringExtra("SESSION_KEY"));

        // a family that is gone
        Robolectric.buildActivity(FamilyDataActivity.class, new Intent(data.getIntent()).putExtra("family_id", "1"))
                .setup();
        LocalBackend.waitFor(() -> "请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A new user, signed up as the app does it (no avatar yet), logged in. */
    private static void login(String nick) {
        // Calls.login returns the new user's id. Backend.user gives that user's record, and its
        // avatar is set to "".
        Backend.user(Calls.login(nick)).put("avatar", "");
    }

    private static String family(String name) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("intro", "以戏会友");
        params.put("avatar", "");
        // The create reply is JSON, and the new family's id is read from its "id" field.
        return new JSONObject(Calls.put("http://star.example/api/v3/family/create", params, String.class)).getString("id");
    }

    /** The n-th row of the list, once laid out. */
    private static View row(RecyclerView list, int n) {
        // A RecyclerView has no row views until it is measured and laid out. Doing this on every
        // call lets the waitFor polls pick up rows that arrive later.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
        // Returns null while that position has no bound row, which keeps waitFor polling.
        return holder == null ? null : holder.itemView;
    }

    private static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }
}
