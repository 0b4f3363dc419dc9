/*
 * Shows a two-column staggered grid of recommended story posters, fetched in pages of ten from a
 * POST endpoint, and opens StoryDetailsActivity for a tapped poster. Pull-to-refresh and a tap on
 * the failure text call refresh, which asks for the first page with fromid 0 and direction 0.
 * Scrolling to the end calls load, which sends the smallest posterid held as fromid with direction
 * 1. Both share the fromid, direction and posterlist fields, and the response handler reads
 * direction to decide whether the page replaces or extends the list. onCreateView injects
 * recyclerView before onActivityCreated builds the adapter and listeners on it.
 */
package com.velrorix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.velrorix.JsonBean.RecommendStorysResult;
import com.velrorix.R;
import com.velrorix.ui.activity.story.StoryDetailsActivity;
import com.velrorix.ui.adapter.BaseRecyclerViewAdapter;
import com.velrorix.ui.adapter.RecruitAdapter;
import com.velrorix.ui.customview.MyRecyclerView;
import com.velrorix.ui.customview.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class RecruitFragment extends Fragment {

    /**
     * Set by ButterKnife.inject in onCreateView and reset to null in onDestroyView; network
     * callbacks check it for null to tell whether the view still exists.
     */
    @InjectView(R.id.ultimate_recycler_view)
    MyRecyclerView recyclerView;

    /**
     * Uid sent with every request; read once when the view is created.
     */
    private String loginId;
    /**
     * The recycler view's empty view, cast to ProgressView in initRecyclerView; used here only to
     * show failure text that retries on tap.
     */
    private ProgressView emptyView;
    private RecruitAdapter recruitAdapter;
    private StaggeredGridLayoutManager layoutManager;

    /**
     * The adapter is built with this same instance, so it is only cleared and appended to, never
     * reassigned.
     */
    private List<RecommendStorysResult.PosterlistEntity> posterlist = new ArrayList<>();

    /**
     * 0 on refresh; on load it holds the smallest posterid currently shown.
     */
    private int fromid = 0;     //起始posterid
    private int direction = 0;  //0刷新，1加载更多

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_recruit, container, false);
        ButterKnife.inject(this, view);
        loginId = LoginManager.getInstance().getLoginUid(getActivity());
        return view;
    }

    /**
     * Sends the current fromid and direction with a fixed count of 10; the callback may arrive
     * after the view has been destroyed.
     */
    private void GetRecommendStorys() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", loginId);
        params.addBodyParameter("fromid", fromid + "");
        params.addBodyParameter("direction", direction + "");
        params.addBodyParameter("count",  "10");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetRecommendStorys", params,new RequestCallBack<String>(){

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // ButterKnife.reset in onDestroyView may have cleared the view while the
                        // request was in flight, so nothing is touched then.
                        if (recyclerView == null) {
                            return;
                        }
                        recyclerView.setRefreshing(false);
                        onReceiveRecommendStorys(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (recyclerView == null) {
                            return;
                        }
                        recyclerView.setRefreshing(false);
                        // emptyView is assigned in initRecyclerView before the first refresh, so
                        // it exists by the time any response arrives.
                        emptyView.showFailureText(getString(R.string.network_err), true);
                    }
                });
    }

    /**
     * Only a result of "1" changes the list; any other result leaves it as is and shows the
     * not-data text.
     */
    private void onReceiveRecommendStorys(String result){
        RecommendStorysResult recommendStorys = new Gson().fromJson(result, RecommendStorysResult.class);
        if (recommendStorys.getResult().equals("1")){
            List<RecommendStorysResult.PosterlistEntity> list = recommendStorys.getPosterlist();
            if (list != null && !list.isEmpty()) {
                // A refresh page replaces the old list, while a load-more page is appended after
                // it.
                if (direction == 0) {
                    posterlist.clear();
                }
                posterlist.addAll(list);
            } else if (direction == 1) {
                recruitAdapter.showCoustomLoadMoreView(false);
            }
            recruitAdapter.notifyDataSetChanged();
        }else{
            emptyView.showFailureText(getString(R.string.not_data), true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter must exist before initRecyclerView, which attaches its item click listener.
        recruitAdapter = new RecruitAdapter(getActivity(), posterlist);
        recyclerView.setAdapter(recruitAdapter);

        initRecyclerView();

        // First fetch; the spinner comes from the runnable posted in initRecyclerView while the
        // list is still empty.
        refresh();
    }

    private void initRecyclerView() {
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Posted to the swipe layout's queue so the spinner is turned on after the current setup
        // finishes, and only while no posters are loaded yet.
        recyclerView.mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (posterlist.isEmpty()) {
                    recyclerView.setRefreshing(true);
                }
            }
        });
        // progress_layout becomes the empty view and is hidden at once; its progress bar is hidden
        // too, so it carries only text.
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

        recyclerView.enableLoadmore();
        // Reaching the end of the grid asks for the next page through load.
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                load();
            }
        });

        recruitAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, RecyclerView.ViewHolder viewHolder) {
                // Positions past posterlist carry no poster, so they open nothing.
                if (position < posterlist.size()) {
                    Intent intent = new Intent(getActivity(), StoryDetailsActivity.class);
                    intent.putExtra("STORY_ID", posterlist.get(position).getStoryid());
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * fromid becomes the smallest posterid shown; for example ids "57", "42" and "63" give 42.
     */
    private void load() {
        fromid = minPosterid();
        direction = 1;
        GetRecommendStorys();
    }

    private void refresh() {
        // Turns the load-more footer back on, since an empty load-more page may have hidden it.
        recruitAdapter.showCoustomLoadMoreView(true);
        fromid = 0;
        direction = 0;
        GetRecommendStorys();
    }

    /**
     * Scans every poster for the smallest posterid, parsed from its string form; an empty list
     * gives 0, the same fromid a refresh sends. A non-numeric id throws NumberFormatException.
     */
    private int minPosterid(){
        int min = 0;
        if (posterlist != null && !posterlist.isEmpty()){
            min =  Integer.parseInt(posterlist.get(0).getPosterid());
            for (int i = 1; i < posterlist.size(); i++){
                int m = Integer.parseInt(posterlist.get(i).getPosterid());
                if (m < min){
                    min = m;
                }
            }
        }
        return min;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears recyclerView, so network callbacks that arrive later see null and return.
        ButterKnife.reset(this);
    }
}
