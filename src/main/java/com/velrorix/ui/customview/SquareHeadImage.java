/*
 * Avatar widget for the square feed. Its constructors defer to NotiHeadImage, whose constructors
 * call this overridden initView, so the square head layout is inflated in place of the
 * notification one.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.velrorix.R;
import com.velrorix.ui.widget.RoundImage;

/**
 * 玩友广场用的头像控件
 */
public class SquareHeadImage extends NotiHeadImage{

	public SquareHeadImage(Context context) {
		super(context);
	}
	public SquareHeadImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SquareHeadImage(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs, defStyle);
	}

	/**初始化布局*/
	@Override
	protected void initView() {
		// The layout must define the same five ids. findViewById returns null for a missing one,
		// leaving that field null.
		LayoutInflater.from(context).inflate(R.layout.layout_head_square, this,true);
		img_head = (RoundImage) findViewById(R.id.iv_head_img);
		img_vip = (ImageView) findViewById(R.id.iv_signed_user);
		img_custom_service = (ImageView) findViewById(R.id.iv_custom_service);
		img_lt = (ImageView)findViewById(R.id.iv_lt);
		img_lb = (ImageView)findViewById(R.id.iv_lb);
	}

}
