/*
 * Shows one family's profile page. onCreate reads the family id and the viewer's role from the
 * launching Intent, builds the view and its report popup, and binds to the IM service. Each
 * onStart posts the id to GetFamilyInfo. The HTTP callback parses the JSON into
 * familyInfoDetailedEntity and sends message 100 to mHandler, which runs initView to fill the
 * labels and show the controls the role allows. Clicks then open edit screens, open the group
 * chat, or send a join request through the IM service, so initView and onClick both depend on the
 * entity having loaded first.
 */
package com.velrorix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.DB.entity.FamilyInfoDetailedEntity;
import com.velrorix.DB.entity.MemberEntity;
import com.velrorix.R;
import com.velrorix.config.IntentConstant;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.customview.VhawkPopupWindow;
import com.velrorix.utils.IMUIHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyDataActivity extends Activity implements View.OnClickListener{
	/**
	 * Family id from the "family_id" extra; it is only sent as the familyid request parameter, and
	 * everything displayed or sent afterwards uses the id the server returns.
	 */
	private String familyid;
	private VhawkPopupWindow window;
	private View view;
	private ImageView imgVip;
	private ImageView iv_menu;
	/**
	 * Set only by a successful GetFamilyInfo response, so it is null until then; every onStart
	 * reload replaces it with a fresh instance.
	 */
	private FamilyInfoDetailedEntity familyInfoDetailedEntity;
	/**
	 * Assigned when the service binding completes; applyGroup dereferences it, so a join request
	 * needs the binding to be live.
	 */
	private IMService imService;
	/**
	 * Viewer role from the "FamilyDataActivity_Type" extra; it decides which edit buttons appear,
	 * the bottom bar label and what tapping the bottom bar does.
	 */
	private IntentConstant.FamilyDataActivityType familyDataActivityType;

	/**
	 * Created while the activity is constructed, so it is tied to the main looper and initView
	 * runs on the UI thread. Message 100 means the entity is ready; other codes, such as the 101
	 * sent on failure, fall through to the default branch.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				initView();
				break;

			default:
				break;
			}
		}

	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Binding starts here and is released in onDestroy; imService stays null until
		// onIMServiceConnected fires.
		imServiceConnector.connect(this);
		
		familyid = getIntent().getStringExtra("family_id");
		familyDataActivityType = (IntentConstant.FamilyDataActivityType) getIntent().getSerializableExtra("FamilyDataActivity_Type");

		// Inflated with no parent and kept in the view field, so child views can be wired before
		// setContentView at the end of onCreate.
		view = getLayoutInflater().inflate(
				R.layout.activity_family_data_administrator, null);
		
		// The popup must exist before the menu icon's click listener can call window.showPop.
		initMenu();
		
		view.findViewById(R.id.storyBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
		
		iv_menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every role, including any not listed, reaches showPop, so every viewer gets the
				// same report menu.
				switch (familyDataActivityType) {
				case TYPE_ADMIN:
				case TYPE_MEMBER:
					window.showPop(iv_menu);
					break;
				default:
					window.showPop(iv_menu);
					break;
				}
			}
		});
		setContentView(view);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the screen, so a name or nickname changed in an edit screen
		// shows up after the reload.
		getFamilyInfoDetailed();

	}
	
	
	/**
	 * Requires familyInfoDetailedEntity to be set, which is why it is only reached through message
	 * 100 after a successful parse.
	 */
	private void initView(){
		findViewById(R.id.ll_bottom).setOnClickListener(this);
		
		// Admins get both the family-name and nickname edit buttons, members get only the nickname
		// one, and non-members keep both hidden and see the bottom label changed to the apply
		// text.
		switch (familyDataActivityType) {
		case TYPE_ADMIN:
			findViewById(R.id.iv_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_name_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_name_btn).setOnClickListener(FamilyDataActivity.this);
			findViewById(R.id.iv_nickname_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_nickname_btn).setOnClickListener(FamilyDataActivity.this);
			break;
		case TYPE_MEMBER:
			findViewById(R.id.iv_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_nickname_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_nickname_btn).setOnClickListener(FamilyDataActivity.this);
			break;
		case TYPE_NOT_MEMBER:
			((TextView) findViewById(R.id.tv_bottom)).setText("申请");
			break;
		}
		
		imgVip = (ImageView) view.findViewById(R.id.img_vip);
		// Only the exact string "1" counts as VIP; any other value hides the badge.
		if (familyInfoDetailedEntity.getIsvip().equals("1")) {
			imgVip.setVisibility(View.VISIBLE);
		} else {
			imgVip.setVisibility(View.GONE);
		}
		
		TextView tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_nickname.setText(familyInfoDetailedEntity.getNickname());
		// Non-members see a fixed label in place of the nickname set just above.
		switch (familyDataActivityType) {
		case TYPE_ADMIN:
		case TYPE_MEMBER:
			tv_nickname.setText(familyInfoDetailedEntity.getNickname());
			break;
		case TYPE_NOT_MEMBER:
			tv_nickname.setText("非成员");
			break;
		}
		
		TextView tv_member_num = (TextView) findViewById(R.id.tv_member_num);
		// The count is the size of the parsed members array; for example, three entries display
		// "3".
		tv_member_num.setText(""+familyInfoDetailedEntity.getMember_num());
		
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(familyInfoDetailedEntity.getName());
		
		TextView tv_id = (TextView) findViewById(R.id.tv_id);
		tv_id.setText(familyInfoDetailedEntity.getId());
		
		TextView tv_ownernickname = (TextView) findViewById(R.id.tv_ownernickname);
		tv_ownernickname.setText(familyInfoDetailedEntity.getOwnername());
		
		TextView tv_intro = (TextView) findViewById(R.id.tv_intro);
		tv_intro.setText(""+familyInfoDetailedEntity.getIntro());
		
		ImageView family_member_icon = (ImageView) findViewById(R.id.family_member_icon);
		// A new BitmapUtils is created on each load; if the portrait URL cannot be loaded, the
		// default portrait drawable is shown.
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.tt_default_user_portrait_corner);
		bitmapUtils.display(family_member_icon, familyInfoDetailedEntity.getPortrait());
	}

	private void initMenu() {

		window = new VhawkPopupWindow();
		window.setOnPopItemClicked(new VhawkPopupWindow.OnPopItemClickedListener() {

			@Override
			public void onPopItemClicked(int position, View view) {

				// Position 0 is the only row the adapter below provides, so every item click opens
				// ReportActivity.
				switch (position) {
				case 0:// 举报
					Intent intent = new Intent(FamilyDataActivity.this,
							ReportActivity.class);
					FamilyDataActivity.this.startActivity(intent);
					break;
					
				default:
					break;
				}

			}
		});
		
		// getCount returns 1, so the popup always holds exactly one row, the report entry.
		BaseAdapter adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Object getItem(int position) {
				return "test";
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = View.inflate(FamilyDataActivity.this,
						R.layout.tv_item, null);
				((TextView) view.findViewById(R.id.tv_item)).setText("举报");
				return view;
			}
		};
		window.initPopUpwindow(this, adapter,
				0);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with connect in onCreate so the service binding does not outlive the activity.
		imServiceConnector.disconnect(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_nickname_btn:
			//家族成员昵称修改
			IMUIHelper.openModifyFamilyPersonInfoActivity(this,IntentConstant.ModifyFamilyPersonInfoActivityTYPE.TYPE_PERSON_NICKNAME,String.valueOf(familyInfoDetailedEntity.getId()));
			break;
		case R.id.iv_name_btn:
			
			IMUIHelper.openModifyFamilyPersonInfoActivity(this,IntentConstant.ModifyFamilyPersonInfoActivityTYPE.TYPE_FAMILY_NAME,String.valueOf(familyInfoDetailedEntity.getId()));
			break;
		case R.id.ll_bottom:
			switch (familyDataActivityType) {
			case TYPE_ADMIN:
			case TYPE_MEMBER:
				// Builds the chat session key from a "2_" prefix and the family id; for example,
				// id 15 gives "2_15".
				String sessionKey = "2_"+familyInfoDetailedEntity.getId();
				IMUIHelper.openChatActivity(this, sessionKey);
				break;
			case TYPE_NOT_MEMBER:
				// Non-members send a join request instead of opening the chat.
				applyGroup();
				break;
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Posts uid, familyid and token. A result of "1" builds the entity and its member list and
	 * signals 100; any other result or an HTTP failure signals 101.
	 */
	private void getFamilyInfoDetailed(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", String.valueOf(IMLoginManager.instance().getLoginId()));
		params.addBodyParameter("familyid", familyid);
		params.addBodyParameter("token", "1");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetFamilyInfo",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Message msg = new Message();
							JSONObject object = new JSONObject(responseInfo.result);
							String result = object.getString("result");
							// Any missing key makes getString or getJSONArray throw into the
							// catch, so no message is sent and the page stays unfilled.
							if(result.equals("1")){
								JSONObject obj = object.getJSONObject("familyinfo");
								familyInfoDetailedEntity = new FamilyInfoDetailedEntity();
								familyInfoDetailedEntity.setId(obj.getString("id"));
								familyInfoDetailedEntity.setIntro(obj.getString("intro"));
								familyInfoDetailedEntity.setIsvip(obj.getString("isvip"));
								familyInfoDetailedEntity.setName(obj.getString("name"));
								familyInfoDetailedEntity.setNickname(obj.getString("nickname"));
								familyInfoDetailedEntity.setOwnerid(obj.getString("ownerid"));
								familyInfoDetailedEntity.setOwnername(obj.getString("ownername"));
								familyInfoDetailedEntity.setOwnernickname(obj.getString("ownernickname"));
								familyInfoDetailedEntity.setPortrait(obj.getString("portrait"));
								familyInfoDetailedEntity.setRank(obj.getString("rank"));
								familyInfoDetailedEntity.setCreattime(obj.getString("creattime"));
								JSONArray array = obj.getJSONArray("members");
								ArrayList<MemberEntity> member_list = new ArrayList<MemberEntity>();
								for(int i = 0;i < array.length();i++){
									JSONObject obj_member = array.getJSONObject(i);
									MemberEntity entity1 = new MemberEntity();
									entity1.setId(obj_member.getString("id"));
									entity1.setTitle(obj_member.getString("title"));
									entity1.setNickname(obj_member.getString("nickname"));
									entity1.setPortrait(obj_member.getString("portrait"));
									member_list.add(entity1);
								}
								familyInfoDetailedEntity.setMemberList(member_list);
								// The member count is derived from the list just parsed, not read
								// from the response.
								familyInfoDetailedEntity.setMember_num(member_list.size());
								msg.what = 100;
								mHandler.sendMessage(msg);
							}else{
								msg.what = 101;
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mHandler.sendEmptyMessage(101);
					}
				});
		
	}
	
	/**
	 * Initialised with the activity before onCreate runs, so connect can use it there;
	 * getIMService is read only once the connection is reported.
	 */
	private IMServiceConnector imServiceConnector = new IMServiceConnector() {
		@Override
		public void onIMServiceConnected() {
			imService = imServiceConnector.getIMService();
		}

		@Override
		public void onServiceDisconnected() {

		}
	};

	/**
	 * Sends a group add request with the owner as admin, the family as group and an empty member
	 * set, then shows a toast and switches the bottom label to the applied text. Both ids must
	 * parse as integers, or Integer.valueOf throws NumberFormatException before anything is sent.
	 */
	private void applyGroup() {
		Set<Integer> memberIds = new HashSet<Integer>();
		Integer adminid = Integer.valueOf(familyInfoDetailedEntity.getOwnerid());
		Integer groupid = Integer.valueOf(familyInfoDetailedEntity.getId());
		imService.getMessageManager().sendMsgGroupAddMemberReq(adminid, groupid, memberIds);
		Toast.makeText(FamilyDataActivity.this, "请求已发出！", Toast.LENGTH_SHORT).show();
		((TextView) findViewById(R.id.tv_bottom)).setText("已申请");
		findViewById(R.id.tv_bottom).setClickable(false);
	}
	
	
}
