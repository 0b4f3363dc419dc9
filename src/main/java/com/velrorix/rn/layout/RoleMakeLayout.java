/*
 * Edits a list of role entries and sends each change back as one event per role through
 * sendDelayEvent. updateView loads "roleSetting" into mRoleList and installs a new RoleAdapter,
 * which binds each role's title, optional delete button, an optional type/count pair from "group1"
 * and a description from "group2". Each field's tag is its row's ItemHolder, so the shared watcher
 * rebuilds the whole role map from the focused row's three fields. The static mLastMap keeps those
 * rebuilt maps by itemID, and getView prefers them over fresh data. The static
 * ListPositionFrom/ListPositionTo pair, set by add and delete clicks, drives where updateView
 * jumps and scrolls after a refresh.
 */
package com.velrorix.rn.layout;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.velrorix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RoleMakeLayout extends BaseNotiLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private LayoutInflater mInflater;
    private ArrayList<ReadableMap> mRoleList;
    // Edited role data keyed by itemID, kept across list refreshes
    public static HashMap<String, ReadableMap> mLastMap;
    /**
     * Static, so shared by every instance: ListPositionFrom is the position updateView jumps to,
     * and ListPositionTo is where it then scrolls smoothly.
     */
    static int ListPositionFrom = 0;
    static int ListPositionTo = 0;
    /**
     * True only while updateView runs; while set, the watcher still sends events but does not
     * record them in mLastMap.
     */
    private boolean mUpdating = false;


    public RoleMakeLayout(Context context) {
        super(context);
    }

    public RoleMakeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoleMakeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView() {
        super.initView();
        setListItemsView(R.layout.layout_role_add);
        mInflater = LayoutInflater.from(getContext());
        mSvItems.setVisibility(View.INVISIBLE);
        mLvItems.setVisibility(View.VISIBLE);
        mLvItems.setDividerHeight(0);
        // Created once for the process, so later instances reuse the edits kept by earlier ones.
        if(mLastMap == null) {
            mLastMap = new HashMap<>();
        }
        View addRole = mInflater.inflate(R.layout.layout_role_add, null);
        addRole.findViewById(R.id.ll_item_add).setOnClickListener(this);
        mLvItems.addFooterView(addRole);
        mLvItems.setBackgroundColor(getResources().getColor(R.color.color_deliver_item));
        mLvItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The selected position becomes the jump target for the next updateView.
                ListPositionFrom = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mRoleList = new ArrayList<>();
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The focused field's tag is its row's ItemHolder, and h.mData may already be a
                // map kept in mLastMap rather than the role's original map.
                if (mFocusView != null) {
                    ItemHolder h = (ItemHolder) mFocusView.getTag();
                    ReadableMap data = h.mData;
                    // group1 is rebuilt only when it has at least two maps (type, then count).
                    // This requires a group2 map.
                    ReadableArray  list = data.hasKey("group1") ? data.getArray("group1") : null;
                    boolean hasPair = list != null && list.size() > 1;
                    WritableNativeMap des = new WritableNativeMap();
                    des.merge(data.getMap("group2"));
                    // All three fields of the row are read, whichever one changed, so each event
                    // carries the role's full current input.
                    des.putString("text", h.mEvDes.getText().toString());
                    WritableNativeArray array = new WritableNativeArray();
                    if (hasPair) {
                        WritableNativeMap type = new WritableNativeMap();
                        type.merge(list.getMap(0));
                        WritableNativeMap count = new WritableNativeMap();
                        count.merge(list.getMap(1));
                        type.putString("text", h.mEvType.getText().toString());
                        count.putString("text", h.mEvCount.getText().toString());
                        array.pushMap(type);
                        array.pushMap(count);
                    }
                    WritableNativeMap msg = new WritableNativeMap();
                    msg.merge(data);
                    if (hasPair) {
                        msg.putArray("group1", array);
                    }
                    msg.putMap("group2", des);
                    sendDelayEvent(msg, 1, 500);
                    // The kept map is keyed by the role's itemID, which is what getView looks up
                    // when binding.
                    String key = data.getString("itemID");
                    WritableNativeMap keep = new WritableNativeMap();
                    keep.merge(msg);
                    if(!mUpdating) {
                        mLastMap.put(key, keep);
                    }
                }
            }
        };

    }

    @Override
    public void updateView(ReadableMap data) {
        super.updateView(data);
        mUpdating = true;
        if (data != null && data.hasKey("roleSetting")) {
            ReadableArray list = data.getArray("roleSetting");
            mRoleList.clear();
            for (int i = 0; i < list.size(); i++) {
                ReadableMap map = list.getMap(i);
                mRoleList.add(map);
            }
        }
        mLvItems.setAdapter(new RoleAdapter());

        // After an add with 3 roles, To is 4 and From is 2: the list jumps to position 2 and then
        // scrolls to 4. To is never reset here, so later refreshes repeat this while it stays
        // above 2.
        if (ListPositionTo > 2) {
            mLvItems.setSelection(ListPositionFrom);
            // Posted so the smooth scroll runs after the list has laid out the new adapter.
            mLvItems.post(new Runnable() {
                @Override
                public void run() {
                    mLvItems.smoothScrollToPosition(ListPositionTo);
                }
            });
            ListPositionFrom = ListPositionTo;
            mLvItems.setPadding(mLvItems.getPaddingLeft(), 0, mLvItems.getPaddingRight(), 0);
        }
        mUpdating = false;
    }

    @Override
    public void onClick(View v) {
        // Adding sets To to the role count plus one and From two positions earlier, so the refresh
        // that follows lands near the end of the list.
        if (v.getId() == R.id.ll_item_add) {
            sendNativeEvent(new WritableNativeMap(), "addRole");

            ListPositionTo = mRoleList.size() + 1;
            ListPositionFrom = ListPositionTo - 2;

        } else if (v.getTag() != null && v.getTag() instanceof Integer) {
            logMsg(v.getTag().toString());
            int position = (Integer) v.getTag();
            if (position > -1) {
                WritableNativeMap item = new WritableNativeMap();
                item.merge(mRoleList.get(position));
                sendNativeEvent(item, "delete");

                // With first visible position 5, deleting role 5 gives To 5 and From 3; deleting
                // role 7 gives To 6 and From 5.
                ListPositionTo = mLvItems.getFirstVisiblePosition();

                if (position == ListPositionTo) {
                    ListPositionFrom = ListPositionTo - 2;
                } else {
                    ListPositionTo++;
                    ListPositionFrom = ListPositionTo - 1;
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof EditText) {
            if (hasFocus) {
                mFocusView = (EditText) v;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    private class RoleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRoleList != null ? mRoleList.size() : 0;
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
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                convertView = mInflater.inflate(R.layout.layout_item_rolelist, null);
                holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_role_title);
                holder.mTvDel = (TextView) convertView.findViewById(R.id.tv_role_delete);
                holder.mTvType = (TextView) convertView.findViewById(R.id.tv_role_type);
                holder.mTvCount = (TextView) convertView.findViewById(R.id.tv_role_count);
                holder.mTvDes = (TextView) convertView.findViewById(R.id.tv_role_des);
                holder.mEvType = (EditText) convertView.findViewById(R.id.et_role_type);
                holder.mEvCount = (EditText) convertView.findViewById(R.id.et_role_count);
                holder.mEvDes = (EditText) convertView.findViewById(R.id.et_role_des);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            ReadableMap map = mRoleList.get(position);
            // A map edited earlier (kept in mLastMap) wins over the fresh role map, so typed text
            // survives a refresh even when the server data has not caught up.
            if(mLastMap.containsKey(map.getString("itemID"))){
                holder.mData = mLastMap.get(map.getString("itemID"));
            }else {
                holder.mData = map;
            }
            holder.mTvTitle.setText(holder.mData.getString("title"));
            // Only the value 1 shows the delete button; INVISIBLE hides it but keeps its space in
            // the row.
            if (holder.mData.getInt("isShowDelBtn") == 1) {
                holder.mTvDel.setVisibility(View.VISIBLE);
                holder.mTvDel.setTag(position);
                holder.mTvDel.setOnClickListener(RoleMakeLayout.this);
            } else {
                holder.mTvDel.setVisibility(INVISIBLE);
            }
            if (holder.mData.hasKey("group1")) {
                ReadableArray group = holder.mData.getArray("group1");
                if (group != null && group.size() > 1) {
                    ReadableMap item0 = group.getMap(0);
                    // Tagging each field with the holder lets the watcher find the row's data and
                    // all three fields from whichever one has focus.
                    holder.mEvType.setTag(holder);
                    holder.mTvType.setText(item0.getString("title"));
                    holder.mEvType.setHint(item0.getString("desc"));
                    // Filters are cleared before setText so a limit left from a recycled row does
                    // not cut this row's text; a new limit is set only when maxLength > 0.
                    holder.mEvType.setFilters(new InputFilter[0]);
                    holder.mEvType.setText(item0.getString("text"));
                    holder.mEvType.setOnFocusChangeListener(RoleMakeLayout.this);
                    holder.mEvType.addTextChangedListener(mTextWatcher);
                    int maxType = item0.getInt("maxLength");
                    if (maxType > 0) {
                        InputFilter[] filters = {new InputFilter.LengthFilter(maxType)};
                        holder.mEvType.setFilters(filters);
                    }
                    ReadableMap item1 = group.getMap(1);
                    holder.mEvCount.setTag(holder);
                    holder.mTvCount.setText(item1.getString("title"));
                    holder.mEvCount.setHint(item1.getString("desc"));
                    holder.mEvCount.setFilters(new InputFilter[0]);
                    holder.mEvCount.setText(item1.getString("text"));
                    holder.mEvCount.setOnFocusChangeListener(RoleMakeLayout.this);
                    holder.mEvCount.addTextChangedListener(mTextWatcher);
                    int maxCount = item1.getInt("maxLength");
                    if (maxCount > 0) {
                        InputFilter[] filters = {new InputFilter.LengthFilter(maxCount)};
                        holder.mEvCount.setFilters(filters);
                    }
                }
            }
            if (holder.mData.hasKey("group2")) {
                ReadableMap group = holder.mData.getMap("group2");
                if (group != null) {
                    holder.mEvDes.setTag(holder);
                    holder.mTvDes.setText(group.getString("title"));
                    holder.mEvDes.setHint(group.getString("desc"));
                    holder.mEvDes.setFilters(new InputFilter[0]);
                    holder.mEvDes.setText(group.getString("text"));
                    holder.mEvDes.setOnFocusChangeListener(RoleMakeLayout.this);
                    holder.mEvDes.addTextChangedListener(mTextWatcher);
                    holder.mEvDes.setOnTouchListener(RoleMakeLayout.this);
                    int maxDes = group.getInt("maxLength");
                    if (maxDes > 0) {
                        InputFilter[] filters = {new InputFilter.LengthFilter(maxDes)};
                        holder.mEvDes.setFilters(filters);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Per-row view lookups plus mData, the map this row was bound from and the base that the
     * watcher merges each edit into.
     */
    private class ItemHolder {
        TextView mTvTitle;
        TextView mTvDel;
        TextView mTvType;
        TextView mTvCount;
        TextView mTvDes;
        EditText mEvType;
        EditText mEvCount;
        EditText mEvDes;
        ReadableMap mData;
    }
}
