/*
 * Binds the activity's member ListView and letter SideBar from the given source view into its
 * fields. The reset method clears both fields so the views are no longer referenced after
 * teardown.
 */
package com.velrorix.ui.activity.other;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.im.widget.SideBar;
import com.velrorix.R;

public class GroupMemberInviteActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final GroupMemberInviteActivity target, Object source) {
        View view;
        // findRequiredView fails when the id is missing; the quoted field name is used in that
        // failure message.
        view = finder.findRequiredView(source, R.id.memberslist, "field 'lvGroupMemberlist'");
        target.lvGroupMemberlist = (ListView) view;
        view = finder.findRequiredView(source, R.id.sb_charactor_list, "field 'mSbIndex'");
        target.mSbIndex = (SideBar) view;
    }

    public static void reset(GroupMemberInviteActivity target) {
        target.lvGroupMemberlist = null;
        target.mSbIndex = null;
    }
}
