/*
 * Pages a fixed list of prebuilt views into a ViewPager. Each page's key object is the view
 * itself: instantiateItem adds it to the container, destroyItem removes it, and isViewFromObject
 * matches the two by identity.
 */
package com.velrorix.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 表情面板的 ViewPager adapter：每页是一个已建好的表情 gridview
 */
public class MyFaceViewAdapter extends PagerAdapter {
    private List<View> views;

    public MyFaceViewAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same instance is added again each time its page returns. This works only because
        // destroyItem detached it first, since adding a view that still has a parent throws
        // IllegalStateException.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
