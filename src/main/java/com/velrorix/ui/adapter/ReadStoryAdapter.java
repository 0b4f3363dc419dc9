/*
 * Lists the lines of a story for reading, each row showing a role name and what that role says.
 * The entry list is kept by reference. getView recycles rows through convertView and sets both
 * texts on every call.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrorix.JsonBean.StoryContent;
import com.velrorix.R;

import java.util.List;

/**
 * 阅读剧：每条是角色名和他说的内容
 */
public class ReadStoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * This is the caller's list, not a copy. After changing it the caller must call
     * notifyDataSetChanged. It must not be null, because getCount reads its size directly.
     */
    private List<StoryContent.ContentlistEntity> contentList;

    public ReadStoryAdapter(Context context, List<StoryContent.ContentlistEntity> contentList) {
        this.context = context;
        this.contentList = contentList;
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflation runs only when no recycled row is offered. A recycled row still holds the
        // previous entry's texts, so both setText calls below must run on every path.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_item_read, null);
        }
        StoryContent.ContentlistEntity content = contentList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_read_role)).setText(content.getRolename());
        ((TextView) convertView.findViewById(R.id.tv_read_content)).setText(content.getContent());
        return convertView;
    }
}
