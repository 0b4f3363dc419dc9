/*
 * Lists read-only entries, each showing a title and an intro. The data is typed as a list of any
 * objects, yet getView casts every item to MainPersonEntity, so only such items can be shown. A
 * null list counts as empty.
 */
package com.velrorix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.entity.MainPersonEntity;

import java.util.List;

/**
 * 剧详情里的场景（type "1"）或角色（type "2"）列表：名字和介绍，只读
 */
public class Select2Adapter extends BaseAdapter {
    private Context context;
    /**
     * Each element must be a MainPersonEntity, or the cast in getView throws ClassCastException. A
     * null list gives zero rows.
     */
    private List<? extends Object> data;

    public Select2Adapter(Context context, List<? extends Object> data, String type) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select2_adapter, null);
        }
        // Both texts are set on every call, so a recycled row keeps nothing from the entry it
        // showed before.
        MainPersonEntity item = (MainPersonEntity) data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title_select2_adapter)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_intro_select2_adapter)).setText(item.getIntro());
        return convertView;
    }
}
