/*
 * ButterKnife binder that sets Select2Fragment's list field from the inflated view and clears it
 * on reset.
 */
package com.velrorix.ui.fragment.other;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class Select2Fragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final Select2Fragment target, Object source) {
    View view;
    // The layout must contain R.id.list, or injection fails.
    view = finder.findRequiredView(source, R.id.list, "field 'list'");
    // The cast assumes the view with that id is a ListView.
    target.list = (ListView) view;
  }

  /**
   * Drops the destroyed view so the fragment does not keep it.
   */
  public static void reset(Select2Fragment target) {
    target.list = null;
  }
}
