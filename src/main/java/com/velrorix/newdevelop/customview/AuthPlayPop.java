/*
 * Shows a small drop-down menu in a PopupWindow and routes each row tap. The constructor inflates
 * the layout, wires every row to onClick and builds the window; showPop anchors it below a view
 * and hidePop closes it. Callers must set the story and group ids with setGroupIds and the card
 * view with setAuthplayTopView before taps need them. onClick closes the menu after every tap.
 */
package com.velrorix.newdevelop.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.im.basemng.LoginManager;
import com.velrorix.R;
import com.velrorix.newdevelop.activity.SceneInfoActivity;
import com.velrorix.newdevelop.activity.SceneMyRoleInfoActivity;
import com.velrorix.qr.utils.TextUtil;
import com.velrorix.utils.UMUtils;

public class AuthPlayPop implements View.OnClickListener {

	private Context context;
	private View view;
	private PopupWindow popupWindow;

	private LinearLayout ll_hook;
	private LinearLayout ll_new;
	private LinearLayout ll_scene;
	private LinearLayout ll_my;

	private String storyId;
	private String groupId;

	/**
	 * Follows only calls to showPop and hidePop. A dismissal by an outside touch goes to
	 * dismissListener and leaves this flag unchanged.
	 */
	private boolean isPopShoing;
	/**
	 * Screen density, used in hidePopItem to turn dp values into pixels.
	 */
	private float density;
	private View line_hook;

	private PopupWindow.OnDismissListener dismissListener;
	private AuthplayTopView authplayTopView;

	public AuthPlayPop(Context context, PopupWindow.OnDismissListener dismissListener) {
		this.context = context;
		this.dismissListener = dismissListener;
		initView(context);
		initPop();
	}

	private void initView(Context context) {
		density = context.getResources().getDisplayMetrics().density;
		view = LayoutInflater.from(context).inflate(R.layout.pop_auth_play_chat, null);
		ll_hook = (LinearLayout) view.findViewById(R.id.ll_hook_auth_play_pop);
		ll_new = (LinearLayout) view.findViewById(R.id.ll_new_auth_play_pop);
		ll_scene = (LinearLayout) view.findViewById(R.id.ll_scene_auth_play_pop);
		ll_my = (LinearLayout) view.findViewById(R.id.ll_my_auth_play_pop);
		line_hook = view.findViewById(R.id.line_hook_auth_play_pop);
		ll_hook.setOnClickListener(this);
		ll_new.setOnClickListener(this);
		ll_scene.setOnClickListener(this);
		ll_my.setOnClickListener(this);
	}

	private void initPop(){
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// Setting a background drawable together with setOutsideTouchable lets a touch outside the
		// window dismiss it, which then reaches dismissListener.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(dismissListener);
	}

	public void hidePopItem(){
		// Fixed height of 150 dp in pixels: at density 2.0 this is 300 px, and the top margin
		// below becomes 16 px.
		int height = (int) (150*density);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_new.getLayoutParams();
		layoutParams.setMargins(0,(int)(8*density),0,0);
		ll_new.setLayoutParams(layoutParams);
		line_hook.setVisibility(View.GONE);
		ll_hook.setVisibility(View.GONE);
		popupWindow.setHeight(height);
	}

	public void setAuthplayTopView(AuthplayTopView authplayTopView){
		this.authplayTopView = authplayTopView;
	}

	public void setGroupIds(String storId, String groupId){
		this.storyId = storId;
		this.groupId = groupId;
	}

	public boolean showPop(View root){
		boolean isTrue = false;
		// Opens only when the window is not already up. A second call while it is showing returns
		// false and sets the flag to false, although the window stays open.
		if (popupWindow!= null && !popupWindow.isShowing()){
			popupWindow.showAsDropDown(root,0,0);
			isTrue = true;
			isPopShoing = true;
		}else {
			isPopShoing = false;
		}

		return isTrue;
	}

	public void hidePop(){
		if (popupWindow!= null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		isPopShoing = false;
	}

	public boolean isShowing(){
		return isPopShoing;
	}

	@Override
	public void onClick(View v) {
		// Every branch casts context to Activity, so the popup must be built with an Activity. The
		// hook row has no case here, so tapping it only closes the menu.
		switch (v.getId()){
			case R.id.ll_new_auth_play_pop:
				UMUtils.markClickEvent(((Activity)context), "3_1_Title_New");
				// The card is shown only when it is not already up, so its show animation is not
				// started again.
				if (authplayTopView != null && !authplayTopView.isCardShowing()){
					authplayTopView.setVisibility(View.VISIBLE);
					authplayTopView.showView(true);
				}
				break;
			case R.id.ll_scene_auth_play_pop:
				UMUtils.markClickEvent(((Activity)context), "3_1_Title_FilmDetail");
				// The scene page needs both ids; if either is empty, the tap only closes the menu.
				if (!TextUtil.isEmpty(storyId) && !TextUtil.isEmpty(groupId)){
					SceneInfoActivity.openSelf((Activity) context,storyId,groupId);
				}
				break;
			case R.id.ll_my_auth_play_pop:
				UMUtils.markClickEvent(((Activity)context), "3_1_Title_MyDetail");
				SceneMyRoleInfoActivity.openSelf((Activity) context, LoginManager.getInstance().getLoginUid(context),storyId,groupId);
				break;
		}
		hidePop();
	}
}
