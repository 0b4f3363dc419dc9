/*
 * Shows a paged list of stories of one type, fetched over HTTP ten at a time and displayed in a
 * recycler view through WorldResultDataAdapter. refresh sets the paging offset to zero and load
 * sets it to the current list size; both then call requestDataC. The request callbacks post either
 * the fetched list (what 0) or a failure (what 1) to mHandler, which merges results into hotBeans,
 * updates the empty view and stops the refresh spinner. A broadcast receiver, registered in
 * onActivityCreated and unregistered in onDestroyView, removes a story by id when a delete
 * broadcast arrives. A global IS_REFRESH flag checked in onResume forces a reload.
 */
package com.velrorix.ui.fragment.story;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.HotBean;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.ui.adapter.album.WorldResultDataAdapter;
import com.velrorix.ui.customview.MyRecyclerView;
import com.velrorix.ui.customview.ProgressView;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.utils.Logger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelfPlayListFragment extends XYBaseFragment {
    private Logger logger = Logger.getLogger(SelfPlayListFragment.class);
    private View view;
    @InjectView(R.id.recycler_view_hot)
    MyRecyclerView recyclerView;
    private ProgressView emptyView;
    /**
     * Backing list handed to the adapter; the handler and the delete receiver both change it and
     * then call notifyDataSetChanged.
     */
    private List<HotBean.StorysEntity> hotBeans = new ArrayList<>();
    private WorldResultDataAdapter adapter;
    /**
     * Story type read from the arguments; it is passed to the adapter and sent as the type query
     * parameter.
     */
    private String type;

    // 删除广播
    public static final String DEL_STORY_ACTION  = "com.yuxi.delstory";
    private DelBroadcastReceiver delBroadcastReceiver;
    private String loginId;

    /**
     * Use this factory, because onCreateView reads the type back from the "type" argument.
     */
    public static SelfPlayListFragment instance(String type) {
        SelfPlayListFragment fragmentC = new SelfPlayListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragmentC.setArguments(bundle);
        return fragmentC;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.world_hot_fragment, null);
        // Binding must come before initRes, since initRes configures recyclerView.
        ButterKnife.inject(this, view);
        Bundle bundle = getArguments();
        type = bundle.getString("type");
        initRes();
        return view;
    }

    private void initRes() {
        initRecyclerView();
        adapter = new WorldResultDataAdapter(getActivity(), hotBeans, type);
        recyclerView.setAdapter(adapter);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The empty view is a progress layout whose bar is hidden, so it shows only text; tapping
        // that text retries from the first page.
        recyclerView.setEmptyView(R.layout.progress_layout);
        recyclerView.hideEmptyView();
        emptyView = (ProgressView) recyclerView.getEmptyView();
        emptyView.setProgressBarVisibility(View.GONE);
        emptyView.setTextOnClickListener(new ProgressView.TextOnClickListener() {
            @Override
            public void textOnClick() {
                refresh();

            }
        });
        //加载更多必须的设置
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SelfPlayListFragment.this.refresh();
            }
        });
        // Posted to run after layout, so the first open shows the spinner while the list is still
        // empty, unless a refresh is already showing it.
        recyclerView.mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (hotBeans.isEmpty()) {
                    if (recyclerView != null && !recyclerView.mSwipeRefreshLayout.isRefreshing()) {
                        recyclerView.setRefreshing(true);
                    }
                }
            }
        });
        recyclerView.enableLoadmore();
        // Scrolling to the end requests the next page through load.
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastPosition) {
                load();
            }
        });
    }

    /**
     * Runs on the thread that created the fragment, so all list and view changes from network
     * callbacks happen here rather than inside the callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        List<HotBean.StorysEntity> list = (List<HotBean.StorysEntity>) msg.obj;
                        // An empty page while nothing is shown yields the "no data" text with
                        // retry. Otherwise it means no more pages, and the load-more footer is
                        // removed unless a refresh is in progress.
                        if (list == null || list.isEmpty()) {
                            if(hotBeans.isEmpty()){
                                if (isAdded()) {
                                    emptyView.showFailureText(getString(R.string.not_data), true);
                                }
                            }else{
                                if (recyclerView != null && !recyclerView.mSwipeRefreshLayout.isRefreshing()) {
                                    adapter.setCustomLoadMoreView(null);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // index 0 marks a refresh, so old items are replaced. For example,
                            // with 10 items shown, load sets index to 10 and the next 10 are
                            // appended, giving 20.
                            if (index == 0)
                                hotBeans.clear();
                            hotBeans.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 1:
                    // getString needs an attached fragment, so the error text is skipped once it
                    // is detached.
                    if (isAdded()) {
                        emptyView.showFailureText(getString(R.string.network_err), true);
                    }
                    break;

            }

            // Reached after either message, so the spinner stops on both success and failure.
            if (recyclerView != null && recyclerView.mSwipeRefreshLayout.isRefreshing()) {
                recyclerView.setRefreshing(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginId = LoginManager.getInstance().getLoginUid(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(DEL_STORY_ACTION);
        delBroadcastReceiver = new DelBroadcastReceiver();
        getActivity().registerReceiver(delBroadcastReceiver,intentFilter);
        // Loads only when the list is empty, so a view recreated over an existing list keeps its
        // items.
        if (hotBeans != null && hotBeans.size() == 0) {
            refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(IMApplication.IS_REFRESH){
            // The flag is cleared before refreshing, so one set flag causes only one reload.
            IMApplication.IS_REFRESH = false;
            refresh();
        }
    }
    public void refresh() {
        index = 0;
        requestDataC();
    }
    // 分页加载的起始位置
    private int index = 0;
    public void load() {
        // Skipped while a refresh is running, so a load-more offset cannot overwrite the reset to
        // 0.
        if (!recyclerView.mSwipeRefreshLayout.isRefreshing()) {
            index = hotBeans.size();
            requestDataC();
        }
    }
    private void requestDataC() {
        // Requests count 10 starting at index for this type.
        String url = String.format("http://app-server.example/api/v3/drama/getByType?type=%s&index=%s&count=%s", type, index, "10");

        ClientManager.getInstance().get(url, new ClientManager.ClientResponse<HotBean>() {

            @Override
            public Type getType() {
                return HotBean.class;
            }

            @Override
            public void onSucess(HotBean result) {
                // Only an OK result with a non-null story list is posted as data; any other
                // response is treated like a network error.
                if (result.isResultOk() && result.getStorys() != null) {
                    mHandler.obtainMessage(0, result.getStorys()).sendToTarget();
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int code, String result) {
                // HTTP errors and I/O failures both end in the same network-error text.
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mHandler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After reset, recyclerView is null; the handler checks for that before touching the
        // refresh state.
        ButterKnife.reset(this);
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(delBroadcastReceiver);
    }


    // 删除故事广播
    class DelBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("id");
            // The iterator lets the matching story be removed during the loop. Only the first
            // match is removed, and an unknown id leaves the list unchanged.
            Iterator<HotBean.StorysEntity> it = hotBeans.iterator();
            while (it.hasNext()){
                HotBean.StorysEntity se = it.next();
                if (se.getStoryid().equals(id)){
                    it.remove();
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }



}
