/*
 * Shows the logged-in user's stories in a list and opens a story's detail screen when a row is
 * tapped. onCreate reads the login uid, sets up the views in initRes and then posts the uid to a
 * story endpoint. The response is parsed with Gson, stored in courseGroupList and shown through a
 * newly created MyAdapter. The progress bar is hidden on both success and error. courseGroupList
 * is the state shared by the adapter and the click listener.
 */
package com.velrorix.ui.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.HisplayResult;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.CircularImage;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.T;

import java.util.ArrayList;
import java.util.List;

public class Hisplay extends TTBaseActivity {

    private ListView listView;
    private MyAdapter adapter;
    private List<HisplayResult.StorysEntity> courseGroupList = new ArrayList<HisplayResult.StorysEntity>(); //缓存结果
    private ProgressBar progressBar;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.isNeedRestart()) {
            View.inflate(this, R.layout.activity_hisplay, topContentView);
            // uid must be set before ReqHisplay, which sends it as the only request parameter.
            uid = LoginManager.getInstance().getLoginUid(this);
            // initRes has to run before the request, so that listView and progressBar exist when a
            // callback uses them.
            initRes();
            ReqHisplay();
        }
    }

    private void ReqHisplay() {

        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", uid);
        OkHttpClientManager.postAsy("http://api.rp-app.example:10001/GetMyStory", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onResponse(String response) {
                        onRecentHisplayDataReady(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // On failure the exception text is shown through T.show and the progress
                        // bar is hidden. No adapter has been attached, so the list stays blank.
                        T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void onRecentHisplayDataReady(String response) {
        Gson gson = new Gson();
        HisplayResult hisplayResult = gson.fromJson(response, HisplayResult.class);
        courseGroupList.clear();
        // A null parse result or a null stories list becomes an empty list, so getCount returns 0
        // instead of failing. Otherwise the parsed list object itself is kept.
        courseGroupList = (hisplayResult == null || hisplayResult.getStorys() == null)
                ? new ArrayList<HisplayResult.StorysEntity>() : hisplayResult.getStorys();
        // A new adapter is attached for each response, and it reads courseGroupList directly
        // rather than a copy.
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);

    }

    private void initRes() {
        setLeftButton(R.drawable.back_default_btn);

        setTitle("剧");
        listView = (ListView) findViewById(R.id.buddy_listview);
        progressBar = (ProgressBar) findViewById(R.id.pb_hisplay);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A row whose story has no id is not opened.
                if (courseGroupList != null && !TextUtils.isEmpty(courseGroupList.get(position).getId())) {
                    IMUIHelper.openStoryDetail(Hisplay.this, courseGroupList.get(position).getId());
                }

            }
        });
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count follows courseGroupList, which is never null because it starts as an empty
            // list and onRecentHisplayDataReady replaces a null result with an empty list.
            return courseGroupList.size();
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
            ViewHolder viewHolder = null;

            // Rows are inflated once and reused through convertView, with the ViewHolder kept as
            // the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(Hisplay.this).inflate(
                        R.layout.buddy_listview_group_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // createtime is parsed as an integer and formatted by DateUtil.getSessionTime. The
            // portrait URL gets the fixed "!58X58" suffix appended and uses the DrawableCache
            // drawable as its placeholder.
            viewHolder.tv_time.setText(DateUtil.getSessionTime(Integer.valueOf(courseGroupList.get(position).getCreatetime())));
            viewHolder.tv_name.setText(courseGroupList.get(position).getTitle());
            ImageLoaderUtil.getImageLoaderInstance().displayImage(courseGroupList.get(position).getPortrait() + "!58X58", viewHolder.iv_cover, ImageLoaderUtil
                    .getOptions(DrawableCache.getInstance(Hisplay.this).getDrawable(3)));

            return convertView;
        }


        class ViewHolder {
            CircularImage iv_cover;
            TextView tv_name;
            TextView tv_time;

            ViewHolder(View view) {
                iv_cover = (CircularImage) view.findViewById(R.id.buddy_listview_image);
                tv_name = (TextView) view.findViewById(R.id.buddy_listview_group_name);
                tv_time = (TextView) view.findViewById(R.id.buddy_listitem_time);
            }
        }
    }
}
