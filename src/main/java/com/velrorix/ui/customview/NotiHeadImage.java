/*
 * Avatar widget that inflates the notification-message head layout and binds its round head image
 * and four badge images into fields inherited from CustomHeadImage. Each constructor assigns
 * context before initView, because initView inflates through that field, and calls initRes only
 * after the views are bound.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.velrorix.R;
import com.velrorix.ui.widget.RoundImage;

public class NotiHeadImage extends CustomHeadImage {
    public NotiHeadImage(Context context) {
        super(context);
        this.context = context;
        initView();
        initRes();
    }

    public NotiHeadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        initRes();
    }

    public NotiHeadImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        initRes();
    }

    /**
     * 初始化布局
     */
    @Override
    protected void initView() {
        // The layout must define all five ids below. Subclasses override this method to swap the
        // layout while keeping the same ids.
        LayoutInflater.from(context).inflate(R.layout.layout_head_notifymsg, this, true);
        img_head = (RoundImage) findViewById(R.id.iv_head_img);
        img_vip = (ImageView) findViewById(R.id.iv_signed_user);
        img_custom_service = (ImageView) findViewById(R.id.iv_custom_service);
        img_lt = (ImageView) findViewById(R.id.iv_lt);
        img_lb = (ImageView) findViewById(R.id.iv_lb);
    }
}
