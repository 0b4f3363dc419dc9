/*
 * Binds the required select_recycler_view view to the activity's selectRecyclerView field for
 * ButterKnife, and clears that field again in reset.
 */
package com.velrorix.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.velrorix.R;

public class SelectStoryClassActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.activity.SelectStoryClassActivity target, Object source) {
    View view;
    // findRequiredView fails if the view is missing; the string names the field in that error.
    view = finder.findRequiredView(source, R.id.select_recycler_view, "field 'selectRecyclerView'");
    target.selectRecyclerView = (UltimateRecyclerView) view;
  }

  public static void reset(com.velrorix.ui.activity.SelectStoryClassActivity target) {
    target.selectRecyclerView = null;
  }
}
