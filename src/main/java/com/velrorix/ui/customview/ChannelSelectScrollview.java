/*
 * Inflates widget_channel_select into itself and fills a horizontal strip with one TextView tab
 * per channel. setDataList rebuilds the tabs. Tapping a tab calls scroll, which highlights and
 * centers it, and then reports the position to the callback. mCurrent keeps the highlighted index
 * across rebuilds unless fromStart is set. getView exposes the more button and the title so the
 * owner can switch them.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.DB.entity.NodesEntity;
import com.velrorix.R;

import java.util.List;

/**
 * Channel strip of the story tab: one tab per shown channel, the current one highlighted and
 * scrolled into view, with a "more" button that opens the channel panel and a title shown while
 * the panel is open.
 */
public class ChannelSelectScrollview extends RelativeLayout {
    public enum ViewType {
        TYPE_IMGMORE, TYPE_TEXTTILE
    }

    public interface ChannelSelectCallBack {
        void setViewpager(int position);
    }

    private HorizontalScrollView mScroll;
    private LinearLayout mTabs;
    private View mImgMore;
    private View mTitle;
    /**
     * This is the index last passed to scroll, even one with no matching tab.
     */
    private int mCurrent;

    public ChannelSelectScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_channel_select, this, true);
        mScroll = (HorizontalScrollView) findViewById(R.id.hsv_channel);
        mTabs = (LinearLayout) findViewById(R.id.ll_channel_tabs);
        mImgMore = findViewById(R.id.iv_channel_more);
        mTitle = findViewById(R.id.tv_channel_title);
    }

    public View getView(ViewType type) {
        // Any type other than TYPE_IMGMORE returns the title view.
        return type == ViewType.TYPE_IMGMORE ? mImgMore : mTitle;
    }

    /**
     * A tapped tab becomes current and tells callBack its position. fromStart makes the first
     * channel current.
     */
    public void setDataList(List<NodesEntity> list, final ChannelSelectCallBack callBack, boolean fromStart) {
        // Every call drops the old tabs and their listeners before building new ones.
        mTabs.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(list.get(i).getName());
            tab.setTextSize(15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            // This final copy of the index is what each tab's listener captures.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    scroll(position);
                    // With no callback a tapped tab still highlights and scrolls.
                    if (callBack != null)
                        callBack.setViewpager(position);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // Without fromStart the old index is kept. If mCurrent is 5 and the new list has 3
        // channels, no tab is highlighted and nothing scrolls.
        scroll(fromStart ? 0 : mCurrent);
    }

    public void scroll(int position) {
        // The index is stored even when it is out of range.
        mCurrent = position;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            ((TextView) mTabs.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#FF6F9C") : Color.parseColor("#666666"));
        }
        final View tab = mTabs.getChildAt(position);
        // getChildAt returns null for an index with no tab, so there is nothing to scroll to.
        if (tab != null) {
            // After layout, so the tab's place is known.
            mScroll.post(new Runnable() {
                @Override
                public void run() {
                    // Centers the tab in the viewport. With left 300, width 100 and a viewport 400
                    // wide, the target is 300 - (400 - 100) / 2 = 150, which puts the tab's center
                    // at the viewport's center, 350. smoothScrollTo clamps negative targets for
                    // the first tabs to 0.
                    mScroll.smoothScrollTo(tab.getLeft() - (mScroll.getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }
}
