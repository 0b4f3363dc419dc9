/*
 * A Scroller that puts one fixed duration on every scroll it starts; initViewPagerScroll installs
 * it into a ViewPager by reflection so that the pager's page moves use it.
 */
package com.velrorix.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Scroller that sets how long a ViewPager takes to move to another page.
 */
public class ViewPagerScroller extends Scroller {
    /**
     * Default of 250 ms, used until setScrollDuration changes it.
     */
    private int mScrollDuration = 250;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * In ms; takes effect for scrolls started afterwards.
     */
    public void setScrollDuration(int duration) {
        mScrollDuration = duration;
    }

    /**
     * The duration the caller passes is ignored and mScrollDuration is used instead.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    /**
     * The overload without a duration gets the same fixed value, so both paths scroll for equally
     * long.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    /**
     * Puts this scroller into the pager (its private mScroller field). Left as it was if the
     * field cannot be set.
     */
    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            // Looked up by name on ViewPager itself; getDeclaredField throws if no field of that
            // name exists, and the catch below logs that.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            Logger.getLogger(ViewPagerScroller.class).e(e.toString());
        }
    }
}
