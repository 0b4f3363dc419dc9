/*
 * Shows role choices in a ListView as rows of three cells, in two groups: the currently selected
 * roles under a header title, then a title row, then the other roles. updateView copies both
 * groups from the "addRoleDesc" array into mSelectList and mMoreList and installs a fresh
 * PropsAdapter. That adapter's getCount stores the row counts that getView then uses to tell the
 * title row from grid rows. Tapping a cell either forwards its map through sendNativeEvent or, for
 * a custom entry, opens the add-role input panel, whose OK button sends the typed name. Title
 * views displaced during row recycling wait in mOtherItems until a title row can reuse them.
 */
package com.velrorix.rn.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.velrorix.R;

import java.util.ArrayList;

public class RolePropsLayout extends BaseNotiLayout implements View.OnClickListener {
    private ArrayList<ReadableMap> mSelectList;
    private ArrayList<ReadableMap> mMoreList;
    /**
     * Holds title-row views that were offered as convert views for grid rows, so the next title
     * row can reuse one instead of inflating another.
     */
    private ArrayList<View> mOtherItems;
    private LayoutInflater mInflater;

    /**
     * Cells per grid row, used to round item counts up to row counts; it is set to 3, matching the
     * three cells each grid row holds.
     */
    private int mColumnNum = 3;
    private TextView mTvTitle0;
    private View mBtnCancel;
    private View mBtnOk;
    private EditText mEtAdd;
    private View mDialogAddRole;

    /**
     * Title of the second group, drawn on the title row that sits between the two grids.
     */
    private String mGroupTitle1;

    public RolePropsLayout(Context context) {
        super(context);
    }

    public RolePropsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RolePropsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RolePropsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The header view carries the first group's title above all adapter rows, and header views are
     * not counted in adapter positions, so adapter position 0 is the first grid row.
     */
    @Override
    public void initView() {
        super.initView();
        mInflater = LayoutInflater.from(getContext());
        mLvItems.setVisibility(VISIBLE);
        mSvItems.setVisibility(INVISIBLE);
        mColumnNum = 3;

        mSelectList = new ArrayList<>();
        mMoreList = new ArrayList<>();
        mOtherItems = new ArrayList<>();

        // 列表头部标题
        View headView = mInflater.inflate(R.layout.layout_title_props, null);
        mTvTitle0 = (TextView) headView.findViewById(R.id.tv_title_props);
        mLvItems.addHeaderView(headView);
        mLvItems.setDividerHeight((int) getResources().getDimension(R.dimen.padding_list_divider));


        // makeAddDialog finds the panel with findViewById on this layout, so the panel must
        // already be in this layout's view tree at this point.
        makeAddDialog();
    }

    /**
     * Both panel buttons route to this class's onClick, which tells them apart by id: the left one
     * confirms and the right one cancels.
     */
    private void makeAddDialog() {
        mDialogAddRole = findViewById(R.id.ll_input_dialog);
        mBtnOk = mDialogAddRole.findViewById(R.id.tv_input_left);
        mBtnOk.setOnClickListener(this);
        mBtnCancel = mDialogAddRole.findViewById(R.id.tv_input_right);
        mBtnCancel.setOnClickListener(this);
        mEtAdd = (EditText) mDialogAddRole.findViewById(R.id.tv_input_dialog);
    }

    @Override
    public void updateView(ReadableMap data) {
        super.updateView(data);

        // The groups are refreshed only when addRoleDesc holds exactly two entries; otherwise the
        // lists from the previous update stay, but a new adapter is still set below.
        if (null != data && data.hasKey("addRoleDesc")) {
            ReadableArray array = data.getArray("addRoleDesc");
            if (null != array && array.size() == 2) {
                // 当前选中角色
                ReadableMap map0 = array.getMap(0);
                if (null != map0) {
                    mTvTitle0.setText(map0.getString("groupName"));
                    ReadableArray subArray = map0.getArray("subItems");
                    // The clear sits inside the null check on the group map, so a null first group
                    // leaves the old selected items in place.
                    mSelectList.clear();
                    if (subArray != null) {
                        for (int i = 0; i < subArray.size(); i++) {
                            mSelectList.add(subArray.getMap(i));
                        }
                    }
                }

                // 其他人物类型
                ReadableMap map1 = array.getMap(1);
                if (null != map1) {
                    mGroupTitle1 = map1.getString("groupName");
                    ReadableArray subArray = map1.getArray("subItems");
                    mMoreList.clear();
                    if (subArray != null) {
                        for (int i = 0; i < subArray.size(); i++) {
                            mMoreList.add(subArray.getMap(i));
                        }
                    }
                }
            }
        }

        // A new adapter on every update makes the ListView ask getCount again and rebuild its rows
        // from the current lists.
        mLvItems.setAdapter(new PropsAdapter());
    }

    private class PropsAdapter extends BaseAdapter {
        private int mSelectRowNum = 0;
        private int mMoreRowNum = 0;

        @Override
        public int getCount() {
            // Ceiling division: with 5 selected items and 3 columns, (5 + 3 - 1) / 3 = 2 rows; an
            // empty list gives 0 rows, which puts the title row at position 0.
            mSelectRowNum = (mSelectList.size() + mColumnNum - 1) / mColumnNum;
            mMoreRowNum = (mMoreList.size() + mColumnNum - 1) / mColumnNum;

            // The extra 1 is the title row; getView reads the stored counts, so it depends on
            // getCount having run for the current lists.
            return mSelectRowNum + mMoreRowNum + 1;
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
            // The title row sits at the index equal to the selected row count, for example
            // position 2 when there are 2 selected rows.
            if (position == mSelectRowNum) {
                final TextView title;
                // A RelativeLayout convert view is treated as an earlier title row, and its
                // TextView is read back from the tag.
                if (convertView != null && convertView instanceof RelativeLayout) {
                    title = (TextView) convertView.getTag();
                } else if (mOtherItems.size() > 0) {
                    convertView = mOtherItems.remove(0);
                    title = (TextView) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.layout_title_props, null);
                    title = (TextView) convertView.findViewById(R.id.tv_title_props);
                    convertView.setTag(title);
                }
                title.setText(mGroupTitle1);

            } else {
                ArrayList<ReadableMap> list = mSelectList;
                int tempPosition = position;
                // Rows after the title read from the other list: with 2 selected rows, position 4
                // gives tempPosition 1, so its cells show items 3, 4 and 5.
                if (position > mSelectRowNum) {
                    list = mMoreList;
                    tempPosition = position - mSelectRowNum - 1;
                }
                ArrayList<TextView> gridList;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.layout_grid_row, null);
                    gridList = new ArrayList<>();
                    TextView tv0 = (TextView) convertView.findViewById(R.id.tv_row_0);
                    gridList.add(tv0);
                    TextView tv1 = (TextView) convertView.findViewById(R.id.tv_row_1);
                    gridList.add(tv1);
                    TextView tv2 = (TextView) convertView.findViewById(R.id.tv_row_2);
                    gridList.add(tv2);
                    convertView.setTag(gridList);
                } else if (convertView instanceof RelativeLayout) {
                    mOtherItems.add(convertView);
                    convertView = mInflater.inflate(R.layout.layout_grid_row, null);
                    gridList = new ArrayList<>();
                    TextView tv0 = (TextView) convertView.findViewById(R.id.tv_row_0);
                    gridList.add(tv0);
                    TextView tv1 = (TextView) convertView.findViewById(R.id.tv_row_1);
                    gridList.add(tv1);
                    TextView tv2 = (TextView) convertView.findViewById(R.id.tv_row_2);
                    gridList.add(tv2);
                    convertView.setTag(gridList);
                } else {
                    gridList = (ArrayList<TextView>) convertView.getTag();
                }
                for (int i = 0; i < gridList.size(); i++) {
                    TextView grid = gridList.get(i);
                    // Cells past the end of the list are hidden; with a group of 4 items, the last
                    // row shows one cell and hides two.
                    if (tempPosition * 3 + i < list.size()) {
                        ReadableMap map = list.get(tempPosition * 3 + i);
                        // The item map becomes the cell's tag, which onClick uses to tell a grid
                        // cell from a dialog button.
                        grid.setTag(map);
                        grid.setText(map.getString("title"));
                        grid.setVisibility(VISIBLE);
                        // Only an explicit isCanClick of 0 turns clicking off; a missing key
                        // counts as clickable.
                        if (map.hasKey("isCanClick") && map.getInt("isCanClick") == 0) {
                            grid.setClickable(false);
                        } else {
                            grid.setClickable(true);
                            grid.setOnClickListener(RolePropsLayout.this);
                        }
                        // Rows of the selected group get the pink filled style and white text;
                        // rows of the other group get the plain item style.
                        if (position < mSelectRowNum) {
                            grid.setBackgroundResource(R.drawable.pink_rect_radius_solid_shape);
                            grid.setTextColor(getResources().getColor(R.color.color_bg_white));
                        } else {
                            grid.setBackgroundResource(R.drawable.pic_item_n);
                            grid.setTextColor(getResources().getColor(R.color.color_grid_item));
                        }
                        // Only the first cell of a row has an add icon; a type 1 item shows that
                        // icon in place of its text.
                        if (i == 0) {
                            // 判断是否是自定义项
                            View add = convertView.findViewById(R.id.iv_row_0);
                            if (map.hasKey("type") && map.getInt("type") == 1) {
                                add.setVisibility(VISIBLE);
                                grid.setText("");
                            } else {
                                add.setVisibility(INVISIBLE);
                            }
                        }
                    }else {
                        grid.setVisibility(INVISIBLE);
                    }
                }
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Grid cells carry their item map as a tag and the dialog buttons carry none, so the tag
        // decides which kind of click this is.
        if (v.getTag() != null) {
            // Grid taps are ignored while the add panel is showing.
            if (mDialogAddRole.getVisibility() != VISIBLE) {
                ReadableMap map = (ReadableMap) v.getTag();
                if (map.hasKey("type") && map.getInt("type") == 1) {
                    mDialogAddRole.setVisibility(VISIBLE);
                } else {
                    // The whole item map is copied into the event payload.
                    WritableNativeMap params = new WritableNativeMap();
                    params.merge(map);
                    sendNativeEvent(params, null);
                }
            }
        } else {
            switch (v.getId()) {
                case R.id.tv_input_right:
                    mDialogAddRole.setVisibility(INVISIBLE);
                    break;
                case R.id.tv_input_left:
                    // With empty input, the panel stays open and nothing is sent.
                    if (mEtAdd.getText().length() > 0) {
                        WritableNativeMap params = new WritableNativeMap();
                        params.putString("itemID","add");
                        String result = mEtAdd.getText().toString();
                        // The name is cut to four UTF-16 chars, so "abcdef" is sent as "abcd".
                        if (result.length() > 4) {
                            result = result.substring(0,4);
                        }
                        params.putString("title", result);
                        sendNativeEvent(params, null);
                        mDialogAddRole.setVisibility(INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
