/*
 * Shows another user's profile. onCreate reads the peer ID from the "preeid" extra, binds the
 * views, and sets the title from a remark name when a session key extra is present. It then posts
 * to a person-info endpoint and fills the avatar, name, ID, counts, intro and gender from the
 * "personinfo" object. The chat row is revealed only when that object's isfriend is "1". A popup
 * on the right button reports the user or deletes the friend; deleting also removes the private
 * Rong IM conversation and closes the screen.
 */
package com.velrorix.ui.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.RemarkNameManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.widget.CircularImage;
import com.velrorix.utils.IMUIHelper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.json.JSONObject;

public class FriendDataActivity extends TTBaseActivity {

	private TextView name;
	private TextView gender;
	private TextView tv_mem_id;
	private TextView tv_mem_info;
	private TextView tv_mem_like;
	private TextView tv_mem_zixi;
	private TextView tv_mem_create_num;

	private RelativeLayout rl_chat;// 聊天页面

	private CircularImage friendHeadImg;

	private String friendid;
	/**
	 * Root returned by inflating into topContentView; every view lookup goes through it, so it
	 * must be set before initFindView.
	 */
	private View view;

	private String curSessionKey;

	private PopupWindow mPopupWindow;


	/**
	 * With no "chat_session_key" extra this returns without setting a title; otherwise the remark
	 * nickname for friendid becomes the title when it is non-empty.
	 */
	private void initView() {
		if(view == null){
			return;
		}

		curSessionKey = getIntent().getStringExtra("chat_session_key");
		if(TextUtils.isEmpty(curSessionKey)){
			return;
		}
		String mainName = RemarkNameManager.getInstance().getNickNameByUserId(friendid);
		if(!TextUtils.isEmpty(mainName)){
			setTitle(mainName);
		}
	}

	//加载个人信息
	private void getFriendInfo() {
		// The logged-in user is sent as uid and the profile owner as pid.
		String uid = LoginManager.getInstance().getLoginUid(this);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("pid", friendid); // 查看别人id
		params.addBodyParameter("groupid", "0");// 不分组
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetPersonInfo",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						JSONObject object;
						try {
							object = new JSONObject(responseInfo.result);
							if (object.getString("result").equals("1")) {
								JSONObject ob = object
										.getJSONObject("personinfo");

								// A new BitmapUtils is built per response; an image that fails to
								// load shows default_head_img.
								BitmapUtils bitmapUtils = new BitmapUtils(FriendDataActivity.this);
								bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head_img);
								
								bitmapUtils.display(friendHeadImg, ob.getString("portrait"));

								name.setText(ob.getString("nickname"));
								tv_mem_id.setText(ob.getString("id"));
								tv_mem_like.setText(ob.getString("likeStorys"));
								tv_mem_info.setText(ob.getString("intro"));
								tv_mem_zixi.setText(ob.getString("storycount"));
								tv_mem_create_num.setText(ob
										.getString("wordcount"));
								
								// Any value other than "1", including an empty string, gets the
								// second label.
								if(ob.getString("gender").equals("1")){
									gender.setText("男");
								}
								else{
									gender.setText("女");
								}
								
								// The chat row is only ever made visible here, never hidden, so
								// its state when isfriend is not "1" comes from the layout.
								if(ob.getString("isfriend").equals("1")){//如果为好友，显示聊天
								view.findViewById(R.id.rl_chat).setVisibility(View.VISIBLE);

								}

							}

						} catch (Exception e) {
							// A missing key stops binding at that point; fields already set keep
							// their new text.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(FriendDataActivity.this, msg,
								Toast.LENGTH_LONG).show();

					}
				});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(this, R.layout.activity_friend_data,
				topContentView);
		// Read before getFriendInfo, since both the request and the popup actions use it.
		friendid = getIntent().getStringExtra("preeid");
		
		initFindView();
		initView();
		getFriendInfo();
		
		setLeftButton(R.drawable.back_default_btn);
		
		setRightButton(R.drawable.icon_more);
		
		View contentView = View.inflate(this, R.layout.pop_report, null);

		contentView.findViewById(R.id.popSet).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				IMUIHelper.openReportPersonActivity(FriendDataActivity.this, friendid);
				mPopupWindow.dismiss();
			}
		});

		//删除该好友
		contentView.findViewById(R.id.popDel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Neither call's outcome is awaited; the toast and finish run immediately after
				// both are issued.
				ClientManager.getInstance().get("http://star.app.example/api/v3/user/friend/del?uid=" + friendid + "&type=all", null);
				RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, friendid, null);
				showToast("删除成功");
				finish();
				mPopupWindow.dismiss();
			}
		});

		// A focusable popup takes touches. Outside taps dismiss it because a background drawable
		// is set as well.
		mPopupWindow = new PopupWindow(contentView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

		topRightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Anchors the popup directly below the right title button.
				mPopupWindow.showAsDropDown(topRightBtn);
			}
		});
	}

	//初始化所有的组件
	private void initFindView() {
		name = (TextView) view.findViewById(R.id.tv_mem_name);
		tv_mem_id = (TextView) view.findViewById(R.id.tv_mem_id);
		friendHeadImg = (CircularImage) view.findViewById(R.id.friendHeadImg1);// 好友头像
		tv_mem_like = (TextView) view.findViewById(R.id.tv_mem_like);// 喜欢的故事
		gender = (TextView) view.findViewById(R.id.gender);
		tv_mem_info = (TextView) view.findViewById(R.id.tv_mem_info);// 座右铭
		tv_mem_create_num = (TextView) view
				.findViewById(R.id.tv_mem_create_num);// 创造的字数
		tv_mem_zixi = (TextView) view.findViewById(R.id.tv_mem_zixi);// 创造的故事多少
		
		rl_chat = (RelativeLayout) view.findViewById(R.id.rl_chat);
		// Tapping the chat row only closes this screen.
		rl_chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

	}

}
