/*
 * Shows family search results, each row holding the family name and a round head image that the
 * shared image loader fetches asynchronously. The list belongs to the caller and is read by
 * reference, so refreshing it and then calling notifyDataSetChanged updates the rows. The display
 * options are built once, in the constructor.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.velrorix.DB.entity.FamilyListEntity;
import com.velrorix.R;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.RoundImage;
import com.velrorix.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 家族搜索结果：头像和名称。列表由调用方持有并刷新
 */
public class SearchFamilyAdapter extends BaseAdapter {
    private List<FamilyListEntity> familyList;
    private Context context;
    private DisplayImageOptions options;

    public SearchFamilyAdapter(List<FamilyListEntity> familyList, Context context) {
        this.familyList = familyList;
        this.context = context;
        // The options wrap the drawable that DrawableCache returns for 2. They are built here
        // once, and getView reuses them for every row instead of rebuilding them on each call.
        options = ImageLoaderUtil.getOptions(DrawableCache.getInstance(context).getDrawable(2));
    }

    @Override
    public int getCount() {
        return familyList.size();
    }

    @Override
    public Object getItem(int position) {
        return familyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The view is inflated against parent without being attached, so the item layout's own
            // layout params take effect. Recycled rows skip this step and are fully refilled
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_hisfamilye, parent, false);
        }
        FamilyListEntity family = familyList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name_hisfamilye_adapter)).setText(family.getName());
        // This only starts the load of the portrait URL into the round image. The row is returned
        // at once, before the image arrives.
        ImageLoaderUtil.getImageLoaderInstance().displayImage(family.getPortrait(),
                (RoundImage) convertView.findViewById(R.id.iv_cover_hisfamilye_adapter), options);
        return convertView;
    }
}
