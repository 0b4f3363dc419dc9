/*
 * Chat screen made of three ten-row lists and a FaceInputView. Tapping a row in the left label
 * list scrolls the text list to the same row. The image list works as an expanding keyboard whose
 * visibility swaps with an animated toggle image. A button inside FaceInputView opens
 * AddDoActivity. The activity handles its own clicks and item clicks by switching on view IDs, so
 * any new view wired to `this` needs a matching case.
 */
package com.velrorix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.velrorix.R;
import com.velrorix.ui.widget.FaceInputView;

public class FriendChatActivity extends Activity implements
		android.view.View.OnClickListener, OnItemClickListener {

	private ListViewLabelAdapter listviewLabelAdapter;
	private ListViewImgAdapter listviewImgAdapter;
	private ListViewTextAdapter listviewTextAdapter;

	private ListView listview_img;
	private ListView listview_label;
	private ListView list_text;
	private ImageView iv_animation;

	private FaceInputView myFaceInputView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_chat);

		initView();

	}

	private void initView() {

		// 返回按钮
		findViewById(R.id.topfriendchat_black).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 开关键盘标签图片

		iv_animation = (ImageView) findViewById(R.id.iv_animator);
		// Handled in onClick under R.id.iv_animator, which shows the image list.
		iv_animation.setOnClickListener(this);

		// 显示左边
		listview_label = (ListView) findViewById(R.id.listview_label);
		listviewLabelAdapter = new ListViewLabelAdapter();
		listview_label.setAdapter(listviewLabelAdapter);
		// This list and the image list share onItemClick, which picks a branch by the parent's ID;
		// the text list has no item listener.
		listview_label.setOnItemClickListener(this);

		// 展开键盘
		listview_img = (ListView) findViewById(R.id.listview_img);
		listviewImgAdapter = new ListViewImgAdapter();
		listview_img.setAdapter(listviewImgAdapter);
		listview_img.setOnItemClickListener(this);

		// 文字显示
		list_text = (ListView) findViewById(R.id.listview_text);
		listviewTextAdapter = new ListViewTextAdapter();
		list_text.setAdapter(listviewTextAdapter);

		// 切换表情视图
		findViewById(R.id.iv_change).setOnClickListener(this);

		// 赋值中间区域
		myFaceInputView = (FaceInputView) findViewById(R.id.myFaceInputView);
		// onClick only reacts if this view's ID is R.id.bt_mianban.
		myFaceInputView.getView(FaceInputView.MyViewEnum.BUTTON_GO_MIANBAN)
				.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume, not only on first creation.
		myFaceInputView.refresh();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.iv_animator:// 展开键盘

			// Hides the toggle and shows the image list; onItemClick on the image list reverses
			// the swap.
			iv_animation.setVisibility(View.GONE);
			listview_img.setVisibility(View.VISIBLE);

			break;

		case R.id.bt_mianban:
			Intent intent = new Intent(FriendChatActivity.this,
					AddDoActivity.class);
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		switch (parent.getId()) {

		case R.id.listview_label:// 标签的展示
			// Label and text lists both report 10 rows, so positions match one to one: tapping
			// label 3 scrolls the text list to row 3.
			list_text.setSelection(position);
			break;

		case R.id.listview_img:
			iv_animation.setVisibility(View.VISIBLE);
			listview_img.setVisibility(View.GONE);

			// 合上键盘
			// 参数依次是:起始点X坐标,结束点X坐标,起始点Y坐标,结束点Y坐标
			TranslateAnimation translateAnimation = new TranslateAnimation(100f, 0f, 0f,
					0f);
			translateAnimation.setDuration(1000);
			iv_animation.startAnimation(translateAnimation);

			break;

		}
	}

	/**
	 * All three adapters report a fixed 10 rows and hold no data. getView ignores convertView and
	 * inflates a new row on every call.
	 */
	private class ListViewLabelAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getApplicationContext(),
					R.layout.activity_friend_chat_list_label_item, null);
			return v;
		}

	}

	// 用于图片显示的adapter
	private class ListViewImgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getApplicationContext(),
					R.layout.activity_friend_chat_list_img_item, null);
			return v;
		}
	}

	// 用于文字显示的adapter
	private class ListViewTextAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 10;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = View.inflate(getApplicationContext(),
					R.layout.activity_friend_chat_list_text_item, null);
			return v;
		}
	}

}
