/*
 * Shows each liked story as one plain text row. ArrayAdapter inflates or recycles the platform's
 * one-line item layout, and getView then replaces that row's text with the story's title.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velrorix.JsonBean.StoryJsonBean;

import java.util.List;

/**
 * The stories a user liked (LikeStroyActivity), one title a row.
 */
public class LikeStoryAdapter extends ArrayAdapter<StoryJsonBean> {
    public LikeStoryAdapter(List<StoryJsonBean> list, Context context) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Without this line the row would show the bean's toString() text, which ArrayAdapter puts
        // there by default.
        view.setText(getItem(position).getTitle());
        return view;
    }
}
