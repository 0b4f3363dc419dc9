/*
 * Lets the user pick at most three interest categories from a list fetched from the server, then
 * returns them as one string joined with 、. The full category list is shown three per row through
 * PropsAdapter. mOldList holds the starting selection parsed from mInteresting and mSelectList
 * holds the live one. Tapping a cell toggles it, and isChanged compares the two lists to turn the
 * completion button on or off. Completing sends the joined string with code 11 and closes the
 * screen.
 */
package com.velrorix.cartoon.fragments;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.utils.T;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兴趣
 */
public class InfoInterestFragment extends InfoBaseFragment implements View.OnClickListener{
    protected ListView mListView;
    /**
     * Joined interest string, either set by setData before the view is built or taken from the
     * user model in initViews.
     */
    protected String mInteresting;
    protected ArrayList<String> mPropsList = new ArrayList<>();                 //全部兴趣类别
    protected ArrayList<String> mSelectList = new ArrayList<>();                //已选择的兴趣
    /**
     * Baseline selection parsed in initViews; isChanged compares against it.
     */
    private ArrayList<String> mOldList = new ArrayList<>();
    private PropsAdapter mAdapter = new PropsAdapter();

    public void setData(String favors){
        mInteresting = favors;
    }

    private void getItems(){
        String url = "http://star.app.example/api/v2/drama/category";
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Checks the activity first because the callback can arrive after the fragment is
                // detached.
                if (getActivity() != null) {
                    T.show(getActivity(), "服务器忙,请稍后再试", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    if (object.has("list")) {
                        JSONArray data = object.getJSONArray("list");
                        if (data != null) {
                            // Clears before filling so a repeated load does not duplicate
                            // categories; any JSON error is caught and no refresh happens.
                            mPropsList.clear();
                            for (int i = 0; i < data.length(); i++) {
                                mPropsList.add(data.getJSONObject(i).getString("name"));
                            }
                            refreshList();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches categories only while the list is empty, so returning to the screen does not
        // reload them.
        if (mPropsList.size() ==0){
            getItems();
        }
        setCompleted(isChanged());
    }

    @Override
    protected void completeClick() {
        if (mSelectList.size() > 0) {
            // Joins with a trailing separator and then trims one character. Example: [A, B]
            // becomes "A、B、" and then "A、B", which works because 、 is a single char.
            mInteresting = "";
            for (int i = 0; i < mSelectList.size(); i++) {
                mInteresting += mSelectList.get(i) + "、";
            }
            sendString(11, mInteresting.substring(0, mInteresting.length() - 1));
            finish();
        } else {
            Toast.makeText(getActivity(), "请至少选择1项", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initViews() {
        mTopBar.setBackgroundColor(Color.parseColor("#FF222222"));
        mTvTitle.setTextColor(Color.parseColor("#ff888787"));
        setTitle("取消","兴趣","完成");
        View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_info_props, mContainer);
        // Falls back to the profile's interests only when setData supplied nothing.
        if (mUserInfo != null && TextUtils.isEmpty(mInteresting)){
            mInteresting = mUserInfo.interesting;
        }
        if (!TextUtils.isEmpty(mInteresting)){
            String data[] = mInteresting.split("、");
            mOldList.clear();
            for (int i = 0;i < data.length;i++){
                mOldList.add(data[i]);
            }
        }
        // Seeds the live selection only when it is empty, so toggles made before a view rebuild
        // are kept.
        if (mSelectList.size() == 0){
            mSelectList.addAll(mOldList);
        }
        mListView = (ListView) infoView.findViewById(R.id.lv_info_favor);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_title_props,null);
        TextView tv = (TextView)header.findViewById(R.id.tv_title_props);
        tv.setText("最多选择3项");
        // The header row sits at list position 0 while the adapter's rows start after it.
        mListView.addHeaderView(header);

        TextView textView=new TextView(getActivity());
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,1));
        mListView.addFooterView(textView);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case (R.id.tv_row_0) :
            case (R.id.tv_row_1) :
            case (R.id.tv_row_2) :
                // Uses the cell's visible text as the key, so a recycled row cell always refers to
                // the label it currently shows.
                if (v instanceof TextView) {
                    String label = ((TextView) v).getText().toString();
                    if (mSelectList.contains(label)) {
                        mSelectList.remove(label);
                        refreshList();
                    } else {
                        // Enforces the three-item cap that the header text announces; removing a
                        // selected item is always allowed.
                        if (mSelectList.size() < 3) {
                            mSelectList.add(label);
                            refreshList();
                        } else {
                            Toast.makeText(getActivity(), "已经选择3项", Toast.LENGTH_SHORT).show();
                        }
                    }
                    setCompleted(isChanged());
                }
                break;
        }

    }

    private class PropsAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // Rounds up to whole rows of three. Example: 7 categories give (7+2)/3 = 3 rows, and
            // the last row has one visible cell.
            return mPropsList != null ? (mPropsList.size() + 2) / 3 : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ArrayList<TextView> viewContainers;
            // Listeners and the three cell views are attached once when a row is inflated and
            // stored in the tag for reuse.
            if (view == null){
                view = getActivity().getLayoutInflater().inflate(R.layout.layout_grid_row, null);
                viewContainers = new ArrayList<>();
                TextView tv0 = (TextView) view.findViewById(R.id.tv_row_0);
                viewContainers.add(tv0);
                tv0.setOnClickListener(InfoInterestFragment.this);

                TextView tv1 = (TextView) view.findViewById(R.id.tv_row_1);
                viewContainers.add(tv1);
                tv1.setOnClickListener(InfoInterestFragment.this);

                TextView tv2 = (TextView) view.findViewById(R.id.tv_row_2);
                viewContainers.add(tv2);
                tv2.setOnClickListener(InfoInterestFragment.this);
                view.setTag(viewContainers);
            }else{
                viewContainers = (ArrayList<TextView>) view.getTag();
            }

            for (int j = 0;j < 3; j++){
                TextView tv = viewContainers.get(j);
                // Cell j of row i shows category i*3+j. Cells past the end are INVISIBLE rather
                // than GONE, so they keep their space in the row.
                if ( i * 3 + j < mPropsList.size()){
                    tv.setVisibility(View.VISIBLE);
                    String label = mPropsList.get(i * 3 + j);
                    viewContainers.get(j).setText(label);
                    if (mSelectList.contains(label)){
                        tv.setBackgroundResource(R.drawable.pink_rect_radius_solid_shape);
                        tv.setTextColor(getResources().getColor(R.color.color_bg_white));
                    }else{
                        tv.setBackgroundResource(R.drawable.pic_item_n);
                        tv.setTextColor(getResources().getColor(R.color.color_grid_item));
                    }
                }else{
                    viewContainers.get(j).setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }
    }

    protected void refreshList(){
        mAdapter.notifyDataSetChanged();
    }

    /**
     * An empty selection counts as unchanged, so clearing every item never enables completion.
     * Otherwise order is ignored. Example: old [A, B] and selected [B, A] gives false, while [A,
     * C] gives true.
     */
    protected boolean isChanged(){
        boolean changed = false;
        if (mSelectList.size() > 0){
            if (mSelectList.size() != mOldList.size()){
                changed = true;
            }else {
                for (String oldItem : mSelectList){
                    if (!mOldList.contains(oldItem)){
                        changed = true;
                        break;
                    }
                }
                for (String oldItem : mOldList){
                    if (!mSelectList.contains(oldItem)){
                        changed = true;
                        break;
                    }
                }
            }
        }
        return changed;
    }
}
