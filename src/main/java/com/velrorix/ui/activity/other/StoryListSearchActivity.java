/*
 * Shows a list of stories fetched from a server, in one of three modes chosen by the caller
 * through startActivity. startActivity stores the mode in a static field and passes category, cond
 * and name as Intent extras; onCreate binds the views, sets up the list and then calls
 * refreshData. refreshData sends one POST request for the current mode, and each callback replaces
 * the shared hotBeans list and refreshes the adapter, or shows a retry message in the empty view.
 * The retry tap, the swipe-down gesture and the first load all go through refreshData.
 */
package com.velrorix.ui.activity.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.im.basemng.LoginManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.JsonBean.HotBean;
import com.velrorix.R;
import com.velrorix.ui.adapter.album.WorldResultDataAdapter;
import com.velrorix.ui.customview.MyRecyclerView;
import com.velrorix.ui.customview.ProgressView;
import com.velrorix.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request callback both stops the refresh spinner and updates the empty view, so every path
 * through a response leaves the list out of its refreshing state.
 */
public class StoryListSearchActivity extends AppCompatActivity {

  @InjectView(R.id.left_btn)
  ImageView leftBtn;
  @InjectView(R.id.recycler_view)
  MyRecyclerView recyclerView;
  @InjectView(R.id.tv_name)
  TextView tvName;
  private WorldResultDataAdapter adapter;
  /**
   * category and cond are sent to the search request only when non-empty, and name is shown as the
   * title; all three come from the launching Intent and may be null.
   */
  private String category, cond, name;
  // set by startActivity before the activity is launched
  private static Type type = Type.SEARCH;

  /**
   * SEARCH, PLAY_STORY and ZI_XI each select one request method in refreshData.
   */
  public enum Type {SEARCH, PLAY_STORY, ZI_XI}
    /**
     * The adapter is built on this same list object, so responses clear and refill it in place
     * before calling notifyDataSetChanged.
     */
    private List<HotBean.StorysEntity> hotBeans = new ArrayList<>();

    /**
     * The empty view layout, cast to ProgressView, shows failure text and calls refreshData again
     * when that text is tapped.
     */
    private ProgressView emptyView;
    /**
     * Sent as the index of the play-story request; nothing in this class changes it from 0, so
     * each such request asks for the first 10 entries.
     */
    private int indexPlay = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_list);
        // Views must be injected before initView and initData touch them.
        ButterKnife.inject(this);
        initView();
        // initData runs after initView so the layout manager and empty view exist before the
        // adapter is set and the first request is sent.
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        category = intent.getStringExtra("category");
        cond = intent.getStringExtra("cond");
        name = intent.getStringExtra("name");
        tvName.setText(name);
        // The adapter is created here and not in initView, so it is ready before refreshData's
        // callbacks call notifyDataSetChanged.
        recyclerView.setAdapter(adapter = new WorldResultDataAdapter(this, hotBeans));
        refreshData();
    }

    private void initView() {
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initRecyclerView();
  }

  private void initRecyclerView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    recyclerView.setHasFixedSize(true);
    // The empty view is inflated and then hidden at once; it only appears when a response fails
    // and showFailureText is called.
    recyclerView.setEmptyView(R.layout.progress_layout);
    recyclerView.hideEmptyView();
    emptyView = (ProgressView) recyclerView.getEmptyView();
    // The spinner comes from the swipe layout instead, so the empty view's own progress bar stays
    // hidden.
    emptyView.setProgressBarVisibility(View.GONE);
    emptyView.setTextOnClickListener(new ProgressView.TextOnClickListener() {
      @Override
      public void textOnClick() {
        refreshData();
      }
    });
    recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshData();
      }
    });
    // Posted to the swipe layout so the spinner is turned on after the view has been laid out,
    // while the first request from initData is in flight.
    recyclerView.mSwipeRefreshLayout.post(new Runnable() {
      @Override
      public void run() {
        recyclerView.setRefreshing(true);
      }
    });
  }

  private void loadData() {
  }

  /**
   * No case is a fallthrough; each mode sends exactly one request, and the list is not cleared
   * until a successful reply arrives.
   */
  private void refreshData() {
    switch (type){
        case SEARCH:
            searchStory();
            break;
        case PLAY_STORY:
            requestPlayStory();
            break;
        case ZI_XI:
            requestZixi();
            break;
    }
  }

    /**
     * Requests the logged-in user's own stories; the reply must hold "result" and a "storys"
     * array, otherwise JSONException leads to the failure text.
     */
    private void requestZixi() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LoginManager.getInstance().getLoginUid(this));
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetSelfStory", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String content = responseInfo.result;
                recyclerView.setRefreshing(false);
                LogUtil.d("htp", "content : " +content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String result = jsonObject.getString("result");
                    // A result of "1" means success; any other value keeps the previous list and
                    // shows the tap-to-retry message.
                    if ("1".equals(result)) {
                        hotBeans.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("storys");
                        Gson gson = new Gson();
                        HotBean.StorysEntity bean;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is turned back into a JSON string so Gson can map
                            // it to a StorysEntity.
                            bean = gson.fromJson(jsonArray.getJSONObject(i).toString(), HotBean.StorysEntity.class);
                            hotBeans.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.hideEmptyView();
                    } else {
                        emptyView.showFailureText("未能得到数据，请点击重试", true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyView.showFailureText("未能得到数据，请点击重试", true);

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                recyclerView.setRefreshing(false);
                // On network failure the old list stays in place and the empty view offers a
                // retry.
                emptyView.showFailureText(getString(R.string.network_err), true);
            }
        });
    }

    /**
     * Same reply handling as requestZixi, but with paging parameters: index from indexPlay and a
     * count of 10, so with index 0 the request asks for the first 10 entries.
     */
    private void requestPlayStory() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", LoginManager.getInstance().getLoginUid(this));
        params.addBodyParameter("index", indexPlay + "");
        params.addBodyParameter("count", "10");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetPlayingStory", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String content = responseInfo.result;
                recyclerView.setRefreshing(false);
                LogUtil.d("htp", "content : " +content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String result = jsonObject.getString("result");
                    if ("1".equals(result)) {
                        // Clearing here means a refresh replaces the old page instead of appending
                        // to it.
                        hotBeans.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("storys");
                        Gson gson = new Gson();
                        HotBean.StorysEntity bean;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            bean = gson.fromJson(jsonArray.getJSONObject(i).toString(), HotBean.StorysEntity.class);
                            hotBeans.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.hideEmptyView();
                    } else {
                        emptyView.showFailureText("未能得到数据，请点击重试", true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    emptyView.showFailureText("未能得到数据，请点击重试", true);

                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                recyclerView.setRefreshing(false);
                emptyView.showFailureText(getString(R.string.network_err), true);
            }
        });
    }

    /**
     * Builds the search body from the uid plus only the non-empty filters; with category "a" and
     * cond null, only uid and category are sent.
     */
    private void searchStory() {
    RequestParams params = new RequestParams();
    params.addBodyParameter("uid", LoginManager.getInstance().getLoginUid(this));
    if (!TextUtils.isEmpty(category)) {
      params.addBodyParameter("category", category);
    }
    if (!TextUtils.isEmpty(cond)) {
      params.addBodyParameter("cond", cond);
    }
    HttpUtils httpUtils = new HttpUtils();
    httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/SearchStory", params, new RequestCallBack<String>() {

      @Override
      public void onSuccess(ResponseInfo<String> responseInfo) {
        String content = responseInfo.result;
        recyclerView.setRefreshing(false);
        LogUtil.d("htp", "content : " + content);
        try {
          // Unlike the other two modes, the whole reply is mapped with Gson into HotBean, so
          // syntax errors surface as JsonSyntaxException rather than JSONException.
          HotBean hotBeanResult = new Gson().fromJson(content, HotBean.class);
          if (hotBeanResult.getResult().equals("1")) {
            List<HotBean.StorysEntity> listData = hotBeanResult.getStorys();
            hotBeans.clear();
            // The list is refilled from the parsed result, so the adapter sees exactly the stories
            // of this reply.
            hotBeans.addAll(listData);
            adapter.notifyDataSetChanged();
            recyclerView.hideEmptyView();
          } else {
            emptyView.showFailureText(getString(R.string.not_data), true);
          }
        } catch (JsonSyntaxException e) {
          e.printStackTrace();
          emptyView.showFailureText(getString(R.string.not_data), true);
        }
      }

      @Override
      public void onFailure(HttpException e, String s) {
        recyclerView.setRefreshing(false);
        emptyView.showFailureText(getString(R.string.network_err), true);
      }
    });

  }

  /**
   * The mode must be assigned before the activity starts, because onCreate reaches refreshData,
   * which reads the static type, without consulting the Intent for it.
   */
  public static void startActivity(Context context, String category, String cond, String name,Type model) {
    type = model;
    Intent intent = new Intent(context, StoryListSearchActivity.class);
    intent.putExtra("category", category);
    intent.putExtra("cond", cond);
    intent.putExtra("name", name);
    context.startActivity(intent);
  }
}
