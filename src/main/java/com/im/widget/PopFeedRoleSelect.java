/*
 * Popup that shows one tappable avatar item per feed role in a horizontal row and marks one as
 * selected. The constructor sizes the window to the full screen width and a fixed height and keeps
 * the caller's click listener; setListData rebuilds the row, tagging each item with its role id
 * and attaching that listener, and setSelectItem later moves the selected state by matching those
 * tags.
 */
package com.im.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.im.entity.FeedEntity.FeedRole;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.R;
import com.velrorix.ui.widget.progress.Utils;
import com.velrorix.utils.ImageLoaderUtil;

import java.util.List;

public class PopFeedRoleSelect extends PopupWindow {

	private List<FeedRole> mList;
	private Activity mContext;
	private LinearLayout mLlRoles;
	private View.OnClickListener mItemClickListener;

	/**
	 * Index of the item selected when a list is loaded; nothing here changes it, so the first item
	 * of each new list starts selected.
	 */
	private int mSelect = 0;

	public PopFeedRoleSelect(Activity context, View.OnClickListener itemClickListener){
		super(LayoutInflater.from(context).inflate(R.layout.layout_pop_role_select, null));

		mContext = context;

		// 82 dp converted to pixels; the window height adds 2 px to it, and the width is the
		// display's full pixel width.
		int imageHeight = (int) Utils.dp2px(context.getResources(), 82);
		// 设置弹窗的宽高
		DisplayMetrics metric = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metric);
		this.setHeight(imageHeight + 2);
		this.setWidth(metric.widthPixels);
		this.setTouchable(true);// 可触摸
		this.setOutsideTouchable(false);// 点击外部不消失
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));

		mLlRoles = (LinearLayout) getContentView().findViewById(R.id.ll_role_list);

		mItemClickListener = itemClickListener;
	}

	/**
	 * 设置列表数据
	 * @param list
	 */
	public void setListData(List<FeedRole> list) {
		if (list != null) {
			// Existing items are cleared first, so each call replaces the whole row; a null list
			// leaves the current row untouched.
			mLlRoles.removeAllViews();

			ImageLoader loader = ImageLoaderUtil.getImageLoaderInstance();

			for (int i = 0; i < list.size(); i++) {
				FeedRole role = list.get(i);
				RoleSelectItem item = new RoleSelectItem(mContext);
				mLlRoles.addView(item);
				item.setTag(role.id);
				item.setData(role.avatar, loader);
				// View.setSelected on the item also passes the state down to its child views,
				// which is how the avatar and mark show it.
				item.setSelected(mSelect == i);
				item.setOnClickListener(mItemClickListener);
			}
		}
	}


	public void setSelectItem(int roleId) {
		for (int i = 0; i < mLlRoles.getChildCount(); i++) {
			RoleSelectItem item = (RoleSelectItem) mLlRoles.getChildAt(i);
			// The tag set in setListData is unboxed and compared, so only the items whose role id
			// equals roleId end up selected.
			item.setSelected(roleId == (Integer)item.getTag());
		}
	}


	/**
	 * RoleSelectItem
	 */
	private class RoleSelectItem extends FrameLayout {
		private ImageView avatar;
		private ImageView mark;

		public RoleSelectItem(Context context) {
			super(context);

			LayoutInflater.from(getContext()).inflate(R.layout.layout_feed_role_select, this, true);
			avatar = (ImageView) findViewById(R.id.ri_role_avatar);
			mark = (ImageView) findViewById(R.id.iv_role_mark);
		}

		public void setData(String url, ImageLoader loader) {
			loader.displayImage(url, avatar);
		}

		public void setSelect(boolean b) {
			mark.setSelected(b);
		}
	}
}
