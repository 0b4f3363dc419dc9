/*
 * A small popup offering a copy action and, optionally, a recall action for one chat message. The
 * caller sets the message with setCurrentMsg before showing the popup. Each action passes that
 * message to onMsgDealListener and then dismisses the popup.
 */
package com.im.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.im.entity.YxMessage;
import com.velrorix.R;
import com.velrorix.utils.DensityUtil;

public class PopChat extends PopupWindow {
    private Context mContext;
    private onMsgDealListener mListener;
    private View mTvCopy;
    private View mTvRecall;
    private View mIvDivider;
    /**
     * The message the actions apply to; it is null until setCurrentMsg is called, and a null value
     * is passed to the listener as is.
     */
    private YxMessage mCurrentMsg;

    public PopChat(Context context, onMsgDealListener listener, boolean recall) {
        // The width is 94 dp with the recall action and 44 dp with copy alone; the height is
        // always 44 dp.
        super(LayoutInflater.from(context).inflate(R.layout.layout_pop_chat, null), DensityUtil.dip2px(context, recall ? 94.0F : 44.0F), DensityUtil.dip2px(context, 44.0F));
        setTouchable(true);
        setOutsideTouchable(true);
        // A fully transparent background; PopupWindow needs a background for outside touches to
        // dismiss it on older platform versions.
        setBackgroundDrawable(new ColorDrawable(0));
        this.mListener = ((onMsgDealListener) listener);
        this.mTvCopy = getContentView().findViewById(R.id.tv_item_copy);
        this.mTvRecall = getContentView().findViewById(R.id.tv_item_recall);
        this.mIvDivider = getContentView().findViewById(R.id.iv_item_divider);
        this.mTvCopy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PopChat.this.mListener != null) {
                    PopChat.this.mListener.copyMsg(PopChat.this.mCurrentMsg);
                }
                PopChat.this.dismiss();
            }
        });
        if (recall) {
            this.mTvRecall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (PopChat.this.mListener != null) {
                        PopChat.this.mListener.recallMsg(PopChat.this.mCurrentMsg);
                    }
                    PopChat.this.dismiss();
                }
            });
        } else {
            // Without recall, the action and its divider are hidden, which matches the narrower
            // width.
            this.mTvRecall.setVisibility(View.GONE);
            this.mIvDivider.setVisibility(View.GONE);
        }
    }

    public void setCurrentMsg(YxMessage msg) {
        this.mCurrentMsg = msg;
    }

    public static abstract interface onMsgDealListener {
        public abstract void copyMsg(YxMessage msg);

        public abstract void recallMsg(YxMessage msg);
    }
}
