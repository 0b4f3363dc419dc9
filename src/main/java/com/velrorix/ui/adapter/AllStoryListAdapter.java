/*
 * Binds story rows: a cached cover image, a category label, the apply count, the title, an intro
 * cut to 30 characters and a creation time formatted from a seconds timestamp. setAllStorys swaps
 * the whole list and redraws it.
 */
package com.velrorix.ui.adapter;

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

public class AllStoryListAdapter extends BaseAdapter {

    private ArrayList<StoryEntity> allStory;
    private Context context;

    /**
     * Shared image options: memory and disk caching, and RGB_565 bitmaps at 2 bytes per pixel
     * instead of 4 for ARGB_8888. They also set a loading placeholder, an error image, and a reset
     * so a recycled view never shows the previous story's cover.
     */
    DisplayImageOptions displayImageOptions;

    public AllStoryListAdapter(ArrayList<StoryEntity> allStory, Context context) {
        this.allStory = allStory;
        this.context = context;
        //初始化图片配置
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.default_story_bg)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.tt_message_image_error)
                .resetViewBeforeLoading(true).build();
    }

    /**
     * Replaces the list reference and redraws. Passing null shows no rows, because getCount then
     * returns 0.
     */
    public void setAllStorys(ArrayList<StoryEntity> storys) {
        this.allStory = storys;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allStory == null ? 0 : allStory.size();
    }

    @Override
    public Object getItem(int i) {
        return allStory.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.all_story_adapter_list_item, null);

            holder.storyTitle = (TextView) view.findViewById(R.id.storyTitle);
            holder.storyType = (TextView) view.findViewById(R.id.storyType);
            holder.storyImg = (ImageView) view.findViewById(R.id.playimg);
            holder.applynums = (TextView) view.findViewById(R.id.applynums);
            holder.storyContent = (TextView) view.findViewById(R.id.storyContent);
            holder.mstory_time = (TextView) view.findViewById(R.id.mstory_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ImageLoaderUtil.getImageLoaderInstance().displayImage(allStory.get(i).getPortrait(), holder.storyImg, displayImageOptions);

        String createTime = allStory.get(i).getCreatetime();
        /** 将秒级时间戳格式化为日期字符串 */
        SimpleDateFormat formateOfDate = new SimpleDateFormat("MM-dd HH:mm");
        // createtime is in seconds, so it is multiplied by 1000 for the milliseconds
        // SimpleDateFormat expects. For example, "1500" becomes 1500000 ms. The pattern leaves out
        // the year and uses the default time zone.
        String time = formateOfDate.format(Long.parseLong(createTime) * 1000);

        String storyType = allStory.get(i).getCatetory();
        // A comma-separated category shows only its first two parts joined by "+", so "a,b,c"
        // shows "a+b".
        if (storyType.contains(",")) {
            String[] type = storyType.split(",");
            holder.storyType.setText(type[0] + "+" + type[1]);
        } else {
            holder.storyType.setText(allStory.get(i).getCatetory());
        }
        // Appending "" turns the value into a String, so setText shows it as text.
        holder.applynums.setText(allStory.get(i).getApplynums() + "");

        holder.storyTitle.setText(allStory.get(i).getTitle() + "");
        String intro = allStory.get(i).getIntro();
        // Intros longer than 30 characters are cut: a 45-character intro shows its first 30
        // characters followed by "....".
        if (intro.length() <= 30) {
            holder.storyContent.setText(intro);
        } else {
            holder.storyContent.setText(intro.substring(0, 30) + "....");
        }

        holder.mstory_time.setText(time + "");
        return view;
    }

    private static class ViewHolder {
        private TextView storyTitle;
        private TextView storyType;
        private ImageView storyImg;
        private TextView applynums;
        private TextView storyContent;
        private TextView mstory_time;
    }
}
