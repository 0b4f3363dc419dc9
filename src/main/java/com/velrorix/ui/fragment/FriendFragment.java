/*
 * Shows a two-page pager with a message list and a friend list, and reacts to friend and group
 * request events from the IM service. Connecting to the service in onCreate leads to the fragment
 * being registered on the sticky EventBus. The onEventMainThread handlers then store requests
 * through the entity helpers, show prompt dialogs and post notification states to the server
 * through updateServerState. MyHandler is passed to those helpers, and its message codes decide
 * whether to toast, prompt or report. The tab buttons and the ViewPager both write currentIndex,
 * so tapping a button and swiping move the same selection.
 */
package com.velrorix.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.DB.entity.AddFriendEntity;
import com.velrorix.DB.entity.ApplyGroupEntity;
import com.velrorix.R;
import com.velrorix.config.IntentConstant;
import com.velrorix.imservice.event.AddFriendConfirmEvent;
import com.velrorix.imservice.event.AddFriendEvent;
import com.velrorix.imservice.event.ApplyGroupConfirmEvent;
import com.velrorix.imservice.event.ApplyGroupEvent;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.protobuf.IMMessage;
import com.velrorix.ui.customview.GGDialog;
import com.velrorix.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FriendFragment extends Fragment implements View.OnClickListener{

	private FragmentAdapter mFragmentAdapter;
	private Button bt_friend;
	private Button bt_message;
	private ViewPager viewPager;
	/**
	 * Index of the visible page: 0 is the message page and 1 is the friend page. It starts at 0 to
	 * match setCurrentItem(0), and both onPageSelected and onClick update it.
	 */
	private int currentIndex;
	/**
	 * The list order defines the pager positions, and FragmentAdapter reads this same list by
	 * reference.
	 */
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private Fragment ff_messageFragment, ff_friendFragment;
	/**
	 * Stays null until the connector reports a connection.
	 */
	private IMService imService;

	private MyHandler mHandler = new MyHandler(this);
	/**
	 * Static, and holding the fragment only weakly, so queued messages do not keep a destroyed
	 * fragment alive; every message first checks that the fragment still exists.
	 */
	static class MyHandler extends Handler {
		WeakReference<FriendFragment> mFragment;
		MyHandler(FriendFragment fragment) {
			mFragment = new WeakReference<FriendFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			FriendFragment fragment = mFragment.get();
			if (fragment != null) {
				switch (msg.what) {
				case 101:
					// Toasts need a Context, so code 101 is dropped when the fragment is detached.
					if (fragment.getActivity() != null) {
						Toast.makeText(fragment.getActivity(), "数据库存储失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				case 100:
					// arg2 carries the sender and arg1 the receiver. For example, arg1=7 and
					// arg2=12 report fromid "12" and toid "7" with type "1". The report goes out
					// before the activity check, so it is sent even when no dialog can be shown.
					int fromid = msg.arg2;
					int toid = msg.arg1;
					fragment.updateServerState(String.valueOf(fromid), String.valueOf(toid), null, "1");
					if (fragment.getActivity() == null) {
						break;
					}
					new GGDialog().showTwoSelcetDialog(fragment.getActivity(), "好友请求", "有一个骚年想添加你为好友!", new GGDialog.OnDialogButtonClickedListenered() {

						@Override
						public void onConfirmClicked() {
							IMUIHelper.openAddFriendActivity(fragment.getActivity(), IntentConstant.Type.ACTIVITY_PERSON);
						}

						@Override
						public void onCancelClicked() {
						}
					});
					break;
				case 102:
					ApplyGroupEntity entity = (ApplyGroupEntity) msg.obj;
					String strFromId,strToId,strType="3";
					// Entity type 1 reverses the direction. Administrator "5", applicant "9" and
					// type 1 give from "5", to "9", type "4". Any other type gives from "9", to
					// "5", type "3".
					if (entity.getType()==1) {
						strFromId = entity.getAdministratorId();
						strToId = entity.getApplyId();
						strType="4";
					} else {
						strFromId = entity.getApplyId();
						strToId = entity.getAdministratorId();
					}
					
					fragment.updateServerState(strFromId, strToId, entity.getGroupId(), strType);
					
					break;
				default:
					break;
				}
			}
		}
	};

	private IMServiceConnector imServiceConnector = new IMServiceConnector() {

		@Override
		public void onServiceDisconnected() {
			// The guard avoids unregistering a subscriber that onDestroy may already have removed.
			if (EventBus.getDefault().isRegistered(FriendFragment.this)) {
				EventBus.getDefault().unregister(FriendFragment.this);
			}
		}

		@Override
		public void onIMServiceConnected() {
			imService = imServiceConnector.getIMService();
			// Registration follows the imService assignment because the handlers call imService.
			// Sticky registration also delivers the most recent sticky events at once, so a
			// request posted before the connection still reaches the handlers.
			EventBus.getDefault().registerSticky(FriendFragment.this);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imServiceConnector.connect(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated without a parent, so the container's layout params are not applied
		// to the root.
		View view = inflater.inflate(R.layout.fragment_friend, null);
		init(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// Unregistering before disconnecting keeps event handlers from running against a service
		// that is being released.
		imServiceConnector.disconnect(getActivity());
		super.onDestroy();
	};

	private void init(View view) {
		bt_message = (Button) view.findViewById(R.id.bt_message);
		bt_message.setOnClickListener(this);
		bt_friend = (Button) view.findViewById(R.id.bt_friend);
		bt_friend.setOnClickListener(this);
		// The message button starts highlighted because page 0 is shown first.
		bt_message.setTextColor(getResources().getColor(R.color.white));
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		view.findViewById(R.id.searchFriend).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IMUIHelper.openFriendSearchActivity(getActivity());
			}
		});
		ff_messageFragment = new FFMessageFragment();
		ff_friendFragment = new FFFriendFragment();

		mFragmentList.add(ff_messageFragment);
		mFragmentList.add(ff_friendFragment);

		// The child fragment manager nests both pages under this fragment's lifecycle.
		mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList);
		viewPager.setAdapter(mFragmentAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Both buttons are first reset to the default colour and no background, then only
				// the selected page's button is turned white.
				resetTextView();
				switch (position) {
				case 0:
					bt_message.setTextColor(getResources().getColor(R.color.white));
					break;
				case 1:
					bt_friend.setTextColor(getResources().getColor(R.color.white));
					break;
				default:
					break;
				}
				currentIndex = position;
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void resetTextView() {
		bt_message.setTextColor(getResources().getColor(R.color.default_blue_color));
		bt_message.setBackgroundResource(0);
		bt_friend.setTextColor(getResources().getColor(R.color.default_blue_color));
		bt_friend.setBackgroundResource(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_message:
			// setCurrentItem fires onPageSelected, which recolours the buttons. The guard skips
			// reselecting the page already shown.
			if (currentIndex != 0) {
				currentIndex = 0;
				viewPager.setCurrentItem(currentIndex);
			}
			break;
		case R.id.bt_friend:
			if (currentIndex != 1) {
				currentIndex = 1;
				viewPager.setCurrentItem(currentIndex);
			}
			break;
		default:
			break;
		}
	}

	// 收到添加好友请求时调用
	public void onEventMainThread(AddFriendEvent event) {
		// The notifying session id is the requester, and the logged-in user is the receiver. The
		// request is stored with state 0, and the helper receives mHandler for its callback.
		IMMessage.IMMsgAddFriendNotify addFriendNotify = (IMMessage.IMMsgAddFriendNotify) event.object;
		int fromid = addFriendNotify.getSessionId();
		int toid = IMLoginManager.instance().getLoginId();
		AddFriendEntity.getAddFriendEntity(toid, fromid, 0, mHandler, getActivity());
	}

	// 同意添加好友请求时调用
	public void onEventMainThread(AddFriendConfirmEvent event) {
		IMMessage.IMMsgAddFriendConfirmNotify addFriendConfirmNotify = (IMMessage.IMMsgAddFriendConfirmNotify) event.object;
		String fromid = "" + IMLoginManager.instance().getLoginId();
		String toid = "" + addFriendConfirmNotify.getSessionId();
		// Accepting a request reports type "2" with the logged-in user as sender. The new friend's
		// details are then requested from the contact manager.
		updateServerState(fromid, toid, null, "2");
		
		ArrayList<Integer> userIds = new ArrayList<Integer>(1);
		userIds.add(Integer.valueOf(toid));
		// imService is used without a null check. This handler only runs after
		// onIMServiceConnected has set imService and registered the fragment.
		imService.getContactManager().reqGetDetaillUsers(userIds);
	}
	
	
	

	public void onEventMainThread(ApplyGroupEvent event){
		IMMessage.IMMsgAddGroupMemberNotify notify = (IMMessage.IMMsgAddGroupMemberNotify)event.object;
		int groupId = notify.getGroupId();
		// The tab is 0 when event.type contains the marker text and 1 otherwise. It is passed to
		// the notification screen to choose its tab. It is final so the dialog listeners can
		// capture it.
		final int tabIndex = event.type.contains("剧")?0:1;
		
		switch (event.event) {
		case MSG_APPLY_GROUP:
			// For an application, the logged-in user is stored as administrator and the sender as
			// applicant, with flag 0.
			int administratorId = IMLoginManager.instance().getLoginId();
			int applyId = notify.getSessionId();
			ApplyGroupEntity.setApplyGroupEntity(administratorId, applyId, groupId, 0, mHandler, getActivity());
			new GGDialog().showTwoSelcetDialog(getActivity(), event.type+"请求", "有一个小弟要投靠你!", new GGDialog.OnDialogButtonClickedListenered() {
				
				@Override
				public void onConfirmClicked() {
					IMUIHelper.openGroupMessageNotifyActivity(getActivity(), tabIndex);
				}
				
				@Override
				public void onCancelClicked() {
					
				}
			});
			break;
		case MSG_INVITED_GROUP:
			// For an invitation, the sender is stored as administrator and the logged-in user as
			// applicant, with flag 1. This matches MyHandler's type 1 branch.
			int address = notify.getSessionId();
			int application = IMLoginManager.instance().getLoginId();
			ApplyGroupEntity.setApplyGroupEntity(address, application, groupId, 1, mHandler, getActivity());
			new GGDialog().showTwoSelcetDialog(getActivity(),event.type+"邀请", "有一个"+event.type+"邀请你", new GGDialog.OnDialogButtonClickedListenered() {
				
				@Override
				public void onConfirmClicked() {
					IMUIHelper.openGroupMessageNotifyActivity(getActivity(), tabIndex);
				}
				
				@Override
				public void onCancelClicked() {
					
				}
			});
			break;
			
		}
	}
	
	
	public void onEventMainThread(ApplyGroupConfirmEvent event){
		// Both confirmations report type "4" with the group id. An application confirmation uses
		// the logged-in user as sender. An invite confirmation uses the notify's user id instead.
		IMMessage.IMMsgAddGroupMemberConfirmNotify addFriendConfirmNotify = (IMMessage.IMMsgAddGroupMemberConfirmNotify) event.object;
		String fromid,toid;
		switch (event.event) {
		case MSG_APPLY_GROUP_CONFIRM:
			fromid = "" + IMLoginManager.instance().getLoginId();
			toid = "" + addFriendConfirmNotify.getSessionId();
			Toast.makeText(getActivity(), "管理员已同意你的申请！",Toast.LENGTH_SHORT).show();
			updateServerState(fromid, toid, String.valueOf(addFriendConfirmNotify.getGroupId()), "4");
			break;
		case MSG_INVITE_GROUP_CONFIRM:
			fromid = "" + addFriendConfirmNotify.getUserId();
			toid = "" + addFriendConfirmNotify.getSessionId();
			Toast.makeText(getActivity(), "对方已接受你的邀请！",Toast.LENGTH_SHORT).show();
			updateServerState(fromid, toid, String.valueOf(addFriendConfirmNotify.getGroupId()), "4");
			break;
		}
	}
	

	protected void dialog(int oid, String message) {
		// Builds a plain alert with the given message. Its positive button opens the add-friend
		// screen, and both buttons dismiss the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);

		builder.setPositiveButton("验收", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				IMUIHelper.openAddFriendActivity(getActivity(), IntentConstant.Type.ACTIVITY_PERSON);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Reports the state of a notification to the server.
	 */
	private void updateServerState(String fromid, String toid,String groupid, String type) {
		// The logged-in user id is re-read on each call and sent as uid, separate from fromid and
		// toid.
		String uid = "" + IMLoginManager.instance().getLoginId();
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("fromid", fromid);
		params.addBodyParameter("toid", toid);
		params.addBodyParameter("type", type);
		params.addBodyParameter("token", "1");
		// Friend reports pass null, so groupid is only sent for group notifications.
		if (groupid!=null) {
			params.addBodyParameter("groupid", groupid);
		}
		String url = "http://203.0.113.1:10001/UpdateNotifyState";
		HttpUtils http = new HttpUtils();
		// The POST is asynchronous, and both callbacks are empty, so the caller never learns the
		// outcome.
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * Serves the pages straight from the list it is given. Position is the list index, and the
	 * count is the list size.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentList = new ArrayList<Fragment>();

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			// The caller's list replaces the default empty list, so the pager sees later changes
			// to mFragmentList.
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}
}
