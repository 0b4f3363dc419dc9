/*
 * Binds RootContainerFragment's views to its fields. inject does a required lookup of each view by
 * id in source and casts it to the field's type. reset nulls the same five fields, and the
 * fragment calls it from onDestroyView so it keeps no views from a destroyed layout.
 */
package com.velrorix.ui.fragment.square;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.widget.TabButtonE;

public class RootContainerFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RootContainerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.page, "field 'page'");
    target.page = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.iv_notice, "field 'iv_notice'");
    target.iv_notice = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_top_pop, "field 'iv_top_pop'");
    target.iv_top_pop = (ImageView) view;
    // The tab fields come from the tab1_storycontainer and tab2_storycontainer ids, not from ids
    // named after the fields.
    view = finder.findRequiredView(source, R.id.tab1_storycontainer, "field 'tab1'");
    target.tab1 = (TabButtonE) view;
    view = finder.findRequiredView(source, R.id.tab2_storycontainer, "field 'tab2'");
    target.tab2 = (TabButtonE) view;
  }

  public static void reset(RootContainerFragment target) {
    target.page = null;
    target.iv_notice = null;
    target.iv_top_pop = null;
    target.tab1 = null;
    target.tab2 = null;
  }
}
