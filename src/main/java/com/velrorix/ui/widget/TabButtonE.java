/*
 * Inflates its layout, keeps the title and underline views, and starts unselected. setButtonSelect
 * switches the colour and the line together. It stores no selected state, so the caller keeps
 * track of which tab is chosen.
 */
package com.velrorix.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.R;

/**
 * Top tab of a tab page: a title, underlined and highlighted while selected.
 */
public class TabButtonE extends RelativeLayout {
    private TextView mTitle;
    private View mLine;

    public TabButtonE(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_tab_button_e, this, true);
        mTitle = (TextView) findViewById(R.id.tv_tab_e_title);
        mLine = findViewById(R.id.v_tab_e_line);
        // Called here so a freshly inflated tab already shows the unselected look.
        setButtonSelect(false);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setButtonSelect(boolean select) {
        mTitle.setTextColor(select ? Color.parseColor("#333333") : Color.parseColor("#999999"));
        // INVISIBLE rather than GONE keeps the line's space, so the title does not shift when a
        // tab is picked.
        mLine.setVisibility(select ? View.VISIBLE : View.INVISIBLE);
    }
}
