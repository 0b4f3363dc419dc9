/*
 * Binds FBOtherActivity's two view fields by id. inject looks up each required view in source
 * through the finder and casts it to the field's type, and reset sets both fields back to null.
 */
package com.velrorix.ui.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.customview.MyRecyclerView;

public class FBOtherActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.FBOtherActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ultimate_recycler_view, "field 'ultimateRecyclerView'");
    target.ultimateRecyclerView = (MyRecyclerView) view;
    view = finder.findRequiredView(source, R.id.left_btn, "field 'leftBtn'");
    target.leftBtn = (ImageView) view;
  }

  public static void reset(com.velrorix.ui.activity.FBOtherActivity target) {
    target.ultimateRecyclerView = null;
    target.leftBtn = null;
  }
}
