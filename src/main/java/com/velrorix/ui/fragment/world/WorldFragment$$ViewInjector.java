/*
 * Binds the layout's search image, tab bar, hide image and pager into a WorldFragment's fields,
 * and clears them again. inject must run after the layout is inflated, and reset when it is torn
 * down.
 */
package com.velrorix.ui.fragment.world;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.velrorix.R;

public class WorldFragment$$ViewInjector {
    /**
     * Each lookup passes the field's description so a missing id fails with an error naming that
     * field. Each cast assumes the view with that id really has the field's type.
     */
    public static void inject(ButterKnife.Finder finder, final WorldFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, ID_IMG_GONE, "field 'imgGone'");
        target.imgGone = (ImageView) view;
        view = finder.findRequiredView(source, ID_TAB_LAYOUT, "field 'tabLayout'");
        target.tabLayout = (TabLayout) view;
        view = finder.findRequiredView(source, ID_IMG_SEARCH, "field 'imgSearch'");
        target.imgSearch = (ImageView) view;
        view = finder.findRequiredView(source, ID_PAGE, "field 'page'");
        target.page = (ViewPager) view;
    }

    /**
     * Nulls exactly the four fields inject set, so the fragment keeps no references into a
     * destroyed layout.
     */
    public static void reset(WorldFragment target) {
        target.imgGone = null;
        target.tabLayout = null;
        target.imgSearch = null;
        target.page = null;
    }

    private static final int ID_IMG_GONE = R.id.img_gone;
    private static final int ID_TAB_LAYOUT = R.id.tab_layout;
    private static final int ID_IMG_SEARCH = R.id.img_search;
    private static final int ID_PAGE = R.id.page;
}
