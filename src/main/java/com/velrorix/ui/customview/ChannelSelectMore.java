/*
 * Shows every channel in a four-column grid built in code and tracks which channels are shown.
 * setData supplies the full list and the starting shown set. Each tap toggles a channel in mShown,
 * never hiding the last one, sets mIsChanged and recolors the cells. The owner reads and clears
 * that flag. resetDbData writes the shown channels through DBInterface, so setData must come first
 * to set mEntityType.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.NodesEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel panel of the story tab: every channel, the shown ones highlighted. A tap shows or
 * hides a channel (one stays shown) and marks the panel changed; resetDbData stores the shown
 * channels, which the strip then reloads.
 */
public class ChannelSelectMore extends FrameLayout {
    /**
     * mAll is the caller's list by reference, while mShown is this panel's own list. Membership
     * uses contains, and because mShown only holds objects taken from mAll, it matches even under
     * identity equality.
     */
    private List<NodesEntity> mAll = new ArrayList<>();
    private List<NodesEntity> mShown = new ArrayList<>();
    private String mEntityType;
    /**
     * Only taps set this flag, and nothing here clears it. The owner resets it through
     * setIsChanged.
     */
    private boolean mIsChanged;
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mAll.size();
        }

        @Override
        public Object getItem(int position) {
            return mAll.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                // Padding is in raw pixels, not dp.
                tv.setPadding(0, 24, 0, 24);
            }
            // contains scans mShown for every cell, so drawing n cells costs up to n times the
            // shown count.
            boolean shown = mShown.contains(mAll.get(position));
            tv.setText(mAll.get(position).getName());
            // Shown channels get white text on pink, hidden ones gray text on light gray. Both
            // colors are set on every call, so a recycled cell is always recolored.
            tv.setTextColor(shown ? Color.WHITE : Color.parseColor("#666666"));
            tv.setBackgroundColor(shown ? Color.parseColor("#FF6F9C") : Color.parseColor("#EEECEC"));
            return tv;
        }
    };

    public ChannelSelectMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        // Touches stop here instead of reaching the pages beneath.
        setClickable(true);
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setHorizontalSpacing(16);
        grid.setVerticalSpacing(16);
        grid.setPadding(16, 16, 16, 16);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NodesEntity node = mAll.get(position);
                // The last shown channel cannot be hidden. With only A shown, a tap on A returns
                // here and leaves mIsChanged untouched.
                if (mShown.contains(node)) {
                    if (mShown.size() == 1)
                        return;
                    mShown.remove(node);
                } else {
                    // The channel is appended, but resetDbData reorders by mAll, so the order of
                    // taps does not affect what is stored.
                    mShown.add(node);
                }
                mIsChanged = true;
                // Redraws every cell so its colors follow the new mShown.
                mAdapter.notifyDataSetChanged();
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * allShown starts with every channel shown, as the strip shows them all at first.
     */
    public void setData(List<NodesEntity> all, String entityType, boolean allShown) {
        mAll = all;
        mEntityType = entityType;
        // Copying keeps toggles from changing the caller's list. When allShown is false nothing
        // starts shown, and a tap is needed before any channel is highlighted.
        mShown = allShown ? new ArrayList<>(all) : new ArrayList<NodesEntity>();
        mAdapter.notifyDataSetChanged();
    }

    public boolean getIsChanged() {
        return mIsChanged;
    }

    public void setIsChanged(boolean changed) {
        mIsChanged = changed;
    }

    /**
     * Stores the shown channels, in the panel's order, as those of the entity type.
     */
    public void resetDbData() {
        List<NodesEntity> shown = new ArrayList<>();
        // Walking mAll rather than mShown stores the channels in the panel's order. If mAll is A,
        // B, C and the taps shown C then A, the stored order is A, C.
        for (NodesEntity node : mAll) {
            if (mShown.contains(node))
                shown.add(node);
        }
        // mEntityType comes from setData and is null if setData was never called.
        DBInterface.instance().insertOrUpdateAllNodesEntity(shown, mEntityType);
    }
}
