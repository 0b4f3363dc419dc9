/*
 * Shows a relative time label for a message. The static inflater method creates the view from its
 * layout, and onFinishInflate binds the text view that setTime later fills.
 */
package com.velrorix.newdevelop.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.utils.DateUtil;

import java.util.Date;

public class TimeRenderViewExtra extends LinearLayout{

    private TextView time_title;

    public TimeRenderViewExtra(Context context ,AttributeSet attrs) {
        super(context, attrs);
    }

    public static TimeRenderViewExtra inflater(Context context, ViewGroup viewGroup) {
		TimeRenderViewExtra timeRenderView = (TimeRenderViewExtra) LayoutInflater.from(context).inflate(R.layout.customview_time_render_view, viewGroup, false);
        return timeRenderView;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        time_title = (TextView) findViewById(R.id.time_title);
    }

    public void setTime(Integer msgTime) {
        // msgTime is in seconds and must not be null, since unboxing null throws. Widening to long
        // first keeps the multiplication from overflowing int: 90 becomes 90000 ms.
        long timeStamp = msgTime;
        Date msgTimeDate = new Date(timeStamp*1000);
        time_title.setText(DateUtil.getTimeDiffDesc(msgTimeDate));
    }
}
