/*
 * Binds FamilyAllActivity's four injected view fields to views found in source by id, and can
 * clear them again. ButterKnife.inject on the activity runs inject. Each lookup is required, so a
 * layout lacking one of these ids fails with the quoted field description.
 */
package com.velrorix.ui.activity.chat;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class FamilyAllActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FamilyAllActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_layout_family_all_activity, "field 'tabLayout'");
    target.tabLayout = (TabLayout) view;
    view = finder.findRequiredView(source, R.id.viewpager_family_all_activity, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.img_back_family_all_activity, "field 'img_back'");
    target.img_back = (ImageView) view;
    view = finder.findRequiredView(source, R.id.img_search_family_all_activity, "field 'img_search'");
    target.img_search = (ImageView) view;
  }

  /**
   * Nulls each bound field so the activity holds no view references.
   */
  public static void reset(FamilyAllActivity target) {
    target.tabLayout = null;
    target.viewPager = null;
    target.img_back = null;
    target.img_search = null;
  }
}
