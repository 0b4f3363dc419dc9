/*
 * Lists role types from the "selectRoleType" array, one row each with a title, a count and a
 * description that can be expanded. updateView refills mRoleList, installs a new RoleAdapter and
 * scrolls back to the row position recorded by the last expand tap. Each row's description is
 * measured against twice RnMainActivity.EditWidth to decide whether the expand arrow appears. The
 * arrow sends sendSelectEvent with the item id, and a clickable row forwards its whole map through
 * sendNativeEvent.
 */
package com.velrorix.rn.layout;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.velrorix.R;
import com.velrorix.rn.RnMainActivity;

import java.util.ArrayList;

public class RoleSelectLayout extends BaseNotiLayout {
    private ArrayList<ReadableMap> mRoleList;
    private Paint mTextPaint;
    private LayoutInflater mInflater;
    private Rect mTextRect;
    /**
     * Static, so every RoleSelectLayout instance shares it; 0 means there is no position to
     * restore.
     */
    private static int mLastOpenPosition = 0;

    public RoleSelectLayout(Context context) {
        super(context);
    }

    public RoleSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoleSelectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RoleSelectLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initView() {
        super.initView();
        mInflater = LayoutInflater.from(getContext());
        mTextRect = new Rect();
        mLvItems.setVisibility(VISIBLE);
        // Only the bottom padding is cleared; the other three sides keep their current values.
        mLvItems.setPadding(mLvItems.getPaddingLeft(), mLvItems.getPaddingTop(), mLvItems.getPaddingRight(), 0);
        mSvItems.setVisibility(INVISIBLE);
        mRoleList = new ArrayList<>();
    }

    @Override
    public void updateView(ReadableMap data) {
        super.updateView(data);
        // Without the key, the previous role list stays and is shown again by the new adapter.
        if (null != data && data.hasKey("selectRoleType")) {
            ReadableArray array = data.getArray("selectRoleType");
            mRoleList.clear();
            for (int i = 0; i < array.size(); i++) {
                mRoleList.add(array.getMap(i));
            }
        }

        mLvItems.setAdapter(new RoleAdapter());
        // 恢复到上次展开的条目位置
        if (mLastOpenPosition > 0) {
            if (mLastOpenPosition > 2) {
                mLvItems.setSelection(mLastOpenPosition-2);
                mLvItems.post(new Runnable() {
                    @Override
                    public void run() {
                        mLvItems.smoothScrollToPosition(mLastOpenPosition);
                        mLastOpenPosition = 0;
                    }
                });
            }else {
                mLvItems.setSelection(mLastOpenPosition);
            }
        }
    }

    private class RoleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRoleList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_item_role_select, null);
                holder = new ItemHolder();
                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_item_name);
                holder.mTvStatus = (TextView) convertView.findViewById(R.id.tv_item_status);
                holder.mTvDes = (TextView) convertView.findViewById(R.id.tv_item_des);
                holder.mIvMore = (ImageView) convertView.findViewById(R.id.iv_item_more);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            final ReadableMap map = mRoleList.get(position);
            if (null != holder) {
                holder.mTvName.setText(map.getString("title"));
                holder.mTvStatus.setText(map.getString("count"));
                String str = map.getString("desc");
                holder.mTvDes.setText(str);
                // The description view's own paint measures the text in the font it is drawn with;
                // the result goes into the shared mTextRect, which every bind overwrites.
                mTextPaint = holder.mTvDes.getPaint();
                // The measured string is the description with two characters prepended, and the
                // end index str.length() + 2 covers the whole combined string.
                mTextPaint.getTextBounds("aa"+str, 0, str.length() + 2, mTextRect);
                // 描述超过两行宽度时显示展开/收起按钮
                if (mTextRect.width() > RnMainActivity.EditWidth * 2) {
                    holder.mIvMore.setVisibility(VISIBLE);
                    holder.mIvMore.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An arrow tap reports the item id and records the row position, so
                            // the next updateView can scroll back to this row.
                            sendSelectEvent(map.getInt("itemID"));
                            mLastOpenPosition = position;
                        }
                    });

                    // An "isOpen" of 1 removes the line limit and shows the up arrow; any
                    // other value clamps the text to two lines.
                    if (map.hasKey("isOpen") && map.getInt("isOpen") == 1) {
                        holder.mTvDes.setMaxLines(Integer.MAX_VALUE);
                        holder.mIvMore.setImageResource(R.drawable.pic_rn_arrow_u);
                    } else {
                        holder.mTvDes.setLines(2);
                        holder.mIvMore.setImageResource(R.drawable.pic_rn_arrow_d);
                    }
                } else {
                    holder.mIvMore.setVisibility(INVISIBLE);
                }

                // Only an isCanClick of 1 makes the row clickable; a tap then sends the row's full
                // map as the event payload.
                if (map.getInt("isCanClick") == 1) {
                    convertView.setClickable(true);
                    convertView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WritableNativeMap params = new WritableNativeMap();
                            params.merge(map);
                            sendNativeEvent(params, null);
                        }
                    });
                } else {
                    convertView.setClickable(false);
                }
            }

            return convertView;
        }
    }

    /**
     * Caches a row's views in its tag, so a recycled row skips the findViewById lookups.
     */
    private class ItemHolder {
        TextView mTvName;
        TextView mTvStatus;
        TextView mTvDes;
        ImageView mIvMore;
    }
}
