/*
 * Lets the user pick a type from a list fetched through mHelper for the gender given by setGender,
 * and confirm it in a dialog. initViews registers mHandler with mHelper and requests the list.
 * Replies come back as messages that refill mList, repeat the request, or, after a set, copy pic
 * and avatar into mUserInfo and leave the screen. TypeAdapter lays the types out two per row and
 * tags each cell with its type id; cell clicks come back to onClick, which keeps the chosen id in
 * mSelectItem and the checked cell in mLastView. The request uses whatever gender setGender stored
 * before initViews ran, and onDestroyView unregisters the handler.
 */
package com.velrorix.cartoon.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velrorix.R;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.ui.widget.CheckableView;
import com.velrorix.utils.UMUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoTypeFragment extends InfoBaseFragment implements View.OnClickListener {

    private View mBack;
    private ListView mListType;
    private View mCreate;

    private ArrayList<UserInfoModel.ShowType> mList = new ArrayList<>();
    private TypeAdapter mAdapter;
    /**
     * Stays 0 unless setGender is called; it is sent with both the list request and the final set
     * request.
     */
    private int mTypeGender = 0;
    /**
     * The single checked cell, kept so the next click can uncheck it; getView also reassigns it
     * whenever it binds a cell whose id equals mSelectItem.
     */
    private CheckableView mLastView;
    /**
     * Id of the chosen type; 0 or less means nothing is chosen yet, and initViews resets it to 0.
     */
    private int mSelectItem = 0;

    /**
     * Receives mHelper's replies only between addOb in initViews and removeOb in onDestroyView.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A list payload replaces mList, and the adapter is notified.
                case 1011:
                    // Any ArrayList payload clears mList, even an empty one, so an empty reply
                    // leaves zero rows.
                    if (msg.obj != null && msg.obj instanceof ArrayList) {
                        mList.clear();
                        List<UserInfoModel.ShowType> l = (List<UserInfoModel.ShowType>) msg.obj;
                        if (l.size() > 0) {
                            mList.addAll(l);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1012:
                    // Repeats the list request with the gender currently stored.
                    mHelper.reqTypeInfo(mTypeGender);
                    break;
                case 1013:
                    // Only a result with arg1 equal to 1002 and a payload is acted on; any other
                    // result is ignored.
                    if (msg.arg1 == 1002 && msg.obj != null) {
                        UserInfoModel.InfoType info = (UserInfoModel.InfoType) msg.obj;
                        // The picture fields are copied only when the returned info reports
                        // isCosState.
                        if (info.isCosState()) {
                            mUserInfo.pic = info.pic;
                            mUserInfo.avatar = info.avatar;
                        }
                        // 1 = pop inclusive of the "look" entry
                        if (!getFragmentManager().popBackStackImmediate("look", 1)) {
                            // Reached only when no "look" entry was on the back stack; the
                            // activity then finishes with RESULT_OK.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                default:
                    break;
            }
        }
    };

    public void setGender(int gender) {
        mTypeGender = gender;
    }
    @Override
    protected void backClick() {
        // 1 = pop inclusive of the "look" entry
        if (!getFragmentManager().popBackStackImmediate("look", 1)) {
            // Unlike the handler path, this finishes without setting a result.
            getActivity().finish();
        }
    }

    @Override
    protected void initViews() {
        setTitle("取消","","");
        // Passing mContainer as root attaches the layout and returns the container, so the lookups
        // below search the whole container.
        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_show_type, mContainer);
        mSelectItem = 0;
        mBack = infoView.findViewById(R.id.tv_show_back);
        mBack.setOnClickListener(this);
        mCreate = infoView.findViewById(R.id.tv_show_create);
        mCreate.setOnClickListener(this);
        mListType = (ListView) infoView.findViewById(R.id.lv_list_type);
        mAdapter = new TypeAdapter();
        mListType.setAdapter(mAdapter);
        // Registration precedes the request, so the reply can reach mHandler.
        mHelper.addOb(mHandler);
        mHelper.reqTypeInfo(mTypeGender);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pink when the gender differs from the user's sex, or when a positive id other than the
        // current type is chosen. Example: sex 1, type 3, gender 1, selection 0 gives
        // bg_btn_cancel; selection 5 gives pink.
        mCreate.setBackgroundResource((!(mTypeGender == mUserInfo.sex && (mUserInfo.type == mSelectItem || mSelectItem <= 0)))?R.drawable.pink_rect_radius_solid_shape:R.drawable.bg_btn_cancel);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cv_types_left:
            case R.id.cv_types_right:
                if(v instanceof  CheckableView) {
                    // The tag is the type id that getView stored on the cell.
                    mSelectItem = (int) v.getTag();
                    if(mLastView != null) {
                        mLastView.setChecked(false);
                    }
                    mLastView = (CheckableView) v;
                    mLastView.setChecked(true);
                    // Same test as onResume, minus the no-selection case, since a cell click
                    // always sets an id.
                    mCreate.setBackgroundResource((!(mTypeGender == mUserInfo.sex && mUserInfo.type == mSelectItem))?R.drawable.pink_rect_radius_solid_shape:R.drawable.bg_btn_cancel);
                }
                break;
            case R.id.tv_show_back:
                // Pops only when there is an entry, so an empty back stack leaves the screen as it
                // is.
                if(getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }
                break;
            case R.id.tv_show_create:
                // Choosing the current gender and type, or no type, does nothing.
                if((mTypeGender == mUserInfo.sex && mUserInfo.type == mSelectItem) || mSelectItem <= 0) {
                    return;
                }
                String tip = "成功更换角色将消耗50%经验值（但不降低到LV1以下）。可能会导致您级别下降。确认更换？";
                String title = "确认选择";
                // A type of 0 means none was chosen before, so the first-choice text names the
                // matching item; if no id matches, the default text stays.
                if(mUserInfo.type == 0) {
                    for (UserInfoModel.ShowType item : mList) {
                        if(item.id == mSelectItem) {
                            tip = "初次选择角色类型不消耗经验值，以后更换角色类型，将消耗50%的经验值，确认选择“"+item.name+"”类型？";
                        }
                    }
                    title = "确认更改";
                }
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(tip)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UMUtils.markClickEvent(getActivity(), "8_type_GenerateSucceed");
                                // Reads mTypeGender and mSelectItem when the button is pressed,
                                // not when the dialog opened.
                                mHelper.setCartoonType(mTypeGender, mSelectItem);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create();
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops mHelper from delivering to a handler whose views are gone.
        mHelper.removeOb(mHandler);
    }

    private class TypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // two types per row; an odd last type gets its own row
            return (mList.size() + 1) / 2;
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
            Holder holder = null;
            // Rows are recycled, so the holder keeps the two cells and avoids repeated lookups.
            if (convertView == null) {
                holder = new Holder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.layout_type_row, null);
                holder.leftV = (CheckableView) convertView.findViewById(R.id.cv_types_left);
                holder.rightV = (CheckableView) convertView.findViewById(R.id.cv_types_right);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            UserInfoModel.ShowType data;
            // The left cell shows index position*2; row 2 shows index 4.
            data = mList.get(position * 2);
            holder.leftV.refresh(data.name, 0);
            holder.leftV.setOnClickListener(InfoTypeFragment.this);
            // Recycled cells keep their old checked state, so each bind sets it explicitly.
            if(data.id == mSelectItem) {
                mLastView = holder.leftV;
                mLastView.setChecked(true);
            } else {
                holder.leftV.setChecked(false);
            }
            // onClick reads this tag back as the selected id.
            holder.leftV.setTag(data.id);
            if(!TextUtils.isEmpty(data.avatar)) {
                mImageLoader.displayImage(data.avatar, holder.leftV.getSrcView(), mImageOptions);
            }
            // The right cell shows index position*2+1. With 5 types, row 2 would need index 5,
            // which is out of range, so the cell is hidden.
            if (position * 2 + 1 < mList.size()) {
                data = mList.get(position * 2 + 1);
                holder.rightV.setVisibility(View.VISIBLE);
                holder.rightV.refresh(data.name, 0);
                holder.rightV.setOnClickListener(InfoTypeFragment.this);
                if(data.id == mSelectItem) {
                    mLastView = holder.rightV;
                    mLastView.setChecked(true);
                } else {
                    holder.rightV.setChecked(false);
                }
                holder.rightV.setTag(data.id);
                if(!TextUtils.isEmpty(data.avatar)) {
                    mImageLoader.displayImage(data.avatar, holder.rightV.getSrcView(), mImageOptions);
                }
            } else {
                // INVISIBLE rather than GONE keeps the left cell at its width.
                holder.rightV.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class Holder {
            CheckableView leftV;
            CheckableView rightV;
        }

    }
}
