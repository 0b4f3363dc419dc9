/*
 * Paged list of topics: each request fetches ten items from index in the current order, and the
 * reply replaces the list when index is 0 or is appended otherwise. refresh restarts from the
 * first page and is triggered by pull-to-refresh, a new order, a CreateStoryTopicEvent or the
 * building of the view. Scrolling to the bottom calls load for the next page. Subclasses change
 * getUrl, add headers in initList and read extra reply fields in onReceive, and mListView being
 * null tells late replies and events that the view is gone.
 */
package com.velrorix.ui.fragment.square;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.SquareListJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.event.CreateStoryTopicEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.SquareCommentManager;
import com.velrorix.ui.activity.square.SquareCommentActivity;
import com.velrorix.ui.adapter.SquareListAdapter;
import com.velrorix.ui.fragment.base.XYBaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场“主题贴”：按排序方式分页列出帖子，下拉刷新，滑到底加载下一页，点帖子进评论页
 */
public class SquareListFragment extends XYBaseFragment implements AdapterView.OnItemClickListener {
    /**
     * default / time / comment / favor，RootContainerFragment 的排序对话框读写它
     */
    String mCurrentOrder = "default";

    /**
     * The adapter is built over this same list, so changes here show after notifyDataSetChanged.
     */
    protected List<SquareListJsonBean.SquareListEntity> mList = new ArrayList<>();
    protected SquareListAdapter mAdapter;
    protected ListView mListView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Offset of the page being requested: 0 on refresh, else the number of items already held.
     */
    private int index = 0;
    /**
     * True while a request is in flight; load refuses to start another.
     */
    private boolean mLoading = false;
    /**
     * Set when a page returns fewer than ten items and cleared by refresh.
     */
    private boolean mEnd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy, so events can arrive while the view is
        // destroyed; the handler checks mListView for that.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_square_list, container, false);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_square_list);
        mListView = (ListView) view.findViewById(R.id.lv_square_list);
        mAdapter = new SquareListAdapter(getActivity(), mList);
        // Runs before setAdapter, so subclasses can add header views first.
        initList();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到底部时加载下一页
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // onScroll fires often near the bottom; the guards in load keep this to one
                    // request at a time.
                    load();
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        refresh();
        return view;
    }

    /**
     * 子类在设置适配器前调整列表
     */
    protected void initList() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mListView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 换一种排序就从第一页重新取
     */
    public void setOrder(String order) {
        if (!TextUtils.equals(order, mCurrentOrder)) {
            mCurrentOrder = order;
            if (mListView != null) {
                refresh();
            }
        }
    }

    public void refresh() {
        // mRefreshLayout must exist, so callers refresh only while the view is alive, as setOrder
        // and the event handler check.
        index = 0;
        mEnd = false;
        mRefreshLayout.setRefreshing(true);
        request();
    }

    private void load() {
        if (!mLoading && !mEnd && !mRefreshLayout.isRefreshing()) {
            // e.g. after two full pages of 10 items, index becomes 20.
            index = mList.size();
            request();
        }
    }

    protected String getUrl() {
        return "http://topic-server.example/api/v3/topic/list?order=%s&index=%s&count=%s";
    }

    private void request() {
        mLoading = true;
        // Order, offset and page size 10 fill the three %s slots of getUrl in that order.
        OkHttpClientManager.getAsyn(String.format(getUrl(), mCurrentOrder, index, 10), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                mLoading = false;
                if (mListView != null) {
                    mRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(String response) {
                mLoading = false;
                if (mListView == null) {
                    return;
                }
                mRefreshLayout.setRefreshing(false);
                try {
                    JSONObject js = new JSONObject(response);
                    if ("100".equals(js.optString("result"))) {
                        onReceive(js);
                        JSONArray array = js.getJSONArray("topics");
                        Gson gson = new Gson();
                        // The old items are cleared only once the new first page has arrived, so a
                        // failed refresh keeps the old list.
                        if (index == 0) {
                            mList.clear();
                        }
                        for (int i = 0; i < array.length(); i++) {
                            mList.add(gson.fromJson(array.getJSONObject(i).toString(), SquareListJsonBean.SquareListEntity.class));
                        }
                        // A short page marks the end; e.g. 7 items stops further loads, while
                        // exactly 10 allows one more request that may come back empty.
                        mEnd = array.length() < 10;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Without a describe field the not_data text is shown.
                        Toast.makeText(getActivity(), js.optString("describe", getString(R.string.not_data)), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), getString(R.string.network_err), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 子类读取回复中列表以外的内容
     */
    protected void onReceive(JSONObject js) throws JSONException {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header views, so the header count is subtracted; a tap on a header or
        // past the list gives an i out of range and is ignored.
        int i = position - mListView.getHeaderViewsCount();
        if (i >= 0 && i < mList.size()) {
            SquareListJsonBean.SquareListEntity entity = mList.get(i);
            SquareCommentActivity.openSelf(getActivity(), entity.getTitle(), entity.getTopicID(),
                    SquareCommentActivity.SquareCommentType.FLOOR_TYPE_TOPIC);
            SquareCommentManager.getInstance().setIsStory(false);
        }
    }

    // 发了新帖或扩列宣言后刷新
    public void onEventMainThread(CreateStoryTopicEvent event) {
        // Only topic creation triggers a refresh, and only while the view exists.
        if (event.eventType == CreateStoryTopicEvent.Event.TYPE_CREATE_TOPIC && mListView != null) {
            refresh();
        }
    }
}
