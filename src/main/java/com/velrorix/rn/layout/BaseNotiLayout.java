/*
 * Base React Native view that inflates a shared layout with a top notice bar and item containers,
 * and reports back to JS through RCTEventEmitter. A single Handler runs two timed jobs: message 1
 * hides the notice 2.5 s after showTopNoti, and message 0 (FLAG_SEND_EVENT) sends a delayed
 * "topChange" event queued by sendDelayEvent. Selection events go out immediately as "topSelect",
 * carrying either a position or a type string. When onTouch is set as the touch listener of a
 * multi-line EditText, it keeps the parent from taking that field's scroll gestures.
 */
package com.velrorix.rn.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.velrorix.R;

public class BaseNotiLayout extends RelativeLayout implements View.OnTouchListener{
	// 提示信息
	protected View mLlNoti;
	protected TextView mTvNoti;
	//动画
	protected Animation mShowAnim;

	protected boolean mDebugLog = true;
	protected String TAG = "rn_base";

	//集合，列表控件
	protected ScrollView mSvItems;
	protected ListView mLvItems;
	private LinearLayout mRlItems;
	private final int FLAG_SEND_EVENT=0;

	public BaseNotiLayout(Context context) {
		super(context);
		initView();
	}
	public BaseNotiLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public BaseNotiLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	@TargetApi(21)
	public BaseNotiLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initView();
	}

	//当前需要添加事件的EditTextView
	protected EditText mFocusView=null;
	public  void  initView(){
		// Inflating with a null parent drops the root's XML layout_ attributes, so the root gets
		// this RelativeLayout's default layout params when it is added.
		View viewRoot= LayoutInflater.from(getContext()).inflate(R.layout.layout_base_noti, null);
		addView(viewRoot);

		mLlNoti = viewRoot.findViewById(R.id.ll_noti_msg);
		mTvNoti = (TextView) viewRoot.findViewById(R.id.tv_noti_msg);

		//显示动画
		mShowAnim= AnimationUtils.loadAnimation(getContext(), R.anim.anim_show_down);
		mRlItems=(LinearLayout)viewRoot.findViewById(R.id.ll_base_items);
		mSvItems=(ScrollView)viewRoot.findViewById(R.id.sv_base_items);
		mLvItems=(ListView)viewRoot.findViewById(R.id.lv_base_items);
		//设置列表没有分割线
		mLvItems.setDividerHeight(0);

	}

	//设置列表集合布局
	public void setListItemsView(int resid){
		// A resid of 0 or less is ignored; earlier content is removed first, so the holder keeps
		// at most one inflated layout.
		if(mRlItems!=null&&resid>0){
			if(mRlItems.getChildCount()>0){
				mRlItems.removeAllViews();
			}
			mRlItems.addView(LayoutInflater.from(getContext()).inflate(resid, null));
		}
	}




	/**
	 * 提示字符串
	 * @param msg 显示文字
	 */
	public void showTopNoti(String msg) {
		if(mLlNoti != null && (!TextUtils.isEmpty(msg))) {
			String str = msg.trim();
			if(str.endsWith("\n")) {
				str = str.substring(0, str.lastIndexOf("\n") - 1);
			}
			mTvNoti.setText(str);
			// The show animation runs only when the notice was invisible, so repeated calls while
			// it is shown just swap the text.
			if(mLlNoti.getVisibility() == View.INVISIBLE) {
				mLlNoti.setVisibility(View.VISIBLE);
				mLlNoti.startAnimation(mShowAnim);
			}

			// Dropping the pending message 1 restarts the 2500 ms (1000 * 2 + 500) countdown from
			// the latest notice.
			mMsgSender.removeMessages(1);

			mMsgSender.sendEmptyMessageDelayed(1, 1000 * 2 + 500);
		}
	}
	protected Handler mMsgSender=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what of 0 is FLAG_SEND_EVENT; any other value, such as the 1 from showTopNoti,
			// hides the notice and clears its text.
			if(msg.what==0){
				//发送事件
				if(msg.obj!=null&&msg.obj instanceof WritableMap){
					String actionStr =null;
					// arg1 holds the action passed to sendDelayEvent; 1 maps to "valueChanged",
					// and any other value leaves actionStr null, so the event has no "action" key.
					switch (msg.arg1){
						case 1:
							actionStr="valueChanged";
							break;
					}
					sendNativeEvent((WritableMap)msg.obj,actionStr);
				}
			}else{
				mLlNoti.setVisibility(View.INVISIBLE);
				mTvNoti.setText("");
			}
		}
	};



	/**
	 * 发送类型
	 * @param msg EvenData
	 * @param action  action
	 */
	public void sendNativeEvent(WritableMap msg,String action){
		WritableMap event = Arguments.createMap();
		if(!TextUtils.isEmpty(action)){
			event.putString("action", action);
		}
		// The payload is nested under "yx" and delivered as "topChange" to the JS component tied
		// to this view's id.
		event.putMap("yx",msg);
		// getContext() has to be a ReactContext, or this cast throws ClassCastException.
		ReactContext reactContext = (ReactContext) getContext();
		reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
				getId(),
				"topChange",
				event);
	}

	/**
	 * 用户选择都选项的位置
	 * @param item  position
	 */
	public void sendSelectEvent(int item){
		WritableMap event = Arguments.createMap();
		// This event and the one in sendSelectTypeEvent share the name "topSelect"; JS can tell
		// them apart by the key "position" or "type".
		event.putInt("position", item);
		ReactContext reactContext = (ReactContext) getContext();
		reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
				getId(),
				"topSelect",
				event);
	}

	/**
	 * 如果直接返回选项的Type字符串
	 * @param itemType type
	 */
	public void sendSelectTypeEvent(String itemType){
		WritableMap event = Arguments.createMap();
		event.putString("type", itemType);
		ReactContext reactContext = (ReactContext) getContext();
		reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
				getId(),
				"topSelect",
				event);
	}


	/**
	 *  刷新界面
	 */
	public  void updateView(ReadableMap data){
		if(data!=null){
			logMsg("updateView=="+data.toString());
		}
	}


	/**
	 * 发送消息延迟
	 * @param msgData
	 * @param action
	 * @param timer
	 */
	public  void  sendDelayEvent(WritableMap msgData,int action,int timer){
		 Message msg=mMsgSender.obtainMessage(FLAG_SEND_EVENT,action,0,msgData);
        // Removing any pending delayed event means rapid calls send only the last payload; for
        // example, three calls 100 ms apart with a timer of 500 send one event 500 ms after the
        // third.
        mMsgSender.removeMessages(FLAG_SEND_EVENT);
		mMsgSender.sendMessageDelayed(msg,timer);
	}



	/**
	 * 打印log信息
	 * @param msg
	 */
	public void logMsg(String msg){
		// mDebugLog starts as true, so logging stays on unless a subclass turns it off.
		if(mDebugLog){
			Log.d(TAG,this.getClass().getSimpleName()+"::"+msg);
		}
	}
	protected TextWatcher mTextWatcher;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v instanceof EditText) {
			EditText sv = (EditText) v;
			// The parent is told to keep its hands off only when the text has more lines than
			// maxLines, so the EditText can scroll its own content; the hold is lifted on
			// ACTION_UP.
			if (sv.getLineCount() > 1 && sv.getLineCount() > sv.getMaxLines()) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
			}
		}
		// Returning false lets the EditText still handle the touch in the usual way.
		return false;
	}

}
