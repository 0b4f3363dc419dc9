/*
 * Horizontal scroller that treats a spot one item width in from its left edge as a selection slot.
 * After layout it pads the inner row so every item can scroll into that slot, and once scrolling
 * has stopped for 100 ms it clicks whichever item sits there; scrollToRole moves a selected item
 * into the slot.
 */
package com.im.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * RoleSelectScroll
 */
public class RoleSelectScroll extends HorizontalScrollView {

	private int mLayoutPadding;
	private int mChildWidth;

	public RoleSelectScroll(Context context) {
		super(context);
		init();
	}

	public RoleSelectScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoleSelectScroll(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RoleSelectScroll(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		mChildWidth = 0;
		mLayoutPadding = 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		View layout = getChildAt(0);
		if (layout != null && layout instanceof LinearLayout) {
			// Padding is applied only while the left padding is still zero, so later layouts keep
			// the first result.
			if (layout.getPaddingLeft() == 0) {
				int count = ((LinearLayout) layout).getChildCount();
				if (count > 1) {
					View child = ((LinearLayout) layout).getChildAt(1);
					if (child != null) {
						mChildWidth = child.getWidth();
						// Example: scroller width 720 and item width 120 give left padding 120 and
						// right padding 480, so even the last item can reach the slot.
						mLayoutPadding = getWidth() - (mChildWidth * 2);

						layout.setPadding(mChildWidth, 0, mLayoutPadding, 0);
					}
				}
			}
		}
	}

	public void scrollToRole(View child) {
		if (child != null && child.isSelected()) {
			// Only a selected child moves; scrolling by its left minus the scroll offset minus one
			// item width puts its left edge on the slot, e.g. left 360, scroll 0 and width 120
			// scroll by 240.
			smoothScrollBy(child.getLeft() - getScrollX() - mChildWidth, 0);
		}
	}

	public void initSelect() {
		// mChildWidth stays 0 until a layout has seen at least two items, so calling this earlier
		// scrolls to 0.
		setScrollX(mChildWidth);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Each scroll change cancels the pending message and reposts it, so the handler runs only
		// after 100 ms without scrolling.
		mHanlder.removeMessages(0);
		mHanlder.sendEmptyMessageDelayed(0, 100);
		Log.d(getClass().getName(), "scroll");
	}


	// 滚动停止后，选中位于首个占位宽度处的子项
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			View inner = getChildAt(0);
			if (inner instanceof LinearLayout) {
				int m = getWidth() / 2;
				int count = ((LinearLayout) inner).getChildCount();
				for (int i = 0; i < count; i++) {
					View child = ((LinearLayout) inner).getChildAt(i);
					// Picks the child spanning content x equal to scroll offset plus one item
					// width; clicking it runs that item's own listener, and an already selected
					// child is left alone.
					if (child.getLeft() <= mChildWidth + getScrollX() && child.getRight() > mChildWidth  + getScrollX()) {
						if (!child.isSelected()) {
							child.performClick();
						}
						break;
					}
				}
			}
		};
	};
}
