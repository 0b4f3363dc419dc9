/*
 * Binds the single recycler view of SelfPlayListFragment from an inflated view, and clears that
 * binding when the view is torn down.
 */
package com.velrorix.ui.fragment.story;

import android.view.View;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.customview.MyRecyclerView;

public class SelfPlayListFragment$$ViewInjector {
  /**
   * ButterKnife's findRequiredView fails when the id is missing from the layout, and the field
   * name goes into its message; the result is cast to the field's type.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.fragment.story.SelfPlayListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view_hot, "field 'recyclerView'");
    target.recyclerView = (MyRecyclerView) view;
  }

  /**
   * Drops the reference so the fragment no longer holds a destroyed view.
   */
  public static void reset(com.velrorix.ui.fragment.story.SelfPlayListFragment target) {
    target.recyclerView = null;
  }
}
