/*
 * Binds five views of InvitedGroupMembersActivity's layout to its fields and clears them again.
 * inject looks each id up through the Finder, which fails with the quoted field description when a
 * view is absent, and casts the view to the field's type. reset sets every field back to null, so
 * code that runs after it has to check for null.
 */
package com.velrorix.ui.activity.other;

import android.view.View;

import butterknife.ButterKnife;

import com.velrorix.R;

public class InvitedGroupMembersActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.other.InvitedGroupMembersActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.memberslist, "field 'memberslist'");
    target.memberslist = (android.widget.ListView) view;
    view = finder.findRequiredView(source, R.id.topRightAdd, "field 'topRightAdd'");
    target.topRightAdd = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.black, "field 'tv_back'");
    target.tv_back = view;
    view = finder.findRequiredView(source, R.id.tv_select_all, "field 'tv_all'");
    target.tv_all = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.sb_charactor_list, "field 'mSbIndex'");
    target.mSbIndex = (com.im.widget.SideBar) view;
  }

  public static void reset(com.velrorix.ui.activity.other.InvitedGroupMembersActivity target) {
    target.memberslist = null;
    target.topRightAdd = null;
    target.tv_back = null;
    target.tv_all = null;
    target.mSbIndex = null;
  }
}
