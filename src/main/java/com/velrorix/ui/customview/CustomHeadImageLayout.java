/*
 * Holds a signer badge and a custom-service badge and switches their visibility by a type code.
 * Both showDecore overloads first set both badges INVISIBLE, which keeps their layout space. They
 * then show both badges for types 1 and 3, only the service badge for type 2, and neither for any
 * other type; the two-argument form resizes through setDecorSize first. Sizes are given in dp and
 * converted with DensityUtil.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velrorix.R;
import com.velrorix.utils.DensityUtil;

/**
 * Description : 头像处理
 */
public class CustomHeadImageLayout extends RelativeLayout {

    private ImageView iv_signer;
    private ImageView iv_custom_service;

    private Context context;

    public CustomHeadImageLayout(Context context) {
        super(context);
        initRes(context);
    }

    public CustomHeadImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRes(context);
    }

    public CustomHeadImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRes(context);
    }

    private void initRes(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_custom_head_img, this, true);
        iv_signer = (ImageView) findViewById(R.id.iv_signer_writer_headlayout);
        iv_custom_service = (ImageView) findViewById(R.id.iv_custom_service_headlayout);
    }

    /**
     * size is a size code for setDecorSize, not a dimension, and type is the visibility code.
     */
    public void showDecore(int size,int type){
        setDecorSize(size);
        // Hiding both first makes each call start from no badges, so a change from type 1 to type
        // 2 hides the signer.
        iv_signer.setVisibility(INVISIBLE);
        iv_custom_service.setVisibility(INVISIBLE);
        switch (type){
            case 1://都展示
                iv_signer.setVisibility(VISIBLE);
                iv_custom_service.setVisibility(VISIBLE);
                break;
            case 2://只展示客服
                iv_custom_service.setVisibility(VISIBLE);
                break;
            case 3:
                iv_signer.setVisibility(VISIBLE);
                iv_custom_service.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    public void showDecore(int type) {
        iv_signer.setVisibility(INVISIBLE);
        iv_custom_service.setVisibility(INVISIBLE);
        switch (type) {
            case 1://都展示
                iv_signer.setVisibility(VISIBLE);
                iv_custom_service.setVisibility(VISIBLE);
                break;
            case 2://只展示客服
                iv_custom_service.setVisibility(VISIBLE);
                break;
            case 3:
                iv_signer.setVisibility(VISIBLE);
                iv_custom_service.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }
    /**
     * Only code 1 resizes the signer, to 12 by 12 dp; other codes leave it as it is, and nothing
     * restores an earlier size.
     */
    private void setDecorSize(int type){
        switch (type){
            case 1://聊天列表
                resetLayoutParams(iv_signer,12,12);
                break;
            default:
                break;
        }
    }
    /**
     * Writes the width and height into the view's current layout params and sets them again so the
     * change takes effect.
     */
    private void resetLayoutParams(View view,float w,float h){
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int width = DensityUtil.dip2px(context,w);
        int height = DensityUtil.dip2px(context,h);
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }
    /**
     * The same resize for the signer only, open to callers, taking any width and height in dp.
     */
    public void resetSignerSize(float w,float h){
        ViewGroup.LayoutParams layoutParams = iv_signer.getLayoutParams();
        int width = DensityUtil.dip2px(context,w);
        int height = DensityUtil.dip2px(context,h);
        layoutParams.width = width;
        layoutParams.height = height;
        iv_signer.setLayoutParams(layoutParams);
    }
}
