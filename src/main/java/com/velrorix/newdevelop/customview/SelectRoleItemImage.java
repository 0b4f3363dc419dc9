/*
 * A role portrait tile whose background and top marker together show selection. Images come
 * through a shared loader using options built once in initView. setItemSelect keeps the isSelect
 * flag, the background's selected state and the marker's visibility in step.
 */
package com.velrorix.newdevelop.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.R;
import com.velrorix.qr.utils.TextUtil;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.utils.ImageLoaderUtil;

public class SelectRoleItemImage extends RelativeLayout {

	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;
	private Context context;
	private ImageView iv_bg;
	private ImageView iv_image;
	private ImageView iv_select;
	private boolean isSelect;


	public SelectRoleItemImage(Context context) {
		super(context);
		initView(context);
	}

	public SelectRoleItemImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SelectRoleItemImage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.customview_iv_scene_role_item, this, true);
		iv_image = (ImageView) findViewById(R.id.iv_scene_role_item_image);
		iv_bg = (ImageView) findViewById(R.id.iv_scene_role_item_select_bg);
		iv_select = (ImageView) findViewById(R.id.iv_scene_role_item_select_top);

		// The loader and options are created once per tile and reused by every loadImage call.
		imageLoader = ImageLoaderUtil.getImageLoaderInstance();
		displayImageOptions = ImageLoaderUtil.getRoundOptions(DrawableCache.getInstance(context)
				.getDrawable(1), 10);
	}

	public void loadImage(String url){
		// An empty or null url starts no load, so the tile keeps whatever image it already showed.
		if (!TextUtil.isEmpty(url)){
			imageLoader.displayImage(url, iv_image, displayImageOptions);
		}
	}

	public void setImageFromResourse(int res){
		iv_image.setImageResource(res);
	}

	public void setItemSelect(boolean isSelect){
		// When selected, the background is marked selected and the marker is VISIBLE. When
		// unselected, both are reset and the marker is GONE, so it takes no layout space.
		if (isSelect){
			this.isSelect = true;
			iv_bg.setSelected(true);
			iv_select.setVisibility(View.VISIBLE);
		}else {
			this.isSelect = false;
			iv_bg.setSelected(false);
			iv_select.setVisibility(View.GONE);
		}
	}

	public boolean getSelectStatus(){
		return isSelect;
	}
}
