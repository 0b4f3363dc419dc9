/*
 * Binds and unbinds the fragment's recyclerView field: inject finds the required view, with the
 * same id the hot list uses, and casts it, and reset sets the field to null.
 */
package com.velrorix.ui.fragment.world;

import android.view.View;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.customview.MyRecyclerView;

public class NewFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NewFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view_hot, "field 'recyclerView'");
    target.recyclerView = (MyRecyclerView) view;
  }

  public static void reset(NewFragment target) {
    target.recyclerView = null;
  }
}
