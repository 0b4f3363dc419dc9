/*
 * Binds the view with id ultimate_recycler_view from the given source into RecruitFragment's
 * recyclerView field through the ButterKnife finder, and reset sets that field back to null.
 */
package com.velrorix.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.customview.MyRecyclerView;

public class RecruitFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final RecruitFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ultimate_recycler_view, "field 'recyclerView'");
    target.recyclerView = (MyRecyclerView) view;
  }

  public static void reset(RecruitFragment target) {
    target.recyclerView = null;
  }
}
