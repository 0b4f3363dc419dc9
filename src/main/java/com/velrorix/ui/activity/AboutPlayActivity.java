/*
 * Shows three pages in a ViewPager under three text tabs and keeps tab colour and page in step.
 * Tapping a tab moves the pager. Any page selection, by swipe or by tap, resets every tab to
 * black, colours the selected one and records the position in currentIndex. onClick reads
 * currentIndex to skip moving to the page already shown.
 */
package com.velrorix.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.adapter.FragmentAdapter;
import com.velrorix.ui.fragment.ReadFragment;
import com.velrorix.ui.fragment.SYTogetherFragment;

import java.util.ArrayList;
import java.util.List;

public class AboutPlayActivity extends FragmentActivity implements View.OnClickListener {
	private TextView tv_about_play, tv_chapter_preview, tv_copy_right;
	private ViewPager viewPager;
	/**
	 * Starts at 0, matching the first page set below.
	 */
	private int currentIndex;
	private Fragment aboutPlayFragment, chapterPreviewFragment, copyRightFragment;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private FragmentAdapter mFragmentAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_play);

		init();
	}

	private void init() {
		tv_about_play = (TextView) findViewById(R.id.tv_about_play);
		tv_about_play.setOnClickListener(this);
		tv_chapter_preview = (TextView) findViewById(R.id.tv_chapter_preview);
		tv_chapter_preview.setOnClickListener(this);
		tv_copy_right = (TextView) findViewById(R.id.tv_copy_right);
		tv_copy_right.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		aboutPlayFragment = new SYTogetherFragment();
		// The middle page is a bare Fragment with no content of its own.
		chapterPreviewFragment = new Fragment();
		copyRightFragment = new ReadFragment();
		mFragmentList.add(aboutPlayFragment);
		mFragmentList.add(chapterPreviewFragment);
		// List order fixes page positions 0, 1 and 2, which both the tab ids in onClick and the
		// switch cases below assume.
		mFragmentList.add(copyRightFragment);

		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
		viewPager.setAdapter(mFragmentAdapter);
		viewPager.setCurrentItem(0);
		// The listener is attached after setCurrentItem(0), so that call cannot colour a tab; the
		// starting colours come from the layout until a later page change.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Clearing all three first leaves exactly one tab coloured; for position 2, only
				// tv_copy_right ends up non-black.
				resetTextView();
				switch (position) {
				case 0:
					tv_about_play.setTextColor(getResources().getColor(R.color.aboutplayactivitytitlecolor));
					break;
				case 1:
					tv_chapter_preview.setTextColor(getResources().getColor(R.color.aboutplayactivitytitlecolor));
					break;
				case 2:
					tv_copy_right.setTextColor(getResources().getColor(R.color.aboutplayactivitytitlecolor));
					break;

				default:
					break;
				}
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	// 将Textview字体颜色清为黑色
	private void resetTextView() {
		tv_about_play.setTextColor(Color.BLACK);
		tv_chapter_preview.setTextColor(Color.BLACK);
		tv_copy_right.setTextColor(Color.BLACK);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_about_play:
			if (currentIndex != 0) {
				currentIndex = 0;
				viewPager.setCurrentItem(currentIndex);
			}
			break;
		case R.id.tv_chapter_preview:
			if (currentIndex != 1) {
				currentIndex = 1;
				viewPager.setCurrentItem(currentIndex);
			}
			break;
		case R.id.tv_copy_right:
			if (currentIndex != 2) {
				currentIndex = 2;
				viewPager.setCurrentItem(currentIndex);
			}
			break;

		default:
			break;
		}
	}

}
