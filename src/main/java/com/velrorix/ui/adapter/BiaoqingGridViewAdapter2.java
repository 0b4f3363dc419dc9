/*
 * Shows one page of emoticon strings as text cells. It sets no click listeners, so taps are
 * handled by the grid's own item click handling.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrorix.R;

import java.util.List;

/**
 * 颜文字的一页，只负责显示；点击由 gridview 的 OnItemClickListener 处理
 */
public class BiaoqingGridViewAdapter2 extends BaseAdapter {
    private Context mContext;
    private List<String> mList;

    public BiaoqingGridViewAdapter2(Context ctx, List<String> list) {
        mContext = ctx;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its inflated layout and only its text is replaced; the TextView is
        // looked up on each call because no holder is cached.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_keyboard_grid_items, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tv_grid_item_face);
        text.setText(mList.get(position));
        return convertView;
    }
}
