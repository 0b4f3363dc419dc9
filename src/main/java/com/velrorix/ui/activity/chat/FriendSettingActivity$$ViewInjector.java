/*
 * Binds FriendSettingActivity's two clickable rows and its remark-name label to views found in
 * source by id. Each lookup is required and fails with the quoted field description if the view is
 * missing. reset nulls the same three fields.
 */
package com.velrorix.ui.activity.chat;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class FriendSettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FriendSettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rel_nickname_more_friendsetting, "field 'rel_nickname'");
    target.rel_nickname = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.rel_group_more_friendsetting, "field 'rel_group'");
    target.rel_group = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.tv_nickname_more_friendsetting, "field 'tv_remarkName'");
    target.tv_remarkName = (TextView) view;
  }

  public static void reset(FriendSettingActivity target) {
    target.rel_nickname = null;
    target.rel_group = null;
    target.tv_remarkName = null;
  }
}
