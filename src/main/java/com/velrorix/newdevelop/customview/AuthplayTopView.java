/*
 * Shows an official plot entry on a card that grows in from its top-right corner and shrinks back
 * to it. setData stores the entry and calls inflateExtraView, which swaps in a layout with or
 * without a picture and fills title, content and time from the stored entry. showView plays the
 * 500 ms scale animations. Their listeners keep isAnimDoing and isCardShowing current and report
 * the end to an AnimaDoneListener. AuthPlayPop reads isCardShowing to decide whether to show the
 * card.
 */
package com.velrorix.newdevelop.customview;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.R;
import com.velrorix.newdevelop.JsonBean.OfficialPlotJsonBean;
import com.velrorix.newdevelop.activity.WebViewActivity;
import com.velrorix.qr.utils.TextUtil;
import com.velrorix.utils.DateUtil;

public class AuthplayTopView extends RelativeLayout implements View.OnClickListener {

	private Context context;
	private CardView cardView;
	private RelativeLayout rl_container;

	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_time;
	private ImageView iv_bg;
	private ImageView iv_close;

	private ScaleAnimation showAnim;
	private ScaleAnimation hideAnim;
	private AnimaDoneListener animaDoneListener;
	/**
	 * True when the picture layout is in use, so iv_bg exists and picture taps are handled.
	 */
	private boolean isImageEnable;
	/**
	 * True for the whole run of either animation; showView ignores calls while it is set.
	 */
	private boolean isAnimDoing;

	private OfficialPlotJsonBean.OfficialplotBean officalplotBean;
	/**
	 * Changed only in the animation end callbacks, and only when a listener is set; without a
	 * listener it stays false.
	 */
	private boolean isCardShowing;

	private String imageUrl = "https://www.baidu.com/img/bd_logo1.png";

	public AuthplayTopView(Context context) {
		super(context);
		initView(context);
	}

	public AuthplayTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AuthplayTopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.customview_new_play_chat_top, this, true);
		cardView = (CardView) findViewById(R.id.card_view_play_chat_top);
		rl_container = (RelativeLayout) findViewById(R.id.rl_auth_play_top);
		// Scales from 0 to full size with the pivot at the view's right edge (x = 1.0 of its
		// width) and top edge (y = 0).
		showAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		hideAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		showAnim.setDuration(500);
		showAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimDoing = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimDoing = false;
				if (animaDoneListener != null){
					isCardShowing = true;
					animaDoneListener.doneAnim(true);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		hideAnim.setDuration(500);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAnimDoing = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimDoing = false;
				if (animaDoneListener != null){
					isCardShowing = false;
					animaDoneListener.doneAnim(false);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Reads officalplotBean for every text and for the picture, so setData with a non-null entry
	 * must run first; the imageUrl argument only chooses the layout. Old children are removed
	 * first so repeated calls do not stack layouts.
	 */
	public void inflateExtraView(String imageUrl) {
		rl_container.removeAllViews();
		View view;

		if (!TextUtil.isEmpty(imageUrl)) {
			isImageEnable = true;
			view = LayoutInflater.from(context).inflate(R.layout.item_view_new_play_top_has_pic, null);
			iv_bg = (ImageView) view.findViewById(R.id.iv_image_auth_play_top);
		} else {
			isImageEnable = false;
			view = LayoutInflater.from(context).inflate(R.layout.item_view_new_play_top_no_pic, null);
		}
		tv_title = (TextView) view.findViewById(R.id.tv_title_auth_play_top);
		iv_close = ((ImageView) view.findViewById(R.id.iv_close_auth_play));
		tv_time = (TextView) view.findViewById(R.id.tv_time_auth_play_top);
		tv_content = (TextView) view.findViewById(R.id.tv_content_auth_play_top);

		rl_container.addView(view);
		iv_close.setOnClickListener(this);
		if (isImageEnable) {
			iv_bg.setOnClickListener(this);
			ImageLoader.getInstance().displayImage(officalplotBean.getPlotimage(), iv_bg);
		}
		tv_title.setText(officalplotBean.getPlottile());
		tv_content.setText(officalplotBean.getPlotcontent());
		if (!TextUtil.isEmpty(officalplotBean.getLastupdatetime())) {
			// The stored time is whole seconds written as decimal digits, scaled to milliseconds:
			// "60" becomes 60000. Any other text makes Long.valueOf throw NumberFormatException.
			// An empty value leaves the layout's own time text.
			tv_time.setText(DateUtil.getDateTime(Long.valueOf(Long.valueOf(officalplotBean.getLastupdatetime()) * 1000L)));
		}
	}

	public void setData(OfficialPlotJsonBean.OfficialplotBean officalplotBean) {
		this.officalplotBean = officalplotBean;
		// A null entry is stored but nothing is rebuilt, so the previous layout stays on screen.
		if (officalplotBean != null) {
			if (!TextUtil.isEmpty(officalplotBean.getPlotimage())) {
				inflateExtraView(officalplotBean.getPlotimage());
			} else {
				inflateExtraView(null);
			}
		}
	}

	public void setAnimDoneListener(AnimaDoneListener animDoneListener) {
		this.animaDoneListener = animDoneListener;
	}

	public void showView(boolean isVisible) {
		// Requests made while an animation runs are dropped, so tapping close during the show
		// animation does nothing. Only the animation runs here; AuthPlayPop sets the view VISIBLE
		// before asking to show it.
		if (!isAnimDoing){
			if (isVisible) {
				this.startAnimation(showAnim);
			} else {
				this.startAnimation(hideAnim);
			}
		}
	}

	public boolean isCardShowing(){
		return isCardShowing;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_image_auth_play_top:
				// Opens the entry's page only from the picture layout, and only when the link is
				// not empty.
				if (isImageEnable && !TextUtil.isEmpty(officalplotBean.getHtmlurl())) {
					WebViewActivity.openSelf((Activity) context, officalplotBean.getHtmlurl());
				}
				break;
			case R.id.iv_close_auth_play:
				showView(false);
				break;
		}
	}

	public interface AnimaDoneListener {
		void doneAnim(boolean isShow);
	}
}
