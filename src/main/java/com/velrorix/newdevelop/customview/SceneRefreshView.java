/*
 * Shows an icon and a label, and spins the icon while a refresh runs. startRefresh and
 * finishRefresh are guarded by isRefreshing, so repeated calls neither restart the spin nor clear
 * an idle icon.
 */
package com.velrorix.newdevelop.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.R;

public class SceneRefreshView extends RelativeLayout {

	private Context context;
	private ImageView iv_image;
	private TextView tv_text;
	private RotateAnimation animation;
	/**
	 * True from the start of the spin until finishRefresh clears it.
	 */
	private boolean isRefreshing;

	public SceneRefreshView(Context context) {
		super(context);
		initView(context);
		initRes();
	}

	public SceneRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
		initRes();
	}

	public SceneRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initRes();
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.customview_scene_refresh_view, this, true);
		iv_image = (ImageView) findViewById(R.id.iv_scene_change_enter_play_intro);
		tv_text = (TextView) findViewById(R.id.tv_1);
	}

	private void initRes() {
		// One full turn about the icon's centre every 500 ms, at constant speed and repeated
		// without end until finishRefresh clears it.
		animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setRepeatCount(RotateAnimation.INFINITE);
		animation.setDuration(500);
		animation.setFillAfter(false);
		animation.setInterpolator(new LinearInterpolator());
	}

	public void setImageForResourse(int id) {
		iv_image.setImageResource(id);
	}

	public void setTextContent(String content) {
		tv_text.setText(content);
	}

	public void startRefresh() {
		if (!isRefreshing) {
			iv_image.startAnimation(animation);
			isRefreshing = true;
		}
	}

	public void finishRefresh() {
		if (isRefreshing) {
			// Clearing the animation puts the icon back in its unrotated pose, because the
			// rotation is not kept once the animation is removed.
			iv_image.clearAnimation();
			isRefreshing = false;
		}
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}
}
