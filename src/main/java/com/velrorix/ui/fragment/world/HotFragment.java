/*
 * Shows a list of stories fetched from a server page by page by offset, with pull-to-refresh,
 * load-more and removal of deleted stories. onCreate reads the login uid, onCreateView inflates
 * and binds the layout and builds the adapter over hotBeans, and onActivityCreated registers the
 * delete receiver and starts the first refresh. refresh and load only set index before requestData
 * posts it; the response callback clears the list when index is 0 and otherwise appends.
 * onDestroyView nulls the bound list view and unregisters the receiver, and both network callbacks
 * return early once that view is null.
 */
package com.velrorix.ui.fragment.world;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.velrorix.ui.adapter.album.WorldResultDataAdapter;
import com.velrorix.ui.customview.MyRecyclerView;
import com.velrorix.ui.customview.ProgressView;
import com.velrorix.utils.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HotFragment extends Fragment {

	@InjectView(R.id.recycler_view_hot) MyRecyclerView recyclerView;

	/**
	 * The field is never reassigned, only cleared, appended to or pruned in place.
	 */
	private List<HotBean.StorysEntity> hotBeans = new ArrayList<>();
	private WorldResultDataAdapter adapter;

	private View view;

	private ProgressView emptyView;
	/**
	 * Offset of the first story to request: 0 for a refresh, the current list size for a load
	 * more.
	 */
	private int index = 0;
	private String loginId;

	public List<HotBean.StorysEntity> getHotBeans() {
		return hotBeans;
	}

	/**
	 * adapter is only assigned in initRes, so calling this before onCreateView has run throws a
	 * NullPointerException.
	 */
	public void setHotBeans(List<HotBean.StorysEntity> hotBeans) {
		this.hotBeans.clear();
		this.hotBeans.addAll(hotBeans);
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.world_hot_fragment, null);
		ButterKnife.inject(this, view);
		initRes();
		return view;
	}

	private void initRes() {
		initRecyclerView();
		adapter = new WorldResultDataAdapter(getActivity(), hotBeans);
		recyclerView.setAdapter(adapter);
	}

	private void initRecyclerView() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
				LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		// RecyclerView Empty View
		recyclerView.setEmptyView(R.layout.progress_layout);
		recyclerView.hideEmptyView();
		// The cast requires the root of progress_layout to be a ProgressView; its spinner is
		// hidden so only the clickable text shows, and tapping it retries with a full refresh.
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
		// Posted to the swipe layout's queue so it runs after the view is attached; the spinner is
		// shown only while no stories are loaded yet.
		recyclerView.mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				if (hotBeans.isEmpty()) {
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
		IntentFilter filter = new IntentFilter(DEL_STORY_ACTION);
		// The receiver is stored inline so onDestroyView unregisters the same instance it
		// registers here.
		getActivity().registerReceiver(delBroadcastReceiver = new DelBroadcastReceiver(), filter);
		refresh();
	}

	public void refresh() {
		index = 0;
		requestData();
	}

	public void load() {
		// Offset paging: with 20 stories shown, the next request asks for index 20 with count 10.
		index = hotBeans.size();
		requestData();
	}

	private void requestData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", loginId);
		params.addBodyParameter("index", index + "");
		params.addBodyParameter("count", "10"); //每次最多拉去数量
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetStoryByFavor", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// ButterKnife.reset in onDestroyView nulls recyclerView, so a response
						// that arrives after the view is gone is dropped here.
						if (recyclerView == null) {
							return;
						}
						String content = responseInfo.result;
						LogUtil.d("htp", "content : " + content);
						try {
							HotBean hot = new Gson().fromJson(content,
									HotBean.class);
							List<HotBean.StorysEntity> hots = hot.getStorys();
							if (hots != null && !hots.isEmpty()) {
								// index is read when the response arrives; a refresh wipes old
								// items only once new stories are in hand, so an empty refresh
								// keeps the old list.
								if (index == 0) {
									hotBeans.clear();
								}
								hotBeans.addAll(hots);
								adapter.notifyDataSetChanged();
							} else {
								// No stories came back: an empty list shows the not-data text with
								// retry, while a non-empty list outside a pull-to-refresh clears
								// its custom load-more view.
								if (hotBeans.isEmpty()) {
									emptyView.showFailureText(getString(R.string.not_data), true);
								} else if(!recyclerView.mSwipeRefreshLayout.isRefreshing()) {
									adapter.setCustomLoadMoreView(null);
									adapter.notifyDataSetChanged();
								}
							}
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						// Reached after a parsed response and after a JSON syntax error alike, so
						// the spinner stops in both cases.
						recyclerView.setRefreshing(false);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (recyclerView == null) {
							return;
						}
						recyclerView.setRefreshing(false);
						// Items already listed are kept; the error text's click retries through
						// refresh.
						emptyView.showFailureText(getString(R.string.network_err), true);
					}
				});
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
		ButterKnife.reset(this);
		getActivity().unregisterReceiver(delBroadcastReceiver);
	}

	private DelBroadcastReceiver delBroadcastReceiver;
	/**
	 * The receiver reads the deleted story's id from the "id" extra.
	 */
	public static final String DEL_STORY_ACTION = "com.yuxi.delstory";

	class DelBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("id");
			Iterator<HotBean.StorysEntity> it = hotBeans.iterator();
			while (it.hasNext()) {
				HotBean.StorysEntity se = it.next();
				// Only the first story with a matching id is removed; a missing extra matches
				// nothing because equals(null) is false.
				if (se.getStoryid().equals(id)) {
					it.remove();
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}

}
