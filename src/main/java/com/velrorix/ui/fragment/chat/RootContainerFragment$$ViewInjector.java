/*
 * Binds the views of a RootContainerFragment layout to that fragment's fields and clears them
 * again. inject looks up each view by resource id in source through the Finder and casts it to the
 * field's type. reset sets the same eight fields to null, so the fragment keeps no views once its
 * view is gone.
 */
package com.velrorix.ui.fragment.chat;

import android.view.View;

import butterknife.ButterKnife;

import com.velrorix.R;
import com.velrorix.ui.widget.TabButtonE;

public class RootContainerFragment$$ViewInjector {
  /**
   * Each lookup is required, so a layout without one of these ids fails here. The quoted text
   * names the field in that failure. A view of another class fails at its cast with a
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final com.velrorix.ui.fragment.chat.RootContainerFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = (android.support.v4.view.ViewPager) view;
    view = finder.findRequiredView(source, R.id.iv_top_add, "field 'imgPlus'");
    target.imgPlus = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.layout_no_network__, "field 'layout_no_network'");
    target.layout_no_network = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.imageWifi, "field 'imageWifi'");
    target.imageWifi = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.disconnect_text, "field 'disconnect_text'");
    target.disconnect_text = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.progressbar_reconnect, "field 'progressbar_reconnect'");
    target.progressbar_reconnect = (android.widget.ProgressBar) view;
    view = finder.findRequiredView(source, R.id.tab1_storycontainer, "field 'tab1'");
    target.tab1 = (TabButtonE) view;
    view = finder.findRequiredView(source, R.id.tab2_storycontainer, "field 'tab2'");
    target.tab2 = (TabButtonE) view;
  }

  /**
   * Nulls exactly the fields that inject set; RootContainerFragment.onDestroyView calls it through
   * ButterKnife.reset.
   */
  public static void reset(com.velrorix.ui.fragment.chat.RootContainerFragment target) {
    target.viewPager = null;
    target.imgPlus = null;
    target.layout_no_network = null;
    target.imageWifi = null;
    target.disconnect_text = null;
    target.progressbar_reconnect = null;
    target.tab1 = null;
    target.tab2 = null;
  }
}
