/*
 * Binds a list of StoryEntity records to ListView rows, one row per story. The constructor sets
 * image options once, shared by all rows. getView reuses recycled rows through a ViewHolder kept
 * in the view tag, loads the portrait through the shared image loader, and fills in the time, like
 * count, title and a shortened intro. setSelfStorys swaps the backing list and redraws.
 */
package com.velrorix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velrorix.DB.entity.StoryEntity;
import com.velrorix.R;
import com.velrorix.utils.ImageLoaderUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SelfStoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<StoryEntity> selfStorys;
	/**
	 * Shared by every row. Images are cached in memory and on disk, RGB_565 uses two bytes per
	 * pixel instead of four, and resetViewBeforeLoading clears a recycled ImageView so the
	 * previous story's image is not shown while the next one loads.
	 */
	DisplayImageOptions displayImageOptions;

	public SelfStoryAdapter(ArrayList<StoryEntity> selfStorys, Context context) {
		super();
		this.selfStorys = selfStorys;
		this.context = context;
		displayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.default_story_bg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnFail(R.drawable.tt_message_image_error)
				.resetViewBeforeLoading(true).build();

	}

	 /**
	  * Keeps the caller's list reference rather than a copy, then notifies so the ListView redraws
	  * from it.
	  */
	 public void setSelfStorys(ArrayList<StoryEntity> storys) {
		 selfStorys = storys;
		 notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of failing.
		return selfStorys == null ? 0 : selfStorys.size();
	}

	@Override
	public Object getItem(int position) {
		return selfStorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			 // The context must be an Activity, or this cast throws ClassCastException.
			 convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.mstory_adapter_list_item, null);
			 holder.storyImg = (ImageView)convertView.findViewById(R.id.storyImg);
			 holder.likeNum = (TextView)convertView.findViewById(R.id.likeNum);
			 holder.storyTitle = (TextView)convertView.findViewById(R.id.storyTitle);
			 holder.storyContent = (TextView)convertView.findViewById(R.id.storyContent);
			 holder.mstory_time = (TextView)convertView.findViewById(R.id.mstory_time);
			 convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		 ImageLoaderUtil.getImageLoaderInstance().displayImage(selfStorys.get(position).getPortrait().toString(), 
				 holder.storyImg, displayImageOptions);
		 // createtime holds seconds, and multiplying by 1000 gives the milliseconds
		 // SimpleDateFormat expects: "90" becomes 90000 ms. A non-numeric value makes
		 // Long.parseLong throw NumberFormatException.
		 String createTime = selfStorys.get(position).getCreatetime().toString();
		 SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");  
		 String time = format.format(Long.parseLong(createTime) * 1000);
		 holder.likeNum.setText("" + selfStorys.get(position).getPraisenum().toString());
		 holder.storyTitle.setText(selfStorys.get(position).getTitle().toString());
		 String intro = selfStorys.get(position).getIntro().toString();
		 // An intro over 30 characters is cut to its first 30 plus "....", so a 45-character intro
		 // shows as 34 characters.
		 if (intro.length() <= 30) {
		        holder.storyContent.setText(intro);
			} else {
				holder.storyContent.setText(intro.substring(0,30) + "....");
			}
		 holder.mstory_time.setText(time);
		return convertView;
	}
	
	/**
	 * Caches the row's child views, so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
        private ImageView storyImg;
        private TextView likeNum;
        private TextView storyTitle;
        private TextView storyContent;
        private TextView mstory_time;
        private TextView storyType;

    }

}
