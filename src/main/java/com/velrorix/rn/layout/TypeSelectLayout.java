/*
 * Shows the first group of "addRoleDesc" as a titled grid of items in the base list view, three
 * per list row. Each cell is coloured by "isHighlight" and made clickable by "isCanClick". A click
 * sends the item's own map to JavaScript through sendNativeEvent.
 */
package com.velrorix.rn.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.velrorix.R;

import java.util.ArrayList;

public class TypeSelectLayout extends BaseNotiLayout implements View.OnClickListener {

    private LayoutInflater mInflater;
    private int mColumnNum;
    private ArrayList<ReadableMap> mTypeList;
    private TextView mTypeTitle;
    private int mMaxLength = 2;

    public TypeSelectLayout(Context context) {
        super(context);
    }

    public TypeSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TypeSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TypeSelectLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initView() {
        super.initView();

        mInflater = LayoutInflater.from(getContext());

        // The list view holds the grid; the base scroll view is hidden but keeps its space.
        mLvItems.setVisibility(View.VISIBLE);
        mSvItems.setVisibility(View.INVISIBLE);
        mColumnNum = 3;
        mTypeList = new ArrayList<>();

        View headView = mInflater.inflate(R.layout.layout_title_props, null);
        // The header is added once here, before updateView sets any adapter, and shows the group
        // name.
        mLvItems.addHeaderView(headView);
        mTypeTitle = (TextView) headView.findViewById(R.id.tv_title_props);
        mLvItems.setDividerHeight((int)getResources().getDimension(R.dimen.padding_vertical_topbar));
    }

    @Override
    public void updateView(ReadableMap data) {
        super.updateView(data);
        if (data != null && data.hasKey("addRoleDesc")) {
            ReadableArray l = data.getArray("addRoleDesc");
            if (l != null && l.size() > 0) {
                // Only the first group is read. "groupName" and "maxLength" are read without
                // hasKey checks.
                ReadableMap map = l.getMap(0);

                if (map != null) {
                    mTypeTitle.setText(map.getString("groupName"));
                    mMaxLength = map.getInt("maxLength");

                    ReadableArray list = map.getArray("subItems");
                    // The old items are cleared only when a group is present; otherwise the
                    // previous items are shown again.
                    mTypeList.clear();

                    if (list != null) {
                        for (int i = 0; i < list.size(); i++) {
                            mTypeList.add(list.getMap(i));
                        }
                    }
                }
            }
        }
        // A new adapter is set on every update, even when data is null, so the list always
        // redraws.
        mLvItems.setAdapter(new TypeAdapter());
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null && v.getTag() instanceof ReadableMap) {
            WritableMap msg = new WritableNativeMap();
            // The event carries a copy of the item's keys, as stored on the cell by the adapter.
            msg.merge((ReadableMap) v.getTag());
            sendNativeEvent(msg, null);
        }
    }

    private class TypeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Rows are a ceiling division of items by columns: 7 items in 3 columns give (7 + 2) /
            // 3 = 3 rows.
            return mTypeList == null ? 0 : (mTypeList.size() + mColumnNum - 1)
                    /mColumnNum;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                // The row layout has exactly three cells, so mColumnNum must not exceed 3.
                convertView = mInflater.inflate(R.layout.layout_grid_row, null);

                holder.titleList = new ArrayList<TextView>();

                holder.titleList.add((TextView) convertView.findViewById(R.id.tv_row_0));
                holder.titleList.add((TextView) convertView.findViewById(R.id.tv_row_1));
                holder.titleList.add((TextView) convertView.findViewById(R.id.tv_row_2));

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            for (int i = 0; i < mColumnNum; i++) {
                // Cell i of row p maps to item 3p + i, e.g. row 2, cell 1 is item 7.
                int index = mColumnNum * position + i;
                if (index < mTypeList.size()) {
                    ReadableMap type = mTypeList.get(index);

                    holder.titleList.get(i).setText(type.getString("title"));
                    holder.titleList.get(i).setVisibility(View.VISIBLE);

                    if (type.getInt("isHighlight") == 1) {
                        // Recycled rows may carry another item's look, so both branches set colour
                        // and background every time.
                        holder.titleList.get(i).setTextColor(
                                getResources().getColor(R.color.color_bg_white));
                        holder.titleList.get(i).setBackgroundResource(
                                R.drawable.pink_rect_radius_solid_shape);
                    } else {
                        holder.titleList.get(i).setTextColor(
                                getResources().getColor(R.color.color_grid_item));
                        holder.titleList.get(i).setBackgroundResource(R.drawable.pic_item_n);
                    }

                    if (type.getInt("isCanClick") == 1) {
                        holder.titleList.get(i).setClickable(true);
                        holder.titleList.get(i).setTag(type);
                        holder.titleList.get(i).setOnClickListener(TypeSelectLayout.this);
                    } else {
                        holder.titleList.get(i).setClickable(false);
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the cells of a short last row in their
                    // columns.
                    holder.titleList.get(i).setVisibility(View.INVISIBLE);
                }
            }

            return convertView;
        }
    }

    private class Holder {
        ArrayList<TextView> titleList;
    }
}
