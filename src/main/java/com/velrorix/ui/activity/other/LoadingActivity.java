/*
 * Launch screen. It sets up login state, push, HTTP headers and the floating service. On a first
 * login it shows a five-page guide; otherwise it forwards to SplashActivity. In the guide, the
 * pager shows one background per mImageUrls entry, and a page-number image follows the selected
 * page. The last page reveals a start button whose animation mHandler starts after a delay. The
 * start button, the skip button and the back key all lead to LoginMobileActivity.
 */
package com.velrorix.ui.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.igexin.sdk.PushManager;
import com.im.basemng.LoginManager;
import com.im.push.GeService;
import com.velrorix.DB.sp.LoginSp;
import com.velrorix.R;
import com.velrorix.config.SharedPreferenceValues;
import com.velrorix.desktop.DesktopService;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.widget.JazzyViewPager.JazzyViewPager;
import com.velrorix.ui.widget.JazzyViewPager.OutlineContainer;
import com.velrorix.utils.FirstPostUtils;
import com.velrorix.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadingActivity extends Activity {
	private List<Integer> mImageUrls = new ArrayList<Integer>();
	private JazzyViewPager mJazzy;
	private ImageView loading_num,loading_start;

	private LinearLayout mClickParts;

	/**
	 * Indexed by pager position, so it must hold as many entries as mImageUrls, which is five.
	 */
	private int[] pageNums = new int[] { R.drawable.btm_loading_0,
			R.drawable.btm_loading_1, R.drawable.btm_loading_2,
			R.drawable.btm_loading_3, R.drawable.btm_loading_4 };

	private LoginManager mLoginHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoginHelper = LoginManager.getInstance();
		mLoginHelper.initLoginManager(this);
		LoginSp.instance(this).init(LoadingActivity.this);

        PushManager.getInstance().initialize(this.getApplicationContext(), GeService.class);

        OkHttpClientManager.getInstance().buildAllHttpHeaders(this);

		DesktopService.startFloatServer(LoadingActivity.this);
		// Reset on every launch, before the branch, so both paths see false.
		SharedPreferenceUtils.saveBooleanDate(getApplicationContext(), SharedPreferenceValues.HOME_KEY,false);
		if(mLoginHelper.isFirstLogin()){//第一次登陆
			FirstPostUtils.sendHttpRequest(this,"0",0);
			setContentView(R.layout.activity_loading);
			initImage();
			mClickParts = (LinearLayout) findViewById(R.id.ll_page_num);
			loading_num = (ImageView) findViewById(R.id.iv_page_num);
			loading_start = (ImageView) findViewById(R.id.loading_start);
			// The start button's drawable must be an animation list for this cast to work; it is
			// started only by message 0.
			mGuideDrawable = (AnimationDrawable) loading_start.getDrawable();
			loading_start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goLogin();
					finish();
				}
			});
			findViewById(R.id.loading_skip).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goLogin();
					finish();
				}
			});
			setupJazziness(JazzyViewPager.TransitionEffect.Standard);
			// Message 1 links the page-indicator children to their pages after 300 ms.
			mHandler.sendEmptyMessageDelayed(1, 300);
		}else{
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The default action finishes this activity, and the login screen is then opened on top.
		super.onBackPressed();
		goLogin();
	}

	/**
	 * Only starts the login screen; each caller finishes this activity itself.
	 */
	public void goLogin() {
		Intent intent;
		intent = new Intent(this,LoginMobileActivity.class);
		startActivity(intent);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					if (mGuideDrawable != null) {
						mGuideDrawable.start();
					}
				}
				break;
				case 1: {
					if (mClickParts != null) {
						// Each child's tag is its index, so tapping the nth indicator jumps to
						// page n; values outside 0–4 are ignored.
						for (int i = 0; i < mClickParts.getChildCount(); i++) {
							mClickParts.getChildAt(i).setTag(i);
							mClickParts.getChildAt(i).setOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// 滑动到相关item
											int p = (Integer) v.getTag();
											if (p > -1
													&& p < 5) {
												mJazzy.setCurrentItem(p);
											}
										}
									});
						}
					}
				}
				break;
			}
		}
	};

	private void initImage() {
		mImageUrls.add(R.drawable.bg_loading_0);
		mImageUrls.add(R.drawable.bg_loading_1);
		mImageUrls.add(R.drawable.bg_loading_2);
		mImageUrls.add(R.drawable.bg_loading_3);
		mImageUrls.add(R.drawable.bg_loading_4);
	}

	private void setupJazziness(JazzyViewPager.TransitionEffect effect) {
		mJazzy = (JazzyViewPager) findViewById(R.id.jazzy_pager);
		mJazzy.setTransitionEffect(effect);
		MainAdapter mainAdapter = new MainAdapter();
		mJazzy.setAdapter(mainAdapter);
		mJazzy.setPageMargin(0);
		mJazzy.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// With five images, the last page is position 4. Pending starts are removed first,
				// so swiping away and back within 3 s schedules just one start. Leaving the last
				// page hides the button and stops the animation.
				if (position == mImageUrls.size()-1) {
					loading_start.setVisibility(View.VISIBLE);
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 3000);
				} else {
					loading_start.setVisibility(View.INVISIBLE);
					mGuideDrawable.stop();
				}

				loading_num.setImageResource(pageNums[position]);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private class MainAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = View.inflate(LoadingActivity.this, R.layout.loading, null);
			ImageView imageView = (ImageView) v.findViewById(R.id.figure_img_bg);
			imageView.setImageResource(mImageUrls.get(position));
			// -1 is MATCH_PARENT for both sides. Registering the view with mJazzy is what lets
			// destroyItem find it again by position.
			container.addView(v, -1, -1);
			mJazzy.setObjectForPosition(v, position);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView(mJazzy.findViewFromObject(position));
		}

		@Override
		public int getCount() {
			return mImageUrls.size();
		}

		/**
		 * When the pager holds an OutlineContainer around a page, its first child is the view
		 * compared with the object from instantiateItem.
		 */
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			boolean result = true;
			if (view instanceof OutlineContainer) {
				if (((OutlineContainer) view).getChildAt(0) != obj) {
					result = false;
				}
			} else {
				if (view != obj) {
					result = false;
				}
			}
			return result;
		}

	}

	/**
	 * Assigned only on the first-login path, which is also the only path that creates the pager.
	 */
	private AnimationDrawable mGuideDrawable;

}
