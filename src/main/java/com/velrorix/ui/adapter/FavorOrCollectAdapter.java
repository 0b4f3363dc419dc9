/*
 * Shows the title of each liked or collected entry. A tap opens ZiXiDetailsActivity for entries of
 * type "1" and the story detail page for any other type, both by the entry's story id.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrorix.JsonBean.HomeInfo;
import com.velrorix.R;
import com.velrorix.ui.activity.story.ZiXiDetailsActivity;
import com.velrorix.utils.IMUIHelper;

import java.util.List;

/**
 * 喜欢（type "0"）或收藏的剧列表，点击进入剧（自戏 type "1" 进入自戏详情）
 */
public class FavorOrCollectAdapter extends BaseAdapter {
    private Context context;
    private List<HomeInfo.PersoninfoEntity.MyHomeEntity> list;

    public FavorOrCollectAdapter(Context context, String type, List<HomeInfo.PersoninfoEntity.MyHomeEntity> list, boolean isSelf) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tv_item, null);
        }
        // The item is captured on each bind and the listener is replaced each time, so a recycled
        // row always opens the story it is showing now.
        final HomeInfo.PersoninfoEntity.MyHomeEntity item = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_item)).setText(item.getTitle());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing from the literal keeps a null type from throwing; a null type goes to
                // the story detail page.
                if ("1".equals(item.getType())) {
                    ZiXiDetailsActivity.openSelf(context, item.getStoryid(), null);
                } else {
                    IMUIHelper.openStoryDetail(context, item.getStoryid());
                }
            }
        });
        return convertView;
    }
}
