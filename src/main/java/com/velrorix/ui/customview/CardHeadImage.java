/*
 * Card variant of the head image: it overrides initView to inflate layout_head_card and binds the
 * five image fields it inherits from NotiHeadImage, which are the round head plus the signed-user,
 * custom-service and two corner views.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.velrorix.R;
import com.velrorix.ui.widget.RoundImage;

/**
 * 名片 专用
 */
public class CardHeadImage extends NotiHeadImage {
    public CardHeadImage(Context context) {
        super(context);
    }

    public CardHeadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardHeadImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Each id looked up below must exist in this layout, or its field ends up null.
        LayoutInflater.from(context).inflate(R.layout.layout_head_card, this, true);
        img_head = (RoundImage) findViewById(R.id.iv_head_img);
        img_vip = (ImageView) findViewById(R.id.iv_signed_user);
        img_custom_service = (ImageView) findViewById(R.id.iv_custom_service);
        img_lt = (ImageView) findViewById(R.id.iv_lt);
        img_lb = (ImageView) findViewById(R.id.iv_lb);
    }
}
