/*
 * Shows the newest stories, paged by story id rather than by offset, with pull-to-refresh and
 * load-more. onCreate reads the login uid, onCreateView only binds the layout, and
 * onActivityCreated builds the adapter and list before the first refresh. refresh and load set
 * fromid, boundaryid and direction from the highest and lowest story ids in hotBeans, and then
 * requestData posts them; the callback replaces the adapter's data for direction 0 and appends for
 * direction 1. A static IMApplication flag, set on each successful response, makes onResume
 * refresh again.
 */
package com.velrorix.ui.fragment.world;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.velrorix.JsonBean.HotBean;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.ui.adapter.album.WorldResultDataAdapter;
import com.velrorix.ui.customview.MyRecyclerView;
import com.velrorix.ui.customview.ProgressView;
import com.velrorix.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class NewFragment extends Fragment {

	@InjectView(R.id.recycler_view_hot) MyRecyclerView recyclerView;

	private List<HotBean.StorysEntity> hotBeans = new ArrayList<>();
	private WorldResultDataAdapter adapter;

	private View view;

	private ProgressView emptyView;
	/**
	 * Paging cursor: refresh and load set these three fields together just before each request,
	 * and the callback reads direction only when the response arrives.
	 */
	int fromid = 0;
	int boundaryid = 0;
	int direction = 0;
	private String loginId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.world_hot_fragment, null);
		ButterKnife.inject(this, view);
		return view;
	}

	/**
	 * Runs from onActivityCreated once the view is bound; the adapter is created before
	 * initRecyclerView so the posted empty check can read its data.
	 */
	private void initRes() {
		adapter = new WorldResultDataAdapter(getActivity(), hotBeans);
		recyclerView.setAdapter(adapter);
		initRecyclerView();
	}

	private void initRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		// RecyclerView Empty View
		recyclerView.setEmptyView(R.layout.progress_layout);
		recyclerView.hideEmptyView();
		// Requires progress_layout's root to be a ProgressView; with the spinner hidden, its text
		// is the retry control.
		emptyView = (ProgressView) recyclerView.getEmptyView();
		emptyView.setProgressBarVisibility(View.GONE);
		emptyView.setTextOnClickListener(new ProgressView.TextOnClickListener() {
			@Override
			public void textOnClick() {
				refresh();
			}
		});
		recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		// Deferred to the swipe layout's message queue; shows the spinner only if the adapter
		// holds no stories yet.
		recyclerView.mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				if (adapter.getData().isEmpty()) {
					recyclerView.setRefreshing(true);
				}
			}
		});
		recyclerView.enableLoadmore();
		recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
			@Override
			public void loadMore(int itemsCount, int maxLastVisiblePosition) {
				load();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginId = LoginManager.getInstance().getLoginUid(getActivity());
	}

	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initRes();
		refresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The success callback sets this flag on every successful response, this refresh's own
		// included, so each later resume after a success refreshes again.
		if (IMApplication.IS_REFRESH) {
			recyclerView.setRefreshing(true);
			IMApplication.IS_REFRESH = false;
			refresh();
		}

	}

	private void refresh() {
		// Example: with ids 105, 110 and 103 listed, refresh sends fromid 110, boundaryid 103 and
		// direction 0; with no stories listed, both ids are 0.
		fromid = maxStoryId(); //计算得到current page中最大的id
		boundaryid = minStoryId();
		direction = 0; //下拉刷新
		requestData();
	}

	private void load() {
		// Mirrors refresh: the same list sends fromid 103, boundaryid 110 and direction 1.
		fromid = minStoryId();
		boundaryid = maxStoryId();
		direction = 1; //上拉加载
		requestData();
	}

	/**
	 * fromid优先查询的Story从某一个ID开始
	 * boundaryid 边界ID 下拉刷新多用 上拉加载 多用 fromid
	 * direction请求的边界方向
	 */
	private void requestData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", loginId);
		params.addBodyParameter("fromid", fromid + "");
		params.addBodyParameter("boundaryid", boundaryid + "");
		params.addBodyParameter("direction", direction + "");
		params.addBodyParameter("count", "10"); //每次最多拉去数量
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetStorys", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Set before the null check, so a response that arrives after the view is
						// destroyed still marks the list for refresh on the next resume.
						IMApplication.IS_REFRESH = true;
						if (recyclerView == null) {
							return;
						}
						String content = responseInfo.result;
						LogUtil.d("htp", "content : " + content);
						try {
							HotBean hot = new Gson().fromJson(content,
									HotBean.class);
							List<HotBean.StorysEntity> newData = hot.getStorys();
							if (newData != null && !newData.isEmpty()) {
								// direction 0 replaces the adapter's data with the new page and
								// direction 1 appends it; an empty page leaves the data as it was.
								if (direction == 0) {
									adapter.getData().clear();
								}
								adapter.getData().addAll(newData);
								LogUtil.d("htp", "refresh....");
								adapter.notifyDataSetChanged();
							} else {
								// An empty page with no data shows the not-data text; with data,
								// outside a pull-to-refresh, the custom load-more view is cleared.
								if (adapter.getData().isEmpty()) {
									emptyView.showFailureText(getString(R.string.not_data), true);
								} else if(!recyclerView.mSwipeRefreshLayout.isRefreshing()) {
									adapter.setCustomLoadMoreView(null);
									adapter.notifyDataSetChanged();
								}
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							// Unparseable content shows the not-data text with retry, as an empty
							// first page does.
							emptyView.showFailureText(getString(R.string.not_data), true);
						}
						recyclerView.setRefreshing(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (recyclerView == null) {
							return;
						}
						recyclerView.setRefreshing(false);
						emptyView.showFailureText(getString(R.string.network_err), true);
					}
				});
	}

	private int maxTimestamp() {
		int timestamp = 0;
		if (hotBeans != null && !hotBeans.isEmpty()) {
			timestamp = Integer.parseInt(hotBeans.get(0).getCreatetime());
			for (int i = 1; i < hotBeans.size(); i++) {
				int bItim = Integer.parseInt(hotBeans.get(i).getCreatetime());
				if (bItim > timestamp) {
					timestamp = bItim;
				}
			}
		}
		return timestamp;
	}

	/**
	 * Largest story id in hotBeans by a linear scan, or 0 when the list is empty; each id must
	 * parse as a decimal int, or Integer.parseInt throws NumberFormatException.
	 */
	private int maxStoryId() {
		int storyId = 0;
		if (hotBeans != null && !hotBeans.isEmpty()) {
			storyId = Integer.parseInt(hotBeans.get(0).getStoryid());
			for (int i = 1; i < hotBeans.size(); i++) {
				int bItim = Integer.parseInt(hotBeans.get(i).getStoryid());
				if (bItim > storyId) {
					storyId = bItim;
				}
			}
		}
		return storyId;
	}

	/**
	 * Same scan as maxStoryId but keeping the smallest id, also 0 for an empty list.
	 */
	private int minStoryId() {
		int storyId = 0;
		if (hotBeans != null && !hotBeans.isEmpty()) {
			storyId = Integer.parseInt(hotBeans.get(0).getStoryid());
			for (int i = 1; i < hotBeans.size(); i++) {
				int bItim = Integer.parseInt(hotBeans.get(i).getStoryid());
				if (bItim < storyId) {
					storyId = bItim;
				}
			}
		}
		return storyId;
	}

	private void ReqStoryDatas() {
		RequestParams params = new RequestParams();
		// uid 要去查询的uid
		// fromid优先查询的Story从某一个ID开始
		// boundaryid 边界ID 下拉刷新多用 上拉加载 多用 fromid
		params.addBodyParameter("uid", loginId);
		params.addBodyParameter("fromid", "");
		params.addBodyParameter("boundaryid", "");
		params.addBodyParameter("uid", loginId);
		params.addBodyParameter("uid", loginId);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetStorys", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(getActivity(), R.string.network_err,
								Toast.LENGTH_SHORT).show();
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Nulls recyclerView, which both network callbacks check before touching the view.
		ButterKnife.reset(this);
	}

}
