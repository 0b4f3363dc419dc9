/*
 * Searches stories by a typed condition and lists the results in a pull-to-refresh recycler view.
 * A tap on the search button, or a pull-to-refresh, posts the uid and the query to the SearchStory
 * endpoint. Gson parses the reply into HotBean, whose story list replaces the contents of the list
 * shared with the adapter. Both outcomes reset the refresh indicator and the progress bar.
 */
package com.velrorix.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velrorix.JsonBean.HotBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.ui.adapter.album.WorldResultDataAdapter;
import com.velrorix.ui.customview.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SearchStoryActivity extends Activity {

    @ViewInject(R.id.et_search)
    private EditText editTextSearch;
    @ViewInject(R.id.tv_search)
    private TextView searchFamilyBtn;
    @ViewInject(R.id.iv_back)
    private ImageView back;

    /**
     * The adapter is given this same list object, so results must be cleared and refilled in place
     * rather than replaced with a new list.
     */
    private List<HotBean.StorysEntity> hotBeans = new ArrayList<>();
    private WorldResultDataAdapter adapter;

    private ProgressBar progressBar;
    @ViewInject(R.id.lv_search)
    private MyRecyclerView recyclerView;
    /**
     * The last submitted query, which pull-to-refresh reuses. It stays null until the search
     * button is pressed with non-empty text.
     */
    private String searchContent;

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_story);
        ViewUtils.inject(this);
        initRes();
        initCurView();
    }

    /*---------Recycler View---------*/
    private void initRes() {
        // The layout manager and empty view are set up before the adapter is attached.
        initRecyclerView();
        adapter = new WorldResultDataAdapter(this, hotBeans);
        adapter.setCustomHeaderView(null);
        recyclerView.setAdapter(adapter);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setEmptyView(R.layout.progress_layout);
        // The progress_layout empty view is registered but hidden right away; loading is shown by
        // progressBar instead.
        recyclerView.hideEmptyView();
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh repeats the last submitted query, which is null if no search has been
                // made yet.
                searchFamilyReq(searchContent);
            }
        });
    }

    private void initCurView() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchFamilyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Surrounding whitespace is trimmed, so input made only of spaces counts as empty
                // and shows the prompt.
                searchContent = editTextSearch.getText().toString().trim();
                if (TextUtils.isEmpty(searchContent)) {
                    Toast.makeText(SearchStoryActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    searchFamilyReq(searchContent);
                }
            }
        });
    }

    //查询故事下拉变化
    private void searchFamilyReq(String searchCont) {
        // Concatenating with "" turns the login id into the string form the body parameter needs.
        String uid = "" + IMLoginManager.instance().getLoginId();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("cond", searchCont);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/SearchStory", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Only JsonSyntaxException is caught; on such an error the list keeps its
                        // previous results.
                        try {
                            Gson gson = new Gson();
                            HotBean hotBean = gson.fromJson(responseInfo.result, HotBean.class);
                            List<HotBean.StorysEntity> list = hotBean.getStorys();
                            // The old results are cleared before the new list is added, so each
                            // response fully replaces what is shown.
                            hotBeans.clear();
                            hotBeans.addAll(list);
                            adapter.notifyDataSetChanged();
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        // This runs after the try block, so the spinner and the refresh state are
                        // reset even when parsing fails.
                        recyclerView.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure the previous results stay visible.
                        recyclerView.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(SearchStoryActivity.this, "查询失败！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
