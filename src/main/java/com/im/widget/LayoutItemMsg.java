/*
 * A swipe list row whose content is a layout inflated into the inherited itemView container.
 */
package com.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class LayoutItemMsg extends SwipeListLayout{
    public LayoutItemMsg(Context context) {
        super(context);
    }

    public LayoutItemMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ids of 0 or below are ignored; the inflate uses itemView as parent without attaching, so the
     * child gets its layout params before addView.
     */
    public void addItemView(int rsid){
        if(rsid > 0)
            this.itemView.addView(LayoutInflater.from(getContext()).inflate(rsid, itemView, false));
    }

    public View getItemView(){
        return this.itemView;
    }
}
