/*
 * Inflates its own layout into itself and caches the icon, title and badge views. The owner then
 * supplies the title, index and both icons, and switches the tab with setSelectedButton. The
 * selected flag is the View's own selected state, which setUnselectedImage reads to decide whether
 * to show its icon at once. Clicks reach only a MainActivity host, which is told this tab's index.
 */
package com.velrorix.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.activity.other.MainActivity;

/**
 * Bottom tab of the main screen: icon over title, with the selected or unselected icon and an
 * unread count badge. A click shows its tab on the main screen.
 */
public class TabButton extends RelativeLayout {
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mUnread;
    private Drawable mSelectedImage;
    private Drawable mUnselectedImage;
    /**
     * Passed unchanged to MainActivity on click; it stays 0 until setIndex is called.
     */
    private int mIndex;

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_tab_button, this, true);
        mIcon = (ImageView) findViewById(R.id.iv_tab_icon);
        mTitle = (TextView) findViewById(R.id.tv_tab_title);
        mUnread = (TextView) findViewById(R.id.tv_tab_unread);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any other host context a click does nothing.
                if (getContext() instanceof MainActivity)
                    ((MainActivity) getContext()).setFragmentIndicator(mIndex);
            }
        });
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * The tab's position on the main screen.
     */
    public void setIndex(int index) {
        mIndex = index;
    }

    public void setSelectedImage(Drawable drawable) {
        mSelectedImage = drawable;
    }

    /**
     * Also shown at once, as a tab starts unselected.
     */
    public void setUnselectedImage(Drawable drawable) {
        mUnselectedImage = drawable;
        if (!isSelected())
            mIcon.setImageDrawable(drawable);
    }

    public void setSelectedButton(boolean selected) {
        setSelected(selected);
        // Both drawables should be set before this is called, because a missing one leaves the
        // icon empty.
        mIcon.setImageDrawable(selected ? mSelectedImage : mUnselectedImage);
        // The unselected text colour is the same value TabButtonE uses for its unselected title.
        mTitle.setTextColor(selected ? Color.parseColor("#FF6F9C") : Color.parseColor("#999999"));
    }

    /**
     * Counts above 99 show as "99+"; 0 or less hides the badge.
     */
    public void setUnreadNotify(int count) {
        if (count > 0) {
            mUnread.setVisibility(View.VISIBLE);
            // 150 shows as "99+", 7 as "7".
            mUnread.setText(count > 99 ? "99+" : String.valueOf(count));
        } else {
            mUnread.setVisibility(View.GONE);
        }
    }
}
