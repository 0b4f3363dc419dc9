/*
 * Supplies the pages of a ViewPager, where each page is a GridView that the given itemMaker fills
 * and handles taps for. When the pager asks for a page, instantiateItem either inflates a new grid
 * or reuses one that destroyItem put into mTempList. It then passes the grid to setData with the
 * position, so the maker decides what the page holds. Grids made here get a listener that forwards
 * the tapped cell position to onItemClick.
 */
package com.im.widget;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velrorix.R;

import java.util.ArrayList;

public class GridPage extends PagerAdapter {
    /**
     * Pool of pages taken out of the pager, kept so instantiateItem can reuse them instead of
     * inflating.
     */
    private ArrayList<View> mTempList;
    private itemMaker mViewMaker;

    public interface itemMaker {
        int getEmoCount();

        int getPageCount();

        void onItemClick(int paramInt);

        void setData(GridView paramGridView, int paramInt);
    }

    public GridPage(itemMaker viewMaker) {
        this.mViewMaker = viewMaker;
        this.mTempList = new ArrayList();
    }

    /**
     * With no maker the count is zero, so the pager requests no pages and the unguarded maker
     * calls in instantiateItem are not reached.
     */
    public int getCount() {
        if (this.mViewMaker == null) {
            return 0;
        }
        return this.mViewMaker.getPageCount() + this.mViewMaker.getEmoCount();
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        if ((object instanceof View)) {
            // A page is pooled at most once: if the same view is destroyed again, the contains
            // check keeps it from being added twice.
            if (this.mTempList.contains(object)) {
                container.removeView((View) object);
            } else {
                this.mTempList.add((View) object);
                container.removeView((View) object);
            }
        } else {
            container.removeView((View) object);
        }
    }

    public Object instantiateItem(ViewGroup container, int position) {
        if (this.mTempList.isEmpty()) {
            GridView gv = getGridView(container);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    GridPage.this.mViewMaker.onItemClick(position);
                }
            });
            this.mViewMaker.setData(gv, position);
            container.addView(gv);
            return gv;
        }
        // Pooled grids still have the click listener set when they were inflated, so only setData
        // is needed.
        GridView gv = (GridView) this.mTempList.remove(0);
        this.mViewMaker.setData(gv, position);
        container.addView(gv);
        return gv;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private GridView getGridView(ViewGroup container) {
        LayoutInflater li = LayoutInflater.from(container.getContext());
        return (GridView) li.inflate(R.layout.layout_face_grid, null);
    }
}
