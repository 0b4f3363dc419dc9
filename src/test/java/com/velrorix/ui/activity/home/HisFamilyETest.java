/*
 * Follows the families grid's deep link to HisFamilyE for two users and checks where tapping a
 * family leads. Another user's family opens its data page with the family id, while the user's own
 * family opens the details page for a result, and a returned family id removes that family from
 * the list. Families are created through the REST create call as whichever user is logged in at
 * that moment, so the order of logins decides who owns each family.
 */
package com.velrorix.ui.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.testsupport.Calls;
import com.velrorix.testsupport.LocalBackend;
import com.velrorix.ui.activity.LinkActivity;
import com.velrorix.ui.activity.chat.FamilyDataActivity;
import com.velrorix.ui.activity.other.FamilyDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HisFamilyETest {

    @Test
    public void listsAUsersFamiliesOpensThemAndDropsOneLeft() throws Exception {
        LocalBackend.start();
        String owner = Calls.login("老周");
        // This family is created while the first user is logged in, so it belongs to that user;
        // the second login then owns mine.
        String family = create("星河剧社");
        String me = Calls.login("小鹿");
        String mine = create("清风阁");

        // another user's families (through the grid's link): not mine, so its data page
        final HisFamilyE his = open("yuxi://family/" + owner);
        final ListView list = (ListView) his.findViewById(R.id.hisFamilyView);
        // The count changes only after the families reply arrives, so it is awaited rather than
        // asserted.
        LocalBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent data = shadowOf(his).getNextStartedActivity();
        assertEquals(FamilyDataActivity.class.getName(), data.getComponent().getClassName());
        assertEquals(family, data.getStringExtra("family_id"));

        // mine: its details, and a family I dismissed there leaves the list
        final HisFamilyE own = open("yuxi://family/" + me);
        final ListView ownList = (ListView) own.findViewById(R.id.hisFamilyView);
        LocalBackend.waitFor(() -> ownList.getAdapter().getCount() == 1);
        assertEquals("清风阁", ((TextView) ownList.getAdapter().getView(0, null, ownList)
                .findViewById(R.id.tv_name_hisfamilye_adapter)).getText());
        shadowOf(ownList).performItemClick(0);
        ShadowActivity.IntentForResult details = shadowOf(own).getNextStartedActivityForResult();
        assertEquals(FamilyDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        // Returning RESULT_OK with the dismissed family's id under "family" makes the list drop
        // it. With one family, the count falls to 0 at once, and the assertion runs without
        // waiting for any reply.
        shadowOf(own).receiveResult(details.intent, Activity.RESULT_OK, new Intent().putExtra("family", mine));
        assertEquals(0, ownList.getAdapter().getCount());

    }

    /**
     * LinkActivity parses the link and starts HisFamilyE; building the activity from the recorded
     * intent exercises the link's routing and extras.
     */
    private static HisFamilyE open(String link) {
        LinkActivity act = Robolectric.buildActivity(LinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        return Robolectric.buildActivity(HisFamilyE.class, shadowOf(act).getNextStartedActivity()).setup().get();
    }

    private static String create(String name) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        // The create reply is parsed as JSON and its "id" is returned; a reply without that field
        // throws JSONException and fails the test.
        return new JSONObject(Calls.put("http://star.example/api/v3/family/create", params, String.class)).getString("id");
    }
}
