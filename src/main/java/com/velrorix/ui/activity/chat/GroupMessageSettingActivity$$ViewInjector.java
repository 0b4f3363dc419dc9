/*
 * Binds the four views of the group message permission screen to the activity's fields. inject
 * looks each one up by id through the finder as a required view and casts it to the field's type,
 * and reset sets every field back to null.
 */
package com.velrorix.ui.activity.chat;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.velrorix.R;

public class GroupMessageSettingActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, GroupMessageSettingActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_yes, "field 'll_yes'");
    target.ll_yes = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.ll_no, "field 'll_no'");
    target.ll_no = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.iv_yes, "field 'iv_yes'");
    target.iv_yes = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_no, "field 'iv_no'");
    target.iv_no = (ImageView) view;
  }

  /**
   * Reached through ButterKnife.reset from the activity's onDestroy, so the views are no longer
   * referenced once the screen is gone.
   */
  public static void reset(GroupMessageSettingActivity target) {
    target.ll_yes = null;
    target.ll_no = null;
    target.iv_yes = null;
    target.iv_no = null;
  }
}
