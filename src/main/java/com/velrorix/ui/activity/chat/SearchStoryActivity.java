/*
 * Searches dramas by name or id. The search button trims the input, shows the progress bar, posts
 * uid, cond and token to the search endpoint, and hides the keyboard. The JSON reply is parsed
 * into SearchBean, and its story list replaces the contents of hotBeans, the list the adapter was
 * built on. Then either the list or a no-result image is shown. Pull-to-refresh repeats the
 * request with the last submitted query.
 */
package com.velrorix.ui.activity.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.HotBean;
import com.velrorix.JsonBean.SearchBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseNewActivity;
import com.velrorix.ui.adapter.album.WorldResultDataAdapter;
import com.velrorix.ui.customview.MyRecyclerView;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;

import java.util.ArrayList;
import java.util.List;

public class SearchStoryActivity extends TTBaseNewActivity
{

    private Logger logger = Logger.getLogger(SearchStoryActivity.class);

    @InjectView(R.id.tv_search)
    TextView searchFamilyBtn;
    @InjectView(R.id.et_search)
    EditText editTextSearch;
    @InjectView(R.id.iv_back)
    ImageView back;
    @InjectView(R.id.lv_search)
    MyRecyclerView recyclerView;

    private WorldResultDataAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so responses change it in place with clear
     * and addAll rather than replacing it.
     */
    private List<HotBean.StorysEntity> hotBeans = new ArrayList<>();
    /**
     * Last submitted query, kept so pull-to-refresh can repeat it; it is null until the first
     * search.
     */
    private String searchContent;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!super.isNeedRestart()) {
            // Must come before setContentView, because Android rejects window features requested
            // after content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_search_story);
            // Binds against the activity's own window, so it has to follow setContentView.
            ButterKnife.inject(this);
            this.initRes();
            this.initCurView();
        }
    }

    private void initRes()
    {
        editTextSearch.setHint("请输入剧的名称或ID号");
        editTextSearch.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The search button gets one colour while the field holds text and another when it
                // is empty.
                if (s.length() > 0)
                {
                    searchFamilyBtn.setTextColor(Color.parseColor("#FFFF5C9E"));
                }else{
                    searchFamilyBtn.setTextColor(Color.parseColor("#ff888787"));
                }
            }
        });

        // The layout manager and refresh listener are set up before the adapter is attached.
        initRecyclerView();

        adapter = new WorldResultDataAdapter(this, hotBeans, true);
        adapter.setCustomHeaderView(null);
        recyclerView.setAdapter(adapter);
        // Results come back in a single response, so paging is turned off.
        recyclerView.disableLoadmore();
    }

    private void initRecyclerView()
    {
        LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.setHasFixedSize(true); // 如果确定不会变，可以设置，提高性能
        // The progress layout is registered as the empty view but hidden at once. The list stays
        // invisible until a response with results arrives.
        recyclerView.setEmptyView(R.layout.progress_layout);
        recyclerView.hideEmptyView();
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Before any search, searchContent is null and is passed on as it is.
                searchFamilyReq(searchContent);
            }
        });
    }

    private void initCurView()
    {
        // Not injected like the other views; it is looked up by id after the layout has been set.
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        searchFamilyBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchContent = editTextSearch.getText().toString().trim();
                // The check runs after trimming, so a query made only of spaces gets the toast and
                // sends no request.
                if (TextUtils.isEmpty(searchContent))
                {
                    Toast.makeText(SearchStoryActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                } else
                {
                    progressBar.setVisibility(View.VISIBLE);
                    // Hides the no-result image left over from an earlier empty search.
                    findViewById(R.id.iv_shearch_none).setVisibility(View.INVISIBLE);
                    searchFamilyReq(searchContent);
                    closeInput();
                }
            }
        });
    }

    private void searchFamilyReq(String searchContent)
    {
        String uid = LoginManager.getInstance().getLoginUid(this);
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", uid);
        params.addParams("cond", searchContent);
        // The token parameter is always the fixed string 1.
        params.addParams("token", "1");
        OkHttpClientManager.postAsy("http://app.example/api/v2/drama/search", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            SearchBean hotBean = new Gson().fromJson(response, SearchBean.class);
                            List<HotBean.StorysEntity> list = hotBean.getStorys();
                            hotBeans.clear();
                            hotBeans.addAll(list);
                            adapter.notifyDataSetChanged();
                            // After onDestroy, ButterKnife.reset has nulled recyclerView, so a
                            // reply that arrives late skips all view updates.
                            if (recyclerView != null)
                            {
                                // Zero stories hides the list and shows the no-result image. Any
                                // other count only shows the list, because the image was already
                                // hidden when the search was submitted.
                                if (hotBeans.size() == 0)
                                {
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    findViewById(R.id.iv_shearch_none).setVisibility(View.VISIBLE);
                                } else
                                {
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                                // Stops the pull-to-refresh spinner, since this same callback also
                                // serves refresh requests.
                                recyclerView.setRefreshing(false);
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (JsonSyntaxException e)
                        {
                            // A reply that is not valid JSON is only logged, and the shown list
                            // keeps its previous contents.
                            logger.e(e.toString());
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e)
                    {
                        // Any exception from stopping the spinner, such as recyclerView being null
                        // after reset, is swallowed so the progress bar is still hidden and the
                        // toast still shows.
                        try
                        {
                            recyclerView.setRefreshing(false);
                        } catch (Exception e1)
                        {

                        }
                        progressBar.setVisibility(View.GONE);
                        T.show(getApplicationContext(), "查询失败！", Toast.LENGTH_LONG);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Nulls the injected views; the null check in onResponse relies on this.
        ButterKnife.reset(this);
        super.onDestroy();
    }
}
