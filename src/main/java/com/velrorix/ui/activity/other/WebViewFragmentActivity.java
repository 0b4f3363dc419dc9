/*
 * Hosts a WebviewFragment that loads the address passed in the WEBVIEW_URL extra. It configures
 * the fragment's top-right button from the storyid and isselfstory extras or from the address.
 * While created it listens on EventBus for story and topic creation events and reloads the page
 * when they arrive. A Handler queues a delayed second reload after such events and also reloads
 * when the screen pauses. The back key walks back through the page history before leaving the
 * screen.
 */
package com.velrorix.ui.activity.other;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.velrorix.R;
import com.velrorix.imservice.event.CreateStoryEvent;
import com.velrorix.imservice.event.CreateStoryTopicEvent;
import com.velrorix.ui.activity.base.TTBaseNewFragmentActivity;
import com.velrorix.ui.activity.story.ZiXiDetailsActivity;
import com.velrorix.ui.fragment.other.WebviewFragment;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

public class WebViewFragmentActivity extends TTBaseNewFragmentActivity implements WebviewFragment.WebFraCallBack {
	private WebviewFragment webviewFragment;
	String mUrl = "";
	private String storyid, isselfstory;
	/**
	 * Message 0 reloads the fragment. The null check covers messages that arrive before the
	 * fragment is found in onCreate, or when that lookup was skipped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (webviewFragment != null) {
				webviewFragment.reload();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class reports that a restart is needed, none of this runs: no EventBus
		// registration happens and webviewFragment stays null.
		if (!super.isNeedRestart()) {
			EventBus.getDefault().register(this);
			Intent intent = getIntent();
			if (intent.hasExtra("WEBVIEW_URL")) {
				mUrl = intent.getStringExtra("WEBVIEW_URL");
				// The static setUrl is called before setContentView inflates the layout that
				// declares the fragment.
				WebviewFragment.setUrl(mUrl);
			}
			setContentView(R.layout.tt_fragment_activity_webview);
			webviewFragment = (WebviewFragment) getSupportFragmentManager().findFragmentById(R.id.webviewFragment);
			webviewFragment.setWebFraCallBack(this);
			// Hidden by default; only the branches below make it visible again.
			webviewFragment.rlRightText.setVisibility(View.GONE);
			storyid = intent.getStringExtra("storyid");
			isselfstory = intent.getStringExtra("isselfstory");
			// An empty storyid or "0" means no story is linked, so the address alone decides the
			// right button.
			if (TextUtils.isEmpty(storyid) || storyid.equals("0")) {
				if (mUrl.contains("how_to_upgrade")) {
					webviewFragment.topRightTitleTxt.setVisibility(View.GONE);
					webviewFragment.rlRightText.setVisibility(View.VISIBLE);
					webviewFragment.rlRightText.setText("明细");
					webviewFragment.rlRightText.setTextColor(Color.parseColor("#FFFF5C9E"));
					webviewFragment.rlRightText.setBackgroundColor(Color.TRANSPARENT);
					webviewFragment.rlRightText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(WebViewFragmentActivity.this, WebViewFragmentActivity.class);
							// Opens another instance of this screen with the path swapped. For
							// example, ".../how_to_upgrade?a=1" becomes ".../upgrade_details?a=1",
							// and that instance takes the branch that hides both right controls.
							intent.putExtra("WEBVIEW_URL", mUrl.replace("how_to_upgrade", "upgrade_details"));
							startActivity(intent);

							UMUtils.markClickEvent(getApplicationContext(), "8_detail");

						}
					});
				} else if (mUrl.contains("upgrade_details")) {
					webviewFragment.topRightTitleTxt.setVisibility(View.GONE);
					webviewFragment.rlRightText.setVisibility(View.GONE);
				}
			} else {
				webviewFragment.rlRightText.setVisibility(View.VISIBLE);
				webviewFragment.topRightTitleTxt.setVisibility(View.GONE);
				// isselfstory "0" selects the story detail screen; any other value opens
				// ZiXiDetailsActivity with the same storyid.
				if (isselfstory.equals("0")) {// 进入剧
					webviewFragment.rlRightText.setText("进入剧");
				} else {
					webviewFragment.rlRightText.setText("进入自戏");
				}
				webviewFragment.rlRightText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isselfstory.equals("0")) {// 进入剧
							IMUIHelper.openStoryDetail(WebViewFragmentActivity.this, storyid);
						} else {
							ZiXiDetailsActivity.openSelf(WebViewFragmentActivity.this, storyid, "");
						}
					}
				});
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();


	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause triggers a reload through the handler, so the page is refreshed when the user
		// comes back.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void loadUrlError() {
		// Called by the fragment when loading fails; leaving the screen avoids showing a broken
		// page.
		finish();
	}


	public void onEventMainThread(CreateStoryTopicEvent event) {
		switch (event.eventType) {
			case TYPE_CREATE_TOPIC:
			case TYPE_CREATE_PLAY:
			case TYPE_CREATE_STORY:
			case TYPE_CREATE_FAMILY:
			case TYPE_DISMISS_FAMILY: {

                webviewFragment.reload();
				// Clearing pending message 0 first keeps at most one delayed reload queued. For
				// example, three events within 500 ms give three immediate reloads but only one
				// follow-up, 500 ms after the last event.
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, 500);
			}
			break;
			default:
				break;
		}
	}

	public void onEventMainThread(CreateStoryEvent event) {
		switch (event.eventType) {

			case TYPE_CREATE_STORY_SUCCESS: {

                webviewFragment.reload();
				mHandler.removeMessages(0);
				// Same pattern as the topic events, but the follow-up reload waits 1000 ms.
				mHandler.sendEmptyMessageDelayed(0, 1000);
			}
			break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		WebView webView = webviewFragment.getWebView();
		// Back is consumed only while the WebView has history; otherwise the default handling runs
		// and leaves the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && webView.canGoBack()) {
			// 退到上一个网页。
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
