/*
 * Binds the share and delete text views of a BookPopupWindow from its inflated popup layout; reset
 * clears both references.
 */
package com.velrorix.ui.activity.family;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class HisBook$BookPopupWindow$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HisBook.BookPopupWindow target, Object source) {
    View view;
    // Both views are required, and a missing id stops the binding.
    view = finder.findRequiredView(source, R.id.tv_share, "field 'tvShare'");
    target.tvShare = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_delect, "field 'tvDelect'");
    target.tvDelect = (TextView) view;
  }

  public static void reset(HisBook.BookPopupWindow target) {
    target.tvShare = null;
    target.tvDelect = null;
  }
}
