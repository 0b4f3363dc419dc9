/*
 * Binds the four views a RootContainerFragment needs by looking each up by id in the layout root
 * and storing it in the matching field; reset nulls those same fields so the fragment drops its
 * view references.
 */
package com.velrorix.ui.fragment.story;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.widget.TabButtonE;

public class RootContainerFragment$$ViewInjector {
  /**
   * Each lookup is required, so a missing id fails at injection time with the quoted field name.
   */
  public static void inject(ButterKnife.Finder finder, final RootContainerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab1_storycontainer, "field 'tab1'");
    target.tab1 = (TabButtonE) view;
    view = finder.findRequiredView(source, R.id.tab2_storycontainer, "field 'tab2'");
    target.tab2 = (TabButtonE) view;
    view = finder.findRequiredView(source, R.id.iv_top_pop, "field 'iv_top_pop'");
    target.iv_top_pop = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_top_left, "field 'iv_top_left'");
    target.iv_top_left = (ImageView) view;
  }

  public static void reset(RootContainerFragment target) {
    target.tab1 = null;
    target.tab2 = null;
    target.iv_top_pop = null;
    target.iv_top_left = null;
  }
}
