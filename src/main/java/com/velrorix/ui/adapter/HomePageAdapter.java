/*
 * Shows the titles of a person's stories in a list. Rows set no click listener, so taps go to the
 * list's own item click handling.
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

import java.util.List;

/**
 * 个人主页上的剧、自戏、话题列表，点击由主页处理
 */
public class HomePageAdapter extends BaseAdapter {
    private Context context;
    private List<HomeInfo.PersoninfoEntity.MyHomeEntity> mystorys;

    public HomePageAdapter(Context context, List<HomeInfo.PersoninfoEntity.MyHomeEntity> mystorys) {
        this.context = context;
        this.mystorys = mystorys;
    }

    /**
     * Returns the list itself, so positions from a click line up with its entries.
     */
    public List<HomeInfo.PersoninfoEntity.MyHomeEntity> getMystorys() {
        return mystorys;
    }

    @Override
    public int getCount() {
        return mystorys.size();
    }

    @Override
    public Object getItem(int position) {
        return mystorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only the title is set again on a recycled view.
            convertView = LayoutInflater.from(context).inflate(R.layout.tv_item, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_item)).setText(mystorys.get(position).getTitle());
        return convertView;
    }
}
