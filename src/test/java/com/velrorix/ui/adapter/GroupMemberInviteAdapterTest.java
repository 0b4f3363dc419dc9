/*
 * Drives the invite adapter for a group directly. The list holds three friends, sorted by the
 * index letter of their names. Tapping a row toggles that friend's numeric id in the adapter's
 * check set. Select-all fills or empties the set. Every change is reported to the screen's Handler
 * as a message, and the test checks the index letters and section positions as well.
 */
package com.velrorix.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrorix.JsonBean.Friends;
import com.velrorix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupMemberInviteAdapterTest {

    private static Friends friend(String id, String name) {
        Friends f = new Friends();
        f.setId(id);
        f.setName(name);
        // Derives the friend's index letter from the name; the assertions expect "B" for "Bob" and
        // "#" for "5Five".
        f.setNickChar();
        return f;
    }

    @Test
    public void tappedAndSelectAllFriendsAreTheIdsInvitedAndTheScreenIsTold() {
        Context context = RuntimeEnvironment.getApplication();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        List<Friends> friends = new ArrayList<>(Arrays.asList(friend("9", "Bob"), friend("7", "Amy"), friend("5", "5Five")));
        // After sorting, the order is Amy, Bob, 5Five (ids 7, 9, 5), so Bob is at position 1 and
        // the "#" section starts at position 2.
        Collections.sort(friends);
        final List<Integer> told = new ArrayList<>();
        // Records only msg.what. Messages land on the main looper and are counted only when it is
        // idled further down.
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        };
        GroupMemberInviteAdapter adapter = new GroupMemberInviteAdapter(context, friends, "g1", screen);
        ListView list = new ListView(context);

        View bob = adapter.getView(1, null, list);
        assertEquals("Bob", ((TextView) bob.findViewById(R.id.friendName)).getText().toString());
        assertEquals("B", ((TextView) bob.findViewById(R.id.tv_item_index)).getText().toString());
        bob.performClick();
        // The string id "9" comes back as the Integer 9 in the check set.
        assertEquals(new HashSet<>(Collections.singletonList(9)), adapter.getCheckListSet());
        assertTrue(((CheckBox) bob.findViewById(R.id.checkBox)).isChecked());
        assertFalse(adapter.isAllSelected());
        bob.performClick();
        assertTrue(adapter.getCheckListSet().isEmpty());

        adapter.setAllSelect(true);
        assertEquals(new HashSet<>(Arrays.asList(5, 7, 9)), adapter.getCheckListSet());
        assertTrue(adapter.isAllSelected());
        adapter.setAllSelect(false);
        assertTrue(adapter.getCheckListSet().isEmpty());

        // Runs the queued messages. There are two taps and two select-all calls, so four messages,
        // each with what 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 0, 0, 0), told);
        // getChar gives the first position of a section letter: B at 1 and # at 2, as traced after
        // the sort.
        assertEquals(1, adapter.getChar("B"));
        assertEquals(2, adapter.getChar("#"));
    }
}
