/*
 * Shows another user's profile page and its bottom action bar. onResume fetches the user's details
 * over HTTP. The network callbacks send numbered messages to mHandler, which builds or refreshes a
 * MyHomeGridFragment and sets the buttons from the friend and master status. Buttons open the
 * add-friend dialog, group editing, chat, report or settings. The master button either sends a
 * master request or confirms ending the relation. FriendEvent broadcasts and result code 57 update
 * the cached status. The view fields are bound only after the first successful load, so every
 * button handler depends on mHomeinfo being set.
 */
package com.velrorix.ui.activity.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.im.apiutils.ClientManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.im.entity.UserInfoResult;
import com.im.entity.YxConversation;
import com.im.utils.ActLauncher;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.imservice.event.FriendEvent;
import com.velrorix.ui.activity.base.TTBaseNewActivity;
import com.velrorix.ui.fragment.home.MyHomeGridFragment;
import com.velrorix.utils.DialogHelper;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.T;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 他人主页
 * 
 */
public class OtherHomeActivity extends TTBaseNewActivity implements View.OnClickListener {

	/**
	 * Created on the first successful load and replaced when the cos state of the loaded info
	 * changes; null until then.
	 */
	private MyHomeGridFragment mFragment;
	/**
	 * Cached profile data; null until a successful response, and onResume uses that null to decide
	 * whether to fetch.
	 */
	private UserInfoModel.InfoType mHomeinfo;

	TextView tvHomeTitle;
	TextView tvHomeAddFriend;
	TextView tvHomeMaster;
	TextView tvHomeDeleteFri;
	TextView tvHomeChat;

	View vLabel0;
	View vLabel1;
	View vLabel2;

	ImageView iv_more;
	View topBar;

	/**
	 * Id of the profile being shown, taken from the PERSON_ID extra; if that extra is absent it is
	 * null and reqHomeInfo sends nothing.
	 */
	private String personid = "0";
	private String loginId = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_home);
		// Compared with personid in findViews to tell whether this is the user's own page.
		loginId = LoginManager.getInstance().getLoginUid(this);
		personid = getIntent().getStringExtra("PERSON_ID");
		// Lets onEventMainThread receive FriendEvent posts until onDestroy unregisters it.
		EventBus.getDefault().register(this);
	}

	/**
	 * Runs on every successful load from onReceiveHomeInfoResponse, so the view fields stay null
	 * before the first response and listeners are set again on each reload.
	 */
	private void findViews() {
		tvHomeTitle = (TextView) findViewById(R.id.tv_title_user_homepage);
		tvHomeAddFriend = (TextView) findViewById(R.id.tv_home_add_friend);
		tvHomeMaster = (TextView) findViewById(R.id.tv_home_master);
		tvHomeDeleteFri = (TextView) findViewById(R.id.tv_home_delete_friend);
		tvHomeChat = (TextView) findViewById(R.id.tv_home_chat);
		vLabel0 = findViewById(R.id.iv_bottom_0);
		vLabel1 = findViewById(R.id.iv_bottom_1);
		vLabel2 = findViewById(R.id.iv_bottom_2);
		iv_more = (ImageView) findViewById(R.id.tv_more);
		topBar = findViewById(R.id.rel_toplayout_userhome);

		topBar.setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.iv_back).setOnClickListener(OtherHomeActivity.this);
		tvHomeChat.setOnClickListener(OtherHomeActivity.this);
		tvHomeDeleteFri.setOnClickListener(OtherHomeActivity.this);
		tvHomeMaster.setOnClickListener(OtherHomeActivity.this);
		tvHomeAddFriend.setOnClickListener(OtherHomeActivity.this);
		iv_more.setOnClickListener(OtherHomeActivity.this);
		// On the user's own page the bottom bar and the more button are hidden and the title
		// changes.
		if (TextUtils.equals(loginId, personid)) {
			findViewById(R.id.rel_home_bottom).setVisibility(View.GONE);
			tvHomeTitle.setText("我的主页");
			iv_more.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// A pending request, status "1", is reset to "0" in the cached model only; the button text
		// follows at the next showButtonStatus call.
		if (mHomeinfo != null && mHomeinfo.personinfo != null
				&& mHomeinfo.personinfo.getAddMasterStatus().equals("1"))
			mHomeinfo.personinfo.setAddMasterStatus("0");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches only while nothing is loaded, so returning to a loaded page does not reload it.
		if (mHomeinfo == null)
			reqHomeInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Pending messages are dropped and the handler is nulled; each callback checks for null,
		// so responses that arrive after destruction are ignored.
		mHandler.removeCallbacksAndMessages(null);
		mHandler = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A view whose id is 101 triggers a reload.
		case 101:
			reqHomeInfo();
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_home_add_friend:
			UMUtils.markClickEvent(this, "9_add_1");
			// Only a non-friend ("0") gets the dialog; Integer.valueOf throws
			// NumberFormatException if personid is not numeric.
			if (mHomeinfo.personinfo.getIsfriend().equals("0")) {
				DialogHelper.showAddFriendDialog(
						this,
						Integer.valueOf(personid),
						new DialogHelper.DialogListener() {
							@Override
							public void addNewItem(String dialogContent) {
								UMUtils.markClickEvent(OtherHomeActivity.this,
										"9_add_2");
								UMUtils.markClickEvent(OtherHomeActivity.this,
										"9_nonfriend_addSucceed");
							}
						});
			}
			break;
		case R.id.tv_home_master:

			UMUtils.markClickEvent(this, "9_friend_study");
			// "0" opens the explanation dialog before requesting, and "2" asks to end the
			// relation; "1" (pending) and any other value do nothing.
			String masterStatus = mHomeinfo.personinfo.getAddMasterStatus();
			if (TextUtils.isEmpty(masterStatus))
				break;
			if (masterStatus.equals("0")) {
				requestMasterAddOrCancel();
			} else if (masterStatus.equals("2")) {
				showDismissMasterRelationDialog();
			}

			break;
		case R.id.tv_home_delete_friend:
			UMUtils.markClickEvent(this, "9_friend_groupSet");
			IMUIHelper.openEditFriendGroupActivity(OtherHomeActivity.this,
					personid);
			break;
		case R.id.tv_home_chat:
			UMUtils.markClickEvent(this, "9_friend_message");
			ActLauncher.openChatActivity(
					this,
					YxConversation.obtain(Conversation.ConversationType.PRIVATE,
							personid, mHomeinfo.personinfo.getNickname()));
			break;
		case R.id.tv_more:

			// Non-friends get the report page; friends get the settings page.
			if (mHomeinfo.personinfo.getIsfriend().equals("0")) {
				IMUIHelper.openReportPersonActivity(OtherHomeActivity.this,
						personid);
				UMUtils.markClickEvent(this, "9_nonfriend_reportSucceed");
			} else {
				IMUIHelper.openFriendSettingActivity(OtherHomeActivity.this,
						personid);
				UMUtils.markClickEvent(this, "9_friend_more");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		// Only RESULT_OK is handled, and super.onActivityResult is also called only in that case.
		if (RESULT_OK == resCode) {
			switch (reqCode) {
			// Request code 57 carries the REMARK_NAME and DELETE_FRIEND extras.
			case 57:
				String remarkName = data.getStringExtra("REMARK_NAME");
				boolean delete = data.getBooleanExtra("DELETE_FRIEND", false);
				// On deletion the page is marked non-friend, the private conversation is removed
				// and TYPE_DELETE is broadcast before the activity closes.
				if (delete) {
					mHomeinfo.personinfo.setIsfriend("0");
					mFragment.setFriendName(mHomeinfo.personinfo.getNickname());
					showButtonStatus(false, mHomeinfo.personinfo
							.getAddMasterStatus());
					ConversationManager.getInstance().removeConversation(
							YxConversation.obtain(
									Conversation.ConversationType.PRIVATE,
									personid, ""));
					EventBus.getDefault().post(
							new FriendEvent(
									FriendEvent.Event.TYPE_DELETE, personid));
					finish();
				} else if (mFragment != null) {
					// Otherwise the fragment shows the new remark name.
					mFragment.setFriendName(remarkName);
				}

				break;
			default:
				break;
			}
			super.onActivityResult(reqCode, resCode, data);
		}
	}

	/**
	 * Message codes: 0 reloads, 10/11 set or clear the top bar background, 12 is the profile
	 * result, 13 a load failure, 20 the master-request result, 21 its network failure, 22 a
	 * removed relation. The fragment receives this handler through setType.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Skips any message handled after onDestroy has nulled the field.
			if (mHandler != null) {
				switch (msg.what) {
				case 0:
					reqHomeInfo();
					break;
				case 10:
					if (msg.obj instanceof BitmapDrawable) {
						topBar.setBackground((Drawable) msg.obj);
					}
					break;
				case 11:
					topBar.setBackgroundColor(Color.TRANSPARENT);
					break;
				case 12:
					// A missing or wrong-typed object only ends the fragment's loading state.
					if (msg.obj == null || !(msg.obj instanceof UserInfoResult)) {
						if (mFragment != null)
							mFragment.setRequestEnd();
					} else {
						UserInfoResult result = (UserInfoResult) msg.obj;
						onReceiveHomeInfoResponse(result);
					}

					break;
				case 20:
					if (msg.obj != null && msg.obj instanceof EnResultBase) {
						EnResultBase result = (EnResultBase) msg.obj;
						if (result.isResultOk()) {
							// Acts only while the status is still "0", so a second success after
							// moving to "1" pending is ignored.
							if (mHomeinfo.personinfo.getAddMasterStatus()
									.equals("0")) {
								T.show(getApplicationContext(),
										result.getErrMsg(), Toast.LENGTH_LONG);
								mHomeinfo.personinfo
										.setAddMasterStatus("1");
								showButtonStatus(mHomeinfo.personinfo
										.getIsfriend().equals("1"),
										"1");
							}
						} else {
							T.show(getApplicationContext(),
									result.getErrMsg(), Toast.LENGTH_LONG);
						}
					}
					break;
				case 13:
					if (mFragment != null)
						mFragment.setRequestEnd();
					// msg.obj can be an error string or a failed UserInfoResult; for example, a
					// UserInfoResult falls back to the fixed network error text.
					T.show(getApplicationContext(),
							(msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj))
									? (String) msg.obj : "网络错误，请稍后重试！",
							Toast.LENGTH_LONG);
					break;
				case 21:
					T.show(getApplicationContext(), "网络错误，请稍后重试！", Toast.LENGTH_LONG);
					break;
				case 22:
					T.show(getApplicationContext(), "已解除师徒关系", Toast.LENGTH_LONG);
					// Clears the relation locally, resets the status to "0" and redraws the
					// buttons.
					ConversationManager.getInstance().cancelMaster(personid);
					mHomeinfo.personinfo
							.setAddMasterStatus("0");
					showButtonStatus(mHomeinfo.personinfo.getIsfriend().equals(
							"1"), "0");
					break;
				}
			}
		}
	};

	/**
	 * A good result is sent as 12. A non-ok result, an error body or a failure text is sent as 13.
	 */
	private void reqHomeInfo() {
		if (!TextUtils.isEmpty(personid)) {
			String reqUrlStr = String
					.format("http://api.example/api/v3/user/detail?&uid=%s&type=android&showNovel=1",
							personid);
			ClientManager.getInstance().get(reqUrlStr,
					new ClientManager.ClientResponse<UserInfoResult>() {

						@Override
						public Type getType() {
							return UserInfoResult.class;
						}

						@Override
						public void onSucess(UserInfoResult result) {
							if (result != null && result.isResultOk()) {
								// Joins the interest list with 、 instead of commas; for example
								// "a,b" becomes "a、b".
								result.info.interesting = result.info.interesting
										.replaceAll(",", "、");
								if (mHandler != null)
									mHandler.obtainMessage(12, result)
											.sendToTarget();
							} else {
								if (mHandler != null)
									mHandler.obtainMessage(13, result)
											.sendToTarget();
							}
						}

						@Override
						public void onError(int code, String result) {
							if (mHandler != null)
								mHandler.obtainMessage(13, result)
										.sendToTarget();
						}

						@Override
						public void onFailed(Request request, IOException e) {
							if (mHandler != null)
								mHandler.obtainMessage(13, "网络错误，请稍后重试")
										.sendToTarget();

						}
					});
		}

	}

	/**
	 * Stores the new info and passes it to the fragment before binding the views and drawing the
	 * buttons.
	 */
	private void onReceiveHomeInfoResponse(UserInfoResult result) {
		if (result != null) {
			result.info.interesting = result.info.interesting.replaceAll(",",
					"、");
			// The existing fragment is reused unless its cos state differs from the new info.
			if(mFragment == null) {
				mFragment = new MyHomeGridFragment();
			} else if(mHomeinfo != null && mHomeinfo.isCosState() != result.info.isCosState()){
				mFragment = new MyHomeGridFragment();
			}
			mHomeinfo = result.info;
			mFragment.setType(result.info.isCosState(),
					false, "" + result.info.id, mHandler);

			mFragment.setOtherCartoon(result);
			
			// A fragment that is not yet attached is added while the activity is alive;
			// commitAllowingStateLoss still commits after state is saved. An attached one is
			// refreshed instead.
			if (!mFragment.isAdded() && mHandler != null) {
				getFragmentManager()
				.beginTransaction()
				.add(R.id.fl_other_fragment, mFragment)
				.commitAllowingStateLoss();
			} else {
				mFragment.setOtherRefresh();
			}
			
			// Must run before showButtonStatus, which uses the bound views.
			findViews();
			showButtonStatus(
					mHomeinfo.personinfo.getIsfriend().equals("1"),
					mHomeinfo.personinfo.getAddMasterStatus());
		}

	}

	/**
	 * Friend with status "2" shows only chat. Any other friend shows group edit and chat. A
	 * non-friend shows add-friend and the report icon. The master button is shown in every case.
	 */
	private void showButtonStatus(boolean friend, String addMasterStatus) {
		if (friend) {

			if (!TextUtils.isEmpty(addMasterStatus)
					&& addMasterStatus.equals("2")) {
				tvHomeAddFriend.setVisibility(View.GONE);
				tvHomeDeleteFri.setVisibility(View.GONE);
				tvHomeChat.setVisibility(View.VISIBLE);

				vLabel0.setVisibility(View.GONE);
				vLabel1.setVisibility(View.GONE);
				vLabel2.setVisibility(View.VISIBLE);
			} else {
				tvHomeAddFriend.setVisibility(View.GONE);
				tvHomeDeleteFri.setVisibility(View.VISIBLE);
				tvHomeChat.setVisibility(View.VISIBLE);

				vLabel0.setVisibility(View.GONE);
				vLabel1.setVisibility(View.VISIBLE);
				vLabel2.setVisibility(View.VISIBLE);
			}
		} else {
			iv_more.setImageResource(R.drawable.ic_other_report);
			tvHomeAddFriend.setVisibility(View.VISIBLE);
			tvHomeDeleteFri.setVisibility(View.GONE);
			tvHomeChat.setVisibility(View.GONE);

			vLabel0.setVisibility(View.VISIBLE);
			vLabel1.setVisibility(View.GONE);
			vLabel2.setVisibility(View.GONE);
		}

		tvHomeMaster.setVisibility(View.VISIBLE);
		showMasterStatus(addMasterStatus);

	}

	/**
	 * An empty value or one outside "0", "1" and "2" leaves the text unchanged. For "2" the role
	 * is read from masterOrApprentice: "master" gives the master label, and any other non-empty
	 * value gives the apprentice label.
	 */
	private void showMasterStatus(String addMasterStatus) {
		if (TextUtils.isEmpty(addMasterStatus)) {
			return;
		}
		if (addMasterStatus.equals("0")) {
			tvHomeMaster.setText("拜他为师");
		} else if (addMasterStatus.equals("1")) {
			tvHomeMaster.setText("拜师中");
		} else if (addMasterStatus.equals("2")) {
			if (!TextUtils.isEmpty(mHomeinfo.personinfo.getMasterOrApprentice())) {
				if (mHomeinfo.personinfo.getMasterOrApprentice().equals(
						"master")) {
					tvHomeMaster.setText("师父");
				} else {
					tvHomeMaster.setText("徒弟");
				}
			}

		}

	}

	/**
	 * Only status "0" shows the explanation; confirming calls addMaster and cancelling does
	 * nothing.
	 */
	private void requestMasterAddOrCancel() {

		String masterStatus = mHomeinfo.personinfo.getAddMasterStatus();
		if (TextUtils.isEmpty(masterStatus))
			return;

		if (masterStatus.equals("0")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("拜师说明");
			builder.setMessage("可以向多个用户发出拜师申请，但只能确立一个师徒关系；最先同意你拜师申请的用户，将成为你的师父。");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							addMaster();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.show();
		}

	}

	private void requesetMasterDelete() {
		// Appends "only" to the type parameter; only an ok result sends message 22, and errors and
		// failures change nothing on screen.
		String reqUrlStr = String
				.format("http://api.example/api/v3/user/friend/del?uid=%s&type=",
						personid) + "only";
		ClientManager.getInstance().get(reqUrlStr,
				new ClientManager.ClientResponse<EnResultBase>() {

					@Override
					public Type getType() {
						return EnResultBase.class;
					}

					@Override
					public void onSucess(EnResultBase result) {
						if (result != null && result.isResultOk() && mHandler != null) {
							mHandler.sendEmptyMessage(22);
						}
					}

					@Override
					public void onError(int code, String result) {
					}

					@Override
					public void onFailed(Request request, IOException e) {
					}
				});
	}

	private void showDismissMasterRelationDialog() {

		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要解除师徒关系吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						requesetMasterDelete();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 拜他为师
	 */
	public void addMaster() {
		// PUTs uid with type "1". A success of either outcome is sent as 20, which shows the
		// server message; errors and failures send 21.
		String url = "http://api.example/api/v3/user/master/add";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", personid);
		params.put("type", "1");
		ClientManager.getInstance().put(url, params,
				new ClientManager.ClientResponse<EnResultBase>() {

					@Override
					public Type getType() {
						return EnResultBase.class;
					}

					@Override
					public void onSucess(EnResultBase result) {
						if (mHandler != null)
							mHandler.obtainMessage(20, result).sendToTarget();

					}

					@Override
					public void onError(int code, String result) {
						if (mHandler != null)
							mHandler.sendEmptyMessage(21);
					}

					@Override
					public void onFailed(Request request, IOException e) {
						if (mHandler != null)
							mHandler.sendEmptyMessage(21);
					}
				});
	}

	public void onEventMainThread(FriendEvent event) {
		// the page info has not been loaded yet
		if (mHomeinfo == null || mHomeinfo.personinfo == null)
			return;
		// Only events for this profile change the status, but the buttons are redrawn for every
		// event once the info is loaded.
		if (TextUtils.equals(event.uid, personid)) {
			switch (event.eventType) {
			case TYPE_DELETE:
				mHomeinfo.personinfo.setIsfriend("0");
				break;
			case TYPE_MASTER_DEL:
				mHomeinfo.personinfo.setAddMasterStatus("0");
				break;
			}
		}

		showButtonStatus(mHomeinfo.personinfo.getIsfriend().equals("1"),
				mHomeinfo.personinfo.getAddMasterStatus());
	}
}
