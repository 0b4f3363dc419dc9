/*
 * Shows a list of editable properties and reports each edit back as an event through the base
 * layout's sendDelayEvent. updateView loads the "roleDescTypes" entries, shows the first one in a
 * fixed header row and binds the rest through PropAdapter, plus one optional extra row built from
 * the first "roleDescLooks" entry. onFocusChange records the field that last gained focus, and the
 * shared text watcher reads that field's tag map to build the event. Text typed so far is cached
 * by title in mOldItems, so a refresh that brings back an empty "text" keeps what the user
 * entered. showTopNoti chooses a one-, two- or three-line banner by the message's line count.
 */
package com.velrorix.rn.layout;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.velrorix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PropsSetLayout extends BaseNotiLayout implements View.OnClickListener, View.OnFocusChangeListener {

    private LayoutInflater mInflater;
    /**
     * Entries from "roleDescTypes" in order: index 0 feeds the header row and indexes 1 onward
     * feed adapter positions 0 onward.
     */
    private ArrayList<ReadableMap> mPropsList;
    private TextView mEtType;
    private TextView mTvType;
    /**
     * First map of "roleDescLooks", or null; when set, getCount adds one trailing row for it,
     * bound in the second branch of getView.
     */
    private ReadableMap mFootData;
    // Last text typed per item title, used when the refreshed data comes back empty
    private HashMap<String, String> mOldItems = new HashMap<>();

    public PropsSetLayout(Context context) {
        super(context);
    }

    public PropsSetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PropsSetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PropsSetLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initView() {
        super.initView();
        mInflater = LayoutInflater.from(getContext());
        mLvItems.setVisibility(View.VISIBLE);
        mSvItems.setVisibility(View.INVISIBLE);
        // Bottom padding is cleared so the footer row sits flush with the bottom of the list.
        mLvItems.setPadding(mLvItems.getPaddingLeft(), mLvItems.getPaddingTop(), mLvItems.getPaddingRight(), 0);
        View headView = mInflater.inflate(R.layout.layout_props_show, null);
        mTvType = (TextView) headView.findViewById(R.id.tv_item_title);
        // The header field gets no focus listener or text watcher, so its value is shown but never
        // reported through mTextWatcher.
        mEtType = (TextView) headView.findViewById(R.id.ev_item_edit);
        mEtType.setVisibility(View.VISIBLE);
        // Header clicks fall into the "clicked" branch of onClick, because only the footer's
        // ll_item_add view gets the "add" branch.
        headView.setOnClickListener(this);
        mLvItems.addHeaderView(headView);
        mLvItems.setBackgroundColor(getResources().getColor(R.color.color_deliver_item));
        mPropsList = new ArrayList<>();
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mFocusView is set only by onFocusChange; its tag is the row's source map, so the
                // event carries every key of that map, with "text" replaced by the current input.
                if (mFocusView != null) {
                    WritableNativeMap msg = new WritableNativeMap();
                    ReadableMap data = (ReadableMap) mFocusView.getTag();
                    msg.merge(data);
                    msg.putString("text", mFocusView.getText().toString());
                    // Stored under the row title so getView can restore this text if the next data
                    // set arrives with an empty "text"; rows sharing a title share one entry.
                    mOldItems.put(data.getString("title"), mFocusView.getText().toString());
                    sendDelayEvent(msg, 1, 500);
                }
            }
        };
        View mFootAdd = mInflater.inflate(R.layout.layout_role_add, null);
        mFootAdd.findViewById(R.id.ll_item_add).setOnClickListener(this);
        ((TextView) mFootAdd.findViewById(R.id.tv_item_add)).setText("新增属性");
        mLvItems.addFooterView(mFootAdd);
    }

    @Override
    public void updateView(ReadableMap data) {
        super.updateView(data);
        if (data != null) {
            if (data.hasKey("roleDescTypes")) {
                ReadableArray list = data.getArray("roleDescTypes");
                mPropsList.clear();
                for (int i = 0; i < list.size(); i++) {
                    ReadableMap map = list.getMap(i);
                    mPropsList.add(map);
                }
                // An empty list leaves the header showing whatever it showed before.
                if (mPropsList.size() > 0) {
                    ReadableMap map = mPropsList.get(0);
                    mTvType.setText(map.getString("title"));
                    mEtType.setText(map.getString("text"));
                }
            }
            // Reset first, so a payload without "roleDescLooks" (or with an empty array) removes
            // the extra row.
            mFootData = null;
            if (data.hasKey("roleDescLooks")) {
                ReadableArray list = data.getArray("roleDescLooks");
                if (list != null && list.size() > 0) {
                    mFootData = list.getMap(0);
                }
            }
        }
        mLvItems.setAdapter(new PropAdapter());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_item_add) {
            sendNativeEvent(new WritableNativeMap(), "add");
        } else {
            sendNativeEvent(new WritableNativeMap(), "clicked");
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof EditText) {
            if (hasFocus) mFocusView = (EditText) v;
        }
    }

    @Override
    public void showTopNoti(String msg) {
        if (mLlNoti != null && !TextUtils.isEmpty(msg)) {
            String s = msg.trim();
            if (s.endsWith("\n")) {
                s = s.substring(0, s.lastIndexOf("\n") - 1);
            }
            if (s.contains("\n")) {
                String[] list = s.split("\n");
                // Two lines use ll_noti_msg_2; three or more use ll_noti_msg_3 and show only the
                // first three, so "a\nb\nc\nd" shows a, b and c.
                if (list.length == 2) {
                    LinearLayout lN = (LinearLayout) findViewById(R.id.ll_noti_msg_2);
                    TextView t = (TextView) lN.getChildAt(0);
                    t.setText(list[0]);
                    TextView t1 = (TextView) lN.getChildAt(1);
                    t1.setText(list[1]);
                    mLlNoti.setVisibility(INVISIBLE);
                    mLlNoti = lN;
                } else {
                    LinearLayout lN = (LinearLayout) findViewById(R.id.ll_noti_msg_3);
                    TextView t = (TextView) lN.getChildAt(0);
                    t.setText(list[0]);
                    TextView t1 = (TextView) lN.getChildAt(1);
                    t1.setText(list[1]);
                    TextView t2 = (TextView) lN.getChildAt(2);
                    t2.setText(list[2]);
                    mLlNoti.setVisibility(INVISIBLE);
                    mLlNoti = lN;
                }

            } else {
                LinearLayout lN = (LinearLayout) findViewById(R.id.ll_noti_msg);
                TextView t = (TextView) lN.getChildAt(0);
                t.setText(s);
                mLlNoti.setVisibility(INVISIBLE);
                mLlNoti = lN;
            }

            // When the chosen container is the one already shown, it was just set INVISIBLE above,
            // so it is shown and animated again.
            if (mLlNoti.getVisibility() == View.INVISIBLE) {
                mLlNoti.setVisibility(View.VISIBLE);
                mLlNoti.startAnimation(mShowAnim);
            }
            // Dropping pending message 1 before posting it again with a 2500 ms delay restarts the
            // countdown on every call rather than stacking hides.
            mMsgSender.removeMessages(1);
            mMsgSender.sendEmptyMessageDelayed(1, 2500);
        }
    }

    private class PropAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mPropsList.size() > 1 ? mFootData != null ? mPropsList.size() : mPropsList.size() - 1 : 0;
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
            // Adapter positions do not count the header, so position p maps to mPropsList index p
            // + 1, and position size - 1 is the look row.
            ItemHolder holder;
            if (position < (mPropsList.size() - 1)) {
                // Views from the look branch never get a tag, so this check inflates a fresh edit
                // row instead of casting them to ItemHolder.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = mInflater.inflate(R.layout.layout_props_edit, null);
                    holder = new ItemHolder();
                    holder.mTvProp = (TextView) convertView.findViewById(R.id.tv_item_title);
                    holder.mEvProp = (EditText) convertView.findViewById(R.id.ev_item_edit);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }
                // The first entry is shown in the header, so rows start at index 1
                ReadableMap map = mPropsList.get(position + 1);
                holder.mEvProp.setTag(map);
                String title = map.getString("title");
                holder.mTvProp.setText(title);
                holder.mEvProp.setVisibility(View.VISIBLE);
                String content = map.getString("text");
                // An empty value from the data falls back to the cached text for the same title.
                if (TextUtils.isEmpty(content) && mOldItems.containsKey(title)) {
                    content = mOldItems.get(title);
                }
                // Filters are cleared before setText so a length limit left on a recycled view
                // does not cut this row's text; a limit is set again below only when maxLength >
                // 0.
                holder.mEvProp.setFilters(new InputFilter[0]);
                holder.mEvProp.setText(content);
                holder.mEvProp.setHint(map.getString("desc"));
                holder.mEvProp.setEnabled(true);
                holder.mEvProp.setOnFocusChangeListener(PropsSetLayout.this);
                holder.mEvProp.addTextChangedListener(mTextWatcher);
                int maxEdit = map.getInt("maxLength");
                if (maxEdit > 0) {
                    InputFilter[] filters = {new InputFilter.LengthFilter(maxEdit)};
                    holder.mEvProp.setFilters(filters);
                }
            } else if (mFootData != null) {
                convertView = mInflater.inflate(R.layout.layout_props_set, null);
                TextView mTvLook = (TextView) convertView.findViewById(R.id.tv_props_look);
                EditText mEtLook = (EditText) convertView.findViewById(R.id.et_props_look);
                String title = mFootData.getString("title");
                mTvLook.setText(title);
                String content = mFootData.getString("text");
                if (TextUtils.isEmpty(content) && mOldItems.containsKey(title)) {
                    content = mOldItems.get(title);
                }
                mEtLook.setText(content);
                mEtLook.setHint(mFootData.getString("desc"));
                mEtLook.setTag(mFootData);
                mEtLook.setOnFocusChangeListener(PropsSetLayout.this);
                mEtLook.addTextChangedListener(mTextWatcher);
                mEtLook.setOnTouchListener(PropsSetLayout.this);
                int maxEdit = mFootData.getInt("maxLength");
                if (maxEdit > 0) {
                    InputFilter[] filters = {new InputFilter.LengthFilter(maxEdit)};
                    mEtLook.setFilters(filters);
                }
            }
            return convertView;
        }
    }

    /**
     * Caches one edit row's title and field lookups; getView only ever stores it on edit rows.
     */
    private class ItemHolder {
        TextView mTvProp;
        EditText mEvProp;
    }
}
