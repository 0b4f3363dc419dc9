/*
 * Shows a list of families in one of two modes chosen by the "type" argument: every family, or
 * only the user's own. Both modes fetch JSON over HTTP POST into the shared list, which is passed
 * to the adapter, and then post a message to the weak-referenced handler to refresh the view. The
 * "all" mode also reads a local database cache first and writes each page back to it. Group
 * membership events from the bus are applied to the shown rows once the IM service has connected.
 */
package com.velrorix.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.DB.entity.FamilyInfoEntity;
import com.velrorix.DB.entity.GroupEntity;
import com.velrorix.DB.entity.MemberEntity;
import com.velrorix.JsonBean.ResponseFamily;
import com.velrorix.R;
import com.velrorix.config.IntentConstant;
import com.velrorix.imservice.event.GroupEvent;
import com.velrorix.imservice.manager.DataManager;
import com.velrorix.imservice.manager.IMGroupManager;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.adapter.AllMsgFBAdapter;
import com.velrorix.ui.widget.xlistview.RefreshLayout;
import com.velrorix.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBOtherFragment extends Fragment{
	/**
	 * Values for the "type" argument, read into mType in onCreate and checked by every
	 * mode-dependent switch.
	 */
	public static final int TYPE_MSG_MY = 1;
	public static final int TYPE_MSG_ALL = 2;

	// Fragment中的基标签
	private static final String PARAM_TYPE = "type";
	/**
	 * Backing data for the adapter; loads append to it or clear it in place, so the reference
	 * given to the adapter stays current.
	 */
	private List<FamilyInfoEntity> list = new ArrayList<FamilyInfoEntity>();
	private ProgressBar progressBar;
	private ListView lv_msg;
	private AllMsgFBAdapter adapter;
	private View view;
	private RefreshLayout swipeRefreshLayout;
	/**
	 * Both message codes 1 and 2 only refresh the adapter; posting them defers the refresh to the
	 * main looper.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private IMService imService;
	private int mType;
	private String loginId;
	private DbUtils db;
	/**
	 * Set from the tapped row's ismember string on each click; 0 and 1 are the only handled
	 * values.
	 */
	private int MEMBER_TYPE = 0;

	/**
	 * Registration with the bus waits for the service connection because event handlers read IM
	 * managers; registerSticky also delivers the last sticky GroupEvent posted before
	 * registration.
	 */
	private IMServiceConnector imServiceConnector = new IMServiceConnector() {
		public void onServiceDisconnected() {
			if (EventBus.getDefault().isRegistered(FBOtherFragment.this)) {
				EventBus.getDefault().unregister(FBOtherFragment.this);
			}
		}

		public void onIMServiceConnected() {
			logger.d("FBOtherFragment#recent#onIMServiceConnected");
			imService = imServiceConnector.getIMService();
			if (imService != null) {
				EventBus.getDefault().registerSticky(FBOtherFragment.this);
			}
		}
	};

	/**
	 * The mode is passed through arguments rather than a constructor so it survives fragment
	 * re-creation.
	 */
	public static FBOtherFragment newInstance(int type) {
		FBOtherFragment mf = new FBOtherFragment();
		Bundle args = new Bundle();
		args.putInt(PARAM_TYPE, type);
		mf.setArguments(args);
		return mf;
	}

	/**
	 * Runs before onCreateView, so list is already replaced by the cached rows when initData hands
	 * it to the adapter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = DbUtils.create(getActivity());
		if (getArguments() != null) {
			mType = getArguments().getInt(PARAM_TYPE);
		}
		imServiceConnector.connect(getActivity());
		switch (mType){
			case TYPE_MSG_ALL:
				try {
					// The cache is read only in "all" mode; an empty or null result, or any
					// exception, falls back to requesting the first page from the server.
					list = db.findAll(Selector.from(FamilyInfoEntity.class));
					if (list == null || list.size() == 0){
						list = new ArrayList<FamilyInfoEntity>();
						// A fresh list is needed because findAll may return null, and the response
						// handler appends to this list.
						getAllFamily("0","1","0");
					}else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					getAllFamily("0","1","0");
				}
				break;
			case TYPE_MSG_MY:
				getMyFamily();
				break;
		}
	}

	/**
	 * Needs lv_msg from onCreateView and list from onCreate, so it runs only after both have run.
	 */
	private void  initData(){
		adapter = new AllMsgFBAdapter(getActivity(), list);
		lv_msg.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_fb_other, container, false);
		// Stored as a string because getAllFamily sends it directly as the uid body parameter.
		loginId = IMLoginManager.instance().getLoginId() + "";
		lv_msg = (ListView) view.findViewById(R.id.lv_msg);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		initSwip();
		initData();
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				FamilyInfoEntity entity = (FamilyInfoEntity)adapter.getItem(position);
				// In "all" mode 0 opens the non-member page, 1 opens the admin page when the login
				// id equals creatorid, otherwise the member page; other values open nothing.
				MEMBER_TYPE = Integer.valueOf(entity.getIsmember());
				switch (mType){
					case TYPE_MSG_ALL:
						switch (MEMBER_TYPE){
							case 0:
								IMUIHelper.openFamilyDataActivity(getActivity(), IntentConstant.FamilyDataActivityType.TYPE_NOT_MEMBER, entity.getId());
								break;
							case 1:
								if (IMLoginManager.instance().getLoginId() == Integer.valueOf(entity.getCreatorid())){
									IMUIHelper.openFamilyDataActivity(getActivity(), IntentConstant.FamilyDataActivityType.TYPE_ADMIN, entity.getId());
								}else {
									IMUIHelper.openFamilyDataActivity(getActivity(), IntentConstant.FamilyDataActivityType.TYPE_MEMBER, entity.getId());
								}
								break;
						}
						break;
					case TYPE_MSG_MY:
						// In "my" mode the spinner stays visible until getFamilyInfo gets a reply,
						// success or failure.
						progressBar.setVisibility(View.VISIBLE);
						getFamilyInfo(entity.getId() + "");
						break;
				}

			}
		});
		// Returning false leaves the long press unconsumed in both modes.
		lv_msg.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View view) {
				switch (mType){
					case TYPE_MSG_ALL:
						break;
					case TYPE_MSG_MY:
						break;
				}
				return false;
			}
		});
		return view;
	}

	/**
	 * Wires pull-to-refresh, load-more at the bottom, and the spinner colours on the RefreshLayout
	 * found in the inflated view.
	 */
	private void initSwip() {
		swipeRefreshLayout = (RefreshLayout) view.findViewById(R.id.swip);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				// The reload starts 3000 ms after the pull and hides the spinner first, so the
				// request runs without the indicator.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
						switch (mType){
							case TYPE_MSG_ALL:
								// Clearing first makes the appended first page replace the old
								// rows instead of duplicating them.
								list.clear();
								adapter.notifyDataSetChanged();
								getAllFamily("0","1","0");
								break;
							case TYPE_MSG_MY:
								getMyFamily();
								break;
						}

					}
				}, 3000);

			}
		});

		swipeRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// Paging continues from the last row's id, for example a last id of "40" requests
				// fromid "40", direction "1", count "25"; with an empty list nothing is requested.
				if (list != null && list.size() != 0) {
					String fromid = list.get(list.size() - 1).getId();
					getAllFamily(fromid, "1", "25");
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							swipeRefreshLayout.setLoading(false);
						}
					}, 2000);
				}
			}
		});

		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The "my" list reloads each time the fragment becomes visible, picking up joins or leaves
		// made on other screens.
		if (mType == TYPE_MSG_MY) {
			getMyFamily();
		}
	}

	@Override
	public void onDestroy() {
		// Mirrors the sticky registration done on service connection, so the fragment is not kept
		// on the bus after destruction.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		imServiceConnector.disconnect(getActivity());
		super.onDestroy();
	}

	/**
	 * Holding the fragment weakly lets a destroyed fragment be collected while messages are still
	 * queued; a cleared reference drops the message.
	 */
	static class MyHandler extends Handler {
		WeakReference<FBOtherFragment> mFragment;

		MyHandler(FBOtherFragment fragment) {
			mFragment = new WeakReference<FBOtherFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			FBOtherFragment fragment = mFragment.get();
			if (fragment != null) {
				switch (msg.what) {
					case 2:
					case 1:
						fragment.adapter
								.notifyDataSetChanged();
						break;
				}
			}

		}
	}

	/**
	 * Sends the login id and hands the raw reply to onReceiveMyFamilyResponse; failures leave the
	 * list as it was.
	 */
	private void getMyFamily() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", "" + IMLoginManager.instance().getLoginId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetMyFamilyList", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						onReceiveMyFamilyResponse(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * Clears the list before parsing, so only a result of "1" refills it and posts the refresh
	 * message.
	 */
	private void onReceiveMyFamilyResponse(String result) {
		list.clear();
		Gson gson = new Gson();
		ResponseFamily response = gson.fromJson(result,ResponseFamily.class);
		if (response.getResult().equals("1")){
			list.addAll(response.getFamilylist());
			mHandler.sendEmptyMessage(1);//刷新界面
		}
	}


	/**
	 * fromid, direction and count are sent as given; the first page uses "0", "1", "0" and
	 * load-more uses the last row's id with "1" and "25".
	 */
	private void getAllFamily(String fromid,String direction,String count) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid",loginId);
		params.addBodyParameter("fromid",fromid);
		params.addBodyParameter("direction",direction);
		params.addBodyParameter("count",count);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetFamilyList", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							onReceiveInfoResponse(responseInfo.result);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}





	/**
	 * Appends the parsed page instead of replacing, so callers that want a fresh list must clear
	 * it beforehand, as the refresh path does.
	 */
	private void onReceiveInfoResponse(String result) throws DbException {

		Gson gson = new Gson();
		ResponseFamily response = gson.fromJson(result, ResponseFamily.class);
		if (response.getResult().equals("1")) {
			List<FamilyInfoEntity> familyList = response.getFamilylist();
			list.addAll(familyList);
			mHandler.sendEmptyMessage(2);
			// The whole accumulated list, not just the new page, is saved or updated in the cache
			// read by onCreate.
			db = DbUtils.create(getActivity());
			db.saveOrUpdateAll(list);
		}
	}


	/**
	 * Called on the main thread by the bus; only CHANGE_GROUP_MEMBER_SUCCESS is acted on.
	 */
	public void onEventMainThread(GroupEvent event) {

		switch (event.getEvent()) {
			case CHANGE_GROUP_MEMBER_SUCCESS:
				onMemberChangeSuccess(event);
				break;
		}
	}

	/**
	 * 接受群成员变动的回调，更新家族列表中的成员人数
	 * 自己被移出时从列表中移除该家族
	 *
	 * @param event
	 */
	private void onMemberChangeSuccess(GroupEvent event){
		// Change type 0 with the user among the changed ids reloads the family list, and with
		// others only updates that group's member count from IMGroupManager; type 1 removes the
		// group from the adapter only when the user is among those changed.
		int loginId = IMLoginManager.instance().getLoginId();
		int groupId = event.getGroupEntity().getPeerId();
		List<Integer> changeList = event.getChangeList();
		if (changeList != null && changeList.size() > 0) {
			int changeType = event.getChangeType();
			switch (changeType) {
				case 0:
					if (changeList.contains(loginId)) {//is me
						getMyFamily();
					} else {
						GroupEntity groupEntity = IMGroupManager.instance().findGroup(groupId);
						adapter.updateNumber(groupId,groupEntity.getUserCnt());
					}
					break;
				case 1:
					if (changeList.contains(loginId)) {
						adapter.removeGroupId(groupId);
					}
					break;
			}
		}
	}

	/**
	 * Loads the family's members into DataManager before opening its chat, so the chat screen can
	 * find them under the family id.
	 */
	private void getFamilyInfo(final String familyId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", "" + IMLoginManager.instance().getLoginId());
		params.addBodyParameter("familyid", familyId);
		params.addBodyParameter("token", "0");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetFamilyInfo", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Keyed by member id, so a duplicate id in the reply keeps only the last
						// entry.
						Map<String, MemberEntity> map = new HashMap<String, MemberEntity>();
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							if (object.getString("result").equals("1")) {
								JSONObject object1 = object.getJSONObject("familyinfo");
								JSONArray array = object1.getJSONArray("members");
								for (int i = 0; i < array.length(); i++) {
									JSONObject obj = array.getJSONObject(i);
									MemberEntity entity = new MemberEntity();
									entity.setId(obj.getString("id"));
									entity.setNickname(obj.getString("nickname"));
									entity.setTitle(obj.getString("title"));
									entity.setPortrait(obj.getString("portrait"));
									map.put(entity.getId(), entity);
								}
							}
							// Runs even when result is not "1", storing an empty map and still
							// opening the chat.
							DataManager.getInstance().putFamilyGroupMemberMap(familyId, map);
							progressBar.setVisibility(View.GONE);
							// Session key is "2_" plus the family id, for example family "15"
							// gives "2_15".
							String sessionKey = "2_" + familyId;
							IMUIHelper.openChatActivity(getActivity(), sessionKey);
						} catch (Exception e) {
							progressBar.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressBar.setVisibility(View.GONE);
						// Network failure hides the spinner and shows a short toast; no chat is
						// opened.
						Toast.makeText(getActivity(),"网络失败,请重试",Toast.LENGTH_SHORT).show();
					}
				});
	}
}
