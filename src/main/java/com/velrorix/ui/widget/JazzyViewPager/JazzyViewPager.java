/*
 * Extends ViewPager with two separate pieces: a page transformer chosen by setTransitionEffect,
 * and a position-to-object map. Adapters fill the map, and findViewFromObject checks it against
 * the current child views. The map is never cleared, so a position keeps its last registered
 * object until another put overwrites it.
 */
package com.velrorix.ui.widget.JazzyViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager with a page transition effect. Adapters register each page's object with
 * setObjectForPosition, so destroyItem can find the page's view again with findViewFromObject.
 */
public class JazzyViewPager extends ViewPager {
    public enum TransitionEffect {
        Standard, ZoomIn
    }

    private HashMap<Integer, Object> mObjs = new HashMap<>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        if (effect == TransitionEffect.ZoomIn) {
            // The pages beside the current one shrink to half size as they move away.
            setPageTransformer(true, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    // position is 0 for the current page and ±1 one page away. 0 gives scale 1,
                    // 0.5 gives 0.75, and anything past 1 stays at 0.5.
                    float scale = 1f - Math.min(1f, Math.abs(position)) / 2f;
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                }
            });
        } else {
            // Standard clears any transformer, so pages slide at full size.
            setPageTransformer(false, null);
        }
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(position, obj);
    }

    public View findViewFromObject(int position) {
        Object o = mObjs.get(position);
        PagerAdapter adapter = getAdapter();
        // Returns null when the position was never registered or no adapter is set.
        if (o == null || adapter == null)
            return null;
        // Only views currently attached as children are searched, so a page the pager has already
        // removed also yields null.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (adapter.isViewFromObject(v, o))
                return v;
        }
        return null;
    }
}
