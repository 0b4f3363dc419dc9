/*
 * Chat input bar widget that combines a text field, a send button, a paged sticker grid, a paged
 * face-text grid and a plus panel. Each constructor seeds the expression table, loads the database
 * expressions and the asset face list into static lists, then inflates and wires the layout.
 * Sticker pages are built 15 entries at a time and face pages 12 at a time, and a row of dots
 * follows the current page of each pager. Which of keyboard, face holder and plus panel is showing
 * changes through clicks, touches on the input, text edits and handler messages, and is recorded
 * in tag, panelTag, isUnfold and isKeyboardShow. A long press on delete keeps deleting through
 * delayed handler messages until the finger lifts.
 */
package com.velrorix.ui.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.basemng.MemberAtManager;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.ExpressionEntity;
import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.DB.sp.SystemConfigSp.SysCfgDimension;
import com.velrorix.R;
import com.velrorix.ui.activity.chat.MsgMianBanActivity;
import com.velrorix.ui.adapter.BiaoqingGridViewAdapter;
import com.velrorix.ui.adapter.BiaoqingGridViewAdapter2;
import com.velrorix.ui.adapter.MyFaceViewAdapter;
import com.velrorix.ui.customview.LineGridView;
import com.velrorix.utils.UMUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for its own clicks, long clicks and touches; the shared callbacks tell sources apart by
 * view id or by comparing with et_input.
 */
public class FaceInputView extends LinearLayout implements OnClickListener, OnLongClickListener,OnTouchListener{
	private LinearLayout ll_viewpager,ll_viewpager2;
	private ViewPager viewPager,viewPager2;
	private List<View> list,list2;
	private GridView gv_biaoqing;
	private LineGridView gv_biaoqing2;
	private BiaoqingGridViewAdapter gridViewAdapter;
	private BiaoqingGridViewAdapter2 gridViewAdapter2;
	private LinearLayout ll_delete;
	private EditText et_input;
	private ImageView iv_face;
	private TextView tv_pibiao,tv_face;
	private TextView tv_send;
	
	private Context context;
	private int currentPosition2;
	/**
	 * One dot per page of each pager; both arrays are rebuilt in initView so their lengths match
	 * the current page counts.
	 */
	private ImageView[] dot_imgs,dot_imgs2;
	private LinearLayout.LayoutParams params1,params2;
	private LinearLayout ll_face_container;
	private LinearLayout ll_pic_photo_panel;
	private LinearLayout baseRoot;

	/**
	 * Keys accepted by getView to hand inner child views to the host screen.
	 */
	public enum MyViewEnum {
		BUTTON_INPUT_BIAOQING,
		BUTTON_GO_MIANBAN,
		EDITTEXT_INPUT,
		TEXTVIEW_TEXT_SEND,
		BUTTON_BIAOQING_SEND,
		LL_FACE_INPUT_VIEW_HOLDER,
		IMAGE_VIEW_TAKE_PHOTO,
		IMAGE_VIEW_TAKE_CAMERA,
		BUTTON_ADD, BUTTON_BIAOQING,
	}

	private MyTagEnum tag = MyTagEnum.BUTTON__BACKGROUND_LABEL; //标识,当前点击的表情按钮是不是被选中的；默认是没被选中的

	/**
	 * BUTTON_BACKGROUND_KEYBOARD means the face panel is open and the face button shows the
	 * keyboard icon; the other value is the plain typing state.
	 */
	public enum MyTagEnum{
		BUTTON__BACKGROUND_LABEL,
		BUTTON_BACKGROUND_KEYBOARD
	}

	//定义输入法管理器对象
	private InputMethodManager inputManager = null;
	private View view;
	private switchInputMethodReceiver receiver;	//软键盘改变的广播接收类
	private final String METHOD_ADJUST_RESIZE = "METHOD_ADJUST_RESIZE";
	private final String METHOD_ADJUST_NOTHIN = "METHOD_ADJUST_NOTHING";
	/**
	 * Holds either METHOD_ADJUST_RESIZE or the input-method name segment taken from the system
	 * setting.
	 */
	private String currentInputMethod ;



	/**
	 * All three constructors run the same order: the table must be seeded before initData reads
	 * it, and initData must fill the static lists before initView sizes the pagers from them.
	 */
	public FaceInputView (Context context) {
		super(context);
		this.context = context;
		dbInterface = DBInterface.instance();
		initTableExpression();
		initData();
		initView();
	}

	public FaceInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		dbInterface = DBInterface.instance();
		initTableExpression();
		initData();
		initView();
	}

	public FaceInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dbInterface = DBInterface.instance();
		initTableExpression();
		initData();
		initView();
	}
	/**
	 * Empty input is ignored; otherwise the text is kept and refresh rebuilds the view, and
	 * initView writes lastChat into the input box.
	 */
	public void setLastChatData(String str){
		if(!TextUtils.isEmpty(str)){
			lastChat=str;
			refresh();
		}
	}
	
	/**
	 * Gives null when the input is empty and the full untrimmed text otherwise, so callers can
	 * tell "no draft" apart from a draft.
	 */
	public String getLastChatDate(){
		String st=et_input.getText().toString();
		String str=null;
		if(!TextUtils.isEmpty(st)){
			str=et_input.getText().toString();
		}
		return str;
	}
	private String lastChat;
	/**
	 * Forces resize mode, registers a receiver for input-method changes, then compares the current
	 * input method with the stored one: a match reuses the stored keyboard height, a mismatch
	 * stores the new name and leaves keyboardHeight unchanged.
	 */
	private void initSoftInputMethod() {
		((Activity)getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		currentInputMethod = METHOD_ADJUST_RESIZE;
		inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		//注册广播接收-->当键盘改变
		receiver = new switchInputMethodReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.INPUT_METHOD_CHANGED");
		context.registerReceiver(receiver, filter);

		SystemConfigSp.instance().init(context);
		String tempInputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		// The name is split on dots and only the second segment is kept when there are at least
		// three; for example "a.b.c/.d" gives "b".
		String[] temps =  tempInputMethod.split("\\.");
		if(temps.length >= 3){
			currentInputMethod = temps[1];
			//取出配置信息，如果发现输入法跟配置的不一样；舍弃它
			if(SystemConfigSp.instance().getStrConfig(SysCfgDimension.DEFAULTINPUTMETHOD).equals(currentInputMethod)){
				keyboardHeight = SystemConfigSp.instance().getIntConfig(SysCfgDimension.KEYBOARDHEIGHT);
			}else {
				SystemConfigSp.instance().setStrConfig(SysCfgDimension.DEFAULTINPUTMETHOD,currentInputMethod);
			}
		}
	}

	/**
	 * The row labelled "【" is the marker for seeding: only when it is missing are the six bracket
	 * and quote entries written, each with content equal to its label. Any exception is printed
	 * and ignored, so construction goes on.
	 */
	private void initTableExpression() {

		try {
			ExpressionEntity exp = DBInterface.instance().getExpressionEntityByLabel("【");
			if(exp == null){
				String[] list = {"【", "】", "[", "]", "\"", "\""};
				List<ExpressionEntity> expList = new ArrayList<ExpressionEntity>();
				for (int i = 0; i < list.length; i++) {
					ExpressionEntity expTemp = new ExpressionEntity();
					expTemp.setLabel(list[i]);
					expTemp.setContent(list[i]);
					expList.add(expTemp);
				}
				DBInterface.instance().insertOrUpdateAllExpressionEntity(expList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Static, so every instance shares and overwrites these lists whenever its initData or
	 * constructor runs.
	 */
	private static List<ExpressionEntity> allGridViewData;
	private static List<String> list_face_str=new ArrayList<String>();
	
	private MemberAtManager mAtManager; //at管理者
	private DBInterface dbInterface;
	/**
	 * Fills allGridViewData from the database, falling back to an empty list on null or on any
	 * exception, so the page counting below always has a list to size.
	 */
	private void initData() {
		
		if(dbInterface==null){
			dbInterface = DBInterface.instance();
		}
		try {
			if(dbInterface.loadAllExpressionEntity()!=null){
				allGridViewData = dbInterface.loadAllExpressionEntity();
			}else{
				allGridViewData = new ArrayList<ExpressionEntity>();
			}
		} catch (Exception e) {
			allGridViewData = new ArrayList<ExpressionEntity>();
		}
		
		list_face_str=getFaceList();
		
		mAtManager=MemberAtManager.getInstance();
		
	}
	
	/**
	 * Hands the handler to the shared at-mention manager; the text watcher feeds that manager
	 * every edit.
	 */
	public void addAtListener(Handler listener){
		mAtManager.setListener(listener);
	}
	
	/**
	 * Reads the asset file as UTF-8 and keeps each non-blank line trimmed, one face entry per
	 * line. On IOException the lines read so far are returned, and both streams are closed in
	 * finally whatever happens.
	 */
	private List<String> getFaceList(){
		List<String> faces=new ArrayList<String>();
		  InputStream is = null;
		  BufferedReader br = null;
		  try {  
			          is = getResources().getAssets().open("face_text.txt");  
			          br = new BufferedReader(new InputStreamReader(is,"UTF-8"));  
			          String strTemp=null;
			          while((strTemp=br.readLine())!=null){
			        	  if(!TextUtils.isEmpty(strTemp.trim())){
			        		  faces.add(strTemp.trim());
			        	  }
			          }
		  } catch (IOException e) {  
		          e.printStackTrace();  
		  }finally{
			  if(is!=null){
				  try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			  }
			  if(br!=null){
				  try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			  }
		  }
		return faces;
	}
	
	private float density;
	/**
	 * Safe to call again from refresh: the layout is inflated only on the first call, and the text
	 * watcher is added only then, so repeated calls rebind listeners but do not stack watchers.
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		density = context.getResources().getDisplayMetrics().density;
		boolean firstInflate = view == null;
		if (firstInflate) {
			view = inflater.inflate(R.layout.face_input_view, this);
		}

		iv_face = (ImageView) view.findViewById(R.id.bt_biaoqing);
		iv_face.setOnClickListener(this);
		view.findViewById(R.id.bt_add).setOnClickListener(this);
		et_input = (EditText) view.findViewById(R.id.et_input);
		tv_send = (TextView) view.findViewById(R.id.tv_text_send);
		//给输入框添上最后一次的聊天记录
		if(!TextUtils.isEmpty(lastChat)){
			et_input.setText(lastChat);
		}

		ll_viewpager = (LinearLayout) findViewById(R.id.ll_viewpager);
		ll_viewpager2 = (LinearLayout) findViewById(R.id.ll_viewpager2);
		tv_pibiao=(TextView) findViewById(R.id.tv_face_pibiao);
		tv_face=(TextView) findViewById(R.id.tv_face_biaoqing);
		ll_delete = (LinearLayout) findViewById(R.id.ll_face_delete);
		ll_delete.setOnLongClickListener(this);
		ll_delete.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting the finger or a cancelled gesture stops the repeating delete started by a
				// long press. Returning false lets the click and long-click detection carry on.
				if((event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL)&&handler!=null){
					handler.removeMessages(0);
				}
				return false;
			}
		});
		
		ll_pic_photo_panel = (LinearLayout) findViewById(R.id.ll_pic_photo_panel);
		ll_face_container = (LinearLayout) findViewById(R.id.ll__face_input_view_holder);
		//设置面板高度（表情和面板的高度）
		ll_face_container.measure(0,0);
		orignHeight = ll_face_container.getMeasuredHeight();

		ll_face_container.setVisibility(GONE);
		ll_pic_photo_panel.setVisibility(GONE);

		params2 = (LinearLayout.LayoutParams) ll_pic_photo_panel.getLayoutParams();
		params2.height = orignHeight;

		view.findViewById(R.id.bt_add).setOnClickListener(this);
		view.findViewById(R.id.bt_panel).setOnClickListener(this);
		tv_pibiao.setOnClickListener(this);
		tv_face.setOnClickListener(this);
		ll_delete.setOnClickListener(this);
		et_input.setOnTouchListener(this);
		if (firstInflate) et_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				mAtManager.deleteAt(s, start, count, after);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mAtManager.openAt(s, start, before, count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				currentInputMethod = METHOD_ADJUST_RESIZE;
				ll_pic_photo_panel.setVisibility(GONE);

				panelTag = false;

				view.findViewById(R.id.bt_add).setVisibility(GONE);
				tv_send.setVisibility(VISIBLE);
				tv_send.setSelected(s.length() > 0);
				if (tag != MyTagEnum.BUTTON_BACKGROUND_KEYBOARD) {
					findViewById(R.id.ll__face_input_view_holder).setVisibility(GONE);
				}
			}
		});
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager2=(ViewPager) view.findViewById(R.id.viewpager_face);
		list = new ArrayList<View>();

		// Only the last sticker page is built with isLastPager true; the adapter receives that
		// flag together with the entries of its page.
		for (int i = 0; i < getPagerNum(); i++) {
			View itemView = null;
			if(i==getPagerNum()-1){
				itemView = getGridView(getEachGridViewData(i), true);
			}else{
				itemView = getGridView(getEachGridViewData(i), false);
			}
			list.add(itemView);
		}
		list2 = new ArrayList<View>();
		for (int i = 0; i < getPager2Num(); i++) {
			View itemView = null;
			itemView = getGridView2(getEachGridViewData2(i));
			list2.add(itemView);
		}

		viewPager.setAdapter(new MyViewPagerAdapter());// adapter作用，填充页卡的适配器
		viewPager2.setAdapter(new MyFaceViewAdapter(list2));
		// Keeps up to three face pages on each side alive, so swiping between nearby pages does
		// not rebuild their grids.
		viewPager2.setOffscreenPageLimit(3);

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			int preposition=0;

			@Override
			public void onPageSelected(int position) {
				preposition =position;
				setImageSelect(dot_imgs, position);
			}

			@Override
			public void onPageScrolled(int arg0, float positionOffset, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		viewPager2.setOnPageChangeListener(new OnPageChangeListener() {
		

			@Override
			public void onPageSelected(int position) {
				currentPosition2=position;
				setImageSelect(dot_imgs2, position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The old dot arrays are dropped and new ones sized to the current page counts, so
		// setImageSelect never indexes past a stale array.
		if (dot_imgs != null) {
			dot_imgs = null;
		}

		dot_imgs = new ImageView[getPagerNum()];
		if (dot_imgs2 != null) {
			dot_imgs2 = null;
		}

		dot_imgs2 = new ImageView[getPager2Num()];
		initIndicator(view);
		initIndicator2(view);

		// 标注初始选择“贴图”
		setItemBgColor(tv_pibiao);

	}
	int orignHeight;

	/**
	 * Counts one slot beyond the data when paging by 15: 14 entries give (14+1)/15 = 1 page, 15
	 * entries give 16/15+1 = 2 pages, and an empty list gives 1 page. If the count throws, 1 page
	 * is returned.
	 */
	private int getPagerNum() {
		int pageNum = 1;
		try {
			if((allGridViewData.size() + 1) % 15 == 0){
				pageNum = (allGridViewData.size() + 1) / 15;
			}else{
				pageNum = (allGridViewData.size() + 1) / 15 + 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pageNum;
	}

	/**
	 * Pages before the last take 15 entries starting at index*15; the last page takes whatever
	 * remains. With 15 entries, page 0 gets all 15 and page 1 gets 15-15 = 0, so the last page may
	 * be empty.
	 */
	private List<ExpressionEntity> getEachGridViewData(int index) {
		List<ExpressionEntity> list = new ArrayList<ExpressionEntity>();

		if (index < (getPagerNum()-1) && getPagerNum() > 1) {
			for (int j = 0; j < 15; j++) {
				list.add(allGridViewData.get(index * 15 + j));
			}
		} else {
			for (int j = 0; j < (allGridViewData.size() - index * 15); j++){
				list.add(allGridViewData.get(index * 15 + j));
			}
		}
		return list;
	}

	/**
	 * Each call inflates a new page and replaces gv_biaoqing and gridViewAdapter, so those fields
	 * hold only the most recently built page.
	 */
	private View getGridView(List<ExpressionEntity> list, boolean isLastPager) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.face_input_view_gridview, null);
		gv_biaoqing = (GridView) view.findViewById(R.id.gv_input_face);
		gridViewAdapter = new BiaoqingGridViewAdapter(this, context, list, isLastPager);
		gv_biaoqing.setAdapter(gridViewAdapter);
		return view;
	}
	
	/**
	 * Picks which panel the plus button shows next: false opens the plus panel, true swaps back to
	 * the face holder.
	 */
	private boolean panelTag = false; //表情面板与小加号面板的切换标志

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		// A first press hides the keyboard and opens the face panel; a second press closes the
		// panels and shows the keyboard, with tag choosing between the two.
		case R.id.bt_biaoqing://点击表情按钮，显示表情布局
			switch (tag) {
			case BUTTON__BACKGROUND_LABEL:
				//未点击之前
				UMUtils.markClickEvent((Activity) context, "4_emoticons_1");
				iv_face.setImageResource(R.drawable.keyboard_h);
				tv_send.setVisibility(INVISIBLE);
				view.findViewById(R.id.bt_add).setVisibility(VISIBLE);
				tag = MyTagEnum.BUTTON_BACKGROUND_KEYBOARD;

				isUnfold = true;
				isKeyboardShow =false;
				// 隐藏键盘，显示表情面版
				imm.hideSoftInputFromWindow(
						view.findViewById(R.id.et_input).getWindowToken(), 0);

				// The face holder is shown by message 1 after 50 ms instead of at once, so the
				// keyboard hide request is issued before the panel appears.
				handler.sendEmptyMessageDelayed(1, 50);

				break;

			case BUTTON_BACKGROUND_KEYBOARD:

				findViewById(R.id.ll__face_input_view_holder).setVisibility(View.GONE);
				iv_face.setImageResource(R.drawable.iv_face_auth_play_input_n);
				view.findViewById(R.id.bt_add).setVisibility(INVISIBLE);
				ll_pic_photo_panel.setVisibility(GONE);
				isKeyboardShow = true;
				imm.showSoftInput(et_input, 0);

				tv_send.setVisibility(VISIBLE);
				tag = MyTagEnum.BUTTON__BACKGROUND_LABEL;
				isUnfold = false;
				break;

			default:
				break;
			}
			break;
		// The face holder is hidden first in both branches; ll_face_container is that same holder,
		// so the true branch makes it visible again after hiding it.
		case R.id.bt_add:
			//隐藏键盘，切换小加号面板
			imm.hideSoftInputFromWindow(view.findViewById(R.id.et_input).getWindowToken(), 0);
			findViewById(R.id.ll__face_input_view_holder).setVisibility(View.GONE);
			if (panelTag) {
				ll_pic_photo_panel.setVisibility(View.GONE);
				ll_face_container.setVisibility(View.VISIBLE);
				isUnfold = true;
				panelTag = false;
			} else {
				ll_pic_photo_panel.setVisibility(View.VISIBLE);
				ll_face_container.setVisibility(View.GONE);
				isUnfold = true;
				panelTag = true;
			}
			break;

		// Switching tabs shows one pager, hides the other and rewinds the face pager to its first
		// page.
		case R.id.tv_face_pibiao:
			ll_viewpager2.setVisibility(View.INVISIBLE);
			ll_viewpager.setVisibility(View.VISIBLE);
			viewPager2.setCurrentItem(0);
			setItemBgColor(tv_pibiao);
			break;
		case R.id.tv_face_biaoqing:
			ll_viewpager.setVisibility(View.INVISIBLE);
			ll_viewpager2.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(0);
			setItemBgColor(tv_face);
			break;
		case R.id.ll_face_delete:
			handlerDeleteEdit();
			break;

		case R.id.bt_panel:
			UMUtils.markClickEvent((Activity) context, "4_panel_1");
			Intent i= new Intent(context,MsgMianBanActivity.class);
			i.putExtra("INPUT_CONTENT",et_input.getText().toString().trim());
			((Activity)context).startActivityForResult(i,44);
			break;

		default:
			break;
		}
	}
	/**
	 * What 0 does: delete once, then repeat every 100 ms until removeMessages(0) on finger-up or cancel.
	 * What 1 does: show the face panel. What 2 and 3 do: close the panels, and 3 also restores the
	 * keyboard-mode button state. What 4 does: refocus the input.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Re-posting message 0 after each delete builds the repeat loop, which runs until
				// the touch listener on ll_delete removes message 0.
				handlerDeleteEdit();
				handler.sendEmptyMessageDelayed(0, 100);
				break;
			case 1:
				
				view.findViewById(R.id.ll__face_input_view_holder).setVisibility(View.VISIBLE);
				ll_pic_photo_panel.setVisibility(View.GONE);
				break;
			case 2:
				view.findViewById(R.id.ll__face_input_view_holder).setVisibility(View.GONE);
				view.findViewById(R.id.ll_pic_photo_panel).setVisibility(GONE);
				break;
			case 3:
				ll_pic_photo_panel.setVisibility(View.GONE);
				ll_face_container.setVisibility(View.GONE);
				view.findViewById(R.id.bt_add).setVisibility(INVISIBLE);
				tv_send.setVisibility(VISIBLE);
				iv_face.setImageResource(R.drawable.iv_face_auth_play_input_n);
				tag = MyTagEnum.BUTTON__BACKGROUND_LABEL;
				((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				currentInputMethod = METHOD_ADJUST_RESIZE;
				break;
			case 4:
				et_input.requestFocus();
				break;
			}
		}
	
	};
	
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.ll_face_delete:
			handler.sendEmptyMessageDelayed(0, 100);	
			break;

		default:
			break;
		}
		return false;
	}
	/**
	 * Removes the single character just before the cursor: tempStr has length selectionStart, so
	 * the range is selectionStart-1 to selectionStart. For "abc" with the cursor at 3 the "c" is
	 * removed; with the cursor at 0 nothing happens.
	 */
	private void handlerDeleteEdit(){
		String body=null;
		int selectionStart = et_input.getSelectionStart();
		if(selectionStart > 0){
			body = et_input.getText().toString();
			if(!TextUtils.isEmpty(body)){
				String tempStr = body.substring(0, selectionStart);
				et_input.getEditableText().delete(tempStr.length() -1 , selectionStart);
			}
		}
	}
	/**
	 * Appends at the end of the text regardless of where the cursor is.
	 */
	public void addBiaoqing(String biaoqing) {
		et_input.append(biaoqing);
	}

	/**
	 * BUTTON_INPUT_BIAOQING has no case here and falls to default, so it gives null; the rest look
	 * the id up under the inflated layout, except the send view, which returns the cached field.
	 */
	public View getView(MyViewEnum buttonEnum) {
		View view;
		switch (buttonEnum) {
		case EDITTEXT_INPUT:
			view = this.view.findViewById(R.id.et_input);
			break;
		case BUTTON_BIAOQING_SEND:
			view = this.view.findViewById(R.id.bt_biaoqing_send);
			break;
		case TEXTVIEW_TEXT_SEND:
			view = tv_send;
			break;

		case BUTTON_GO_MIANBAN:
			view = this.view.findViewById(R.id.bt_panel);
			break;
		case LL_FACE_INPUT_VIEW_HOLDER:
			view = this.view.findViewById(R.id.ll__face_input_view_holder);
			break;
		case BUTTON_ADD:
			view = this.view.findViewById(R.id.bt_add);
			break;
		case IMAGE_VIEW_TAKE_CAMERA:
			view = this.view.findViewById(R.id.bt_take_camera);
			break;
		case IMAGE_VIEW_TAKE_PHOTO:
			view = this.view.findViewById(R.id.bt_take_photo);
			break;
		case BUTTON_BIAOQING:
			view = this.view.findViewById(R.id.bt_biaoqing);
			break;

		default:
			view = null;
			break;
		}
		return view;
	}

	/**
	 * Serves the prebuilt sticker pages from list, adding and removing the same View objects, so
	 * each page keeps its grid and adapter across swipes.
	 */
	private class MyViewPagerAdapter extends PagerAdapter {
		public int getCount() {
			return list.size();
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(list.get(position));
		}

		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(list.get(position));
			return list.get(position);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Reloads the data and rebuilds the pages and dots on the existing layout; any exception is
	 * swallowed, leaving the view as it was when the failure happened.
	 */
	public void refresh() {
		try {
			initData();
			initView();
		} catch (Exception e) {
		}
	}

	// 初始化指示器
	private void initIndicator(View view) {
		ImageView imgView;
		View v = view.findViewById(R.id.ll_dot_container);

		try{
			((ViewGroup) v).removeAllViews();
		}catch(Exception e){
			e.printStackTrace();
		}

		for (int i = 0; i < getPagerNum(); i++) {
			imgView = new ImageView(context);

			//设置控件宽高
			LinearLayout.LayoutParams
					params_linear = new LinearLayout.LayoutParams(10, 10);
			//设置控件的间距。
			params_linear.setMargins(5, 0, 0, 0);

			imgView.setLayoutParams(params_linear);

			imgView.setBackgroundResource(R.drawable.selector_face_dots);
			dot_imgs[i] = imgView;

			if (i == 0) {
				// 默认选中第一张图片
				dot_imgs[i].setSelected(true);
			} else {
				dot_imgs[i].setSelected(false);
			}
			((ViewGroup) v).addView(dot_imgs[i]);
		}
	}
	/**
	 * Pages face entries by 12: 25 entries give 3 pages holding 12, 12 and 1, and an empty list
	 * gives 0 pages, so the face pager stays empty.
	 */
	private int getPager2Num() {
		int pageNum = list_face_str.size() % 12 == 0 ? list_face_str.size() / 12
				: list_face_str.size() / 12 + 1;
		return pageNum;
	}

	private void initIndicator2(View view) {
		ImageView imgView;
		View v = view.findViewById(R.id.ll_dot_container2);

		try{
			((ViewGroup) v).removeAllViews();
		}catch(Exception e){
			e.printStackTrace();
		}

		// The page count is read once into pages rather than recomputed on each pass, unlike the
		// sticker loop above.
		for (int i = 0,pages=getPager2Num(); i <pages; i++) {
			imgView = new ImageView(context);

			//设置控件宽高
			LinearLayout.LayoutParams
					params_linear = new LinearLayout.LayoutParams(10, 10);
			//设置控件的间距。
			params_linear.setMargins(5, 0, 0, 0);

			imgView.setLayoutParams(params_linear);

			imgView.setBackgroundResource(R.drawable.selector_face_dots);
			dot_imgs2[i] = imgView;

			if (i == 0) {
				// 默认选中第一张图片
				dot_imgs2[i].setSelected(true);
			} else {
				dot_imgs2[i].setSelected(false);
			}
			((ViewGroup) v).addView(dot_imgs2[i]);
		}
	}	

	// 当前页页面改变时调用
	private void setImageSelect(ImageView[] img, int position) {
		// 遍历数组是所有圆点图片设置为未选中
		for (int i = 0; i < img.length; i++) {
			img[i].setSelected(false);
		}
		// 设置为当前页
		img[position].setSelected(true);
	}

	/**
	 * For 25 entries, page 1 takes indices 12 to 23 and page 2 takes index 24 through the end of
	 * the list.
	 */
	private List<String> getEachGridViewData2(int index) {
		// 第index页对应第index*12到index*12+12个元素
		List<String> list = new ArrayList<String>();
		if (index < getPager2Num() - 1) {
			for (int j = index * 12; j < index *12+12; j++) {
				list.add(list_face_str.get(j));
			}
		} else {
			for (int j = index * 12; j < list_face_str.size(); j++) {
				list.add(list_face_str.get(j));
			}
		}
		return list;
	}

	/**
	 * Builds a 4-column face grid whose item click appends the chosen text at the end of the input
	 * and records a click event.
	 */
	private View getGridView2(final List<String> list) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.face_input_view_gridview2, null);
		gv_biaoqing2 = (LineGridView) view.findViewById(R.id.gv_input_face);
		gv_biaoqing2.setNumColumns(4);
		gridViewAdapter2 = new BiaoqingGridViewAdapter2(context, list);
		gv_biaoqing2.setAdapter(gridViewAdapter2);
		gv_biaoqing2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				et_input.append(list.get(position));
				UMUtils.markClickEvent((Activity) context, "4_emoticons_2");
			}
		});
		return view;
	}
	
	/**
	 * Colours the chosen tab as active and the other as inactive; ids other than the two tabs
	 * leave both unchanged.
	 */
	private void setItemBgColor(View view) {
		switch (view.getId()) {
		case R.id.tv_face_pibiao:
			tv_pibiao.setBackgroundColor(context.getResources().getColor(R.color.grey_d1cccc));
			tv_pibiao.setTextColor(context.getResources().getColor(R.color.white));
			tv_face.setBackgroundColor(context.getResources().getColor(R.color.grey_eeecec));
			tv_face.setTextColor(context.getResources().getColor(R.color.white_a1a1a1));
			break;
		case R.id.tv_face_biaoqing:
			tv_face.setBackgroundColor(context.getResources().getColor(R.color.grey_dedbdb));
			tv_face.setTextColor(context.getResources().getColor(R.color.white));
			tv_pibiao.setBackgroundColor(context.getResources().getColor(R.color.grey_e6e4e4));
			tv_pibiao.setTextColor(context.getResources().getColor(R.color.white_a1a1a1));
			break;

		default:
			break;
		}
	}
	
	private boolean isUnfold = false; //布局展开的标识
	private boolean isKeyboardShow; //键盘显示标识
	/**
	 * Integer.MIN_VALUE marks that no baseline bottom has been recorded yet.
	 */
	int rootBottom = Integer.MIN_VALUE;
	int  keyboardHeight = 0;//键盘高度
	private OnGlobalLayoutListener onGlobalLayoutListener = new OnGlobalLayoutListener() {

		@Override							
		public void onGlobalLayout() {
			Rect r = new Rect();
			baseRoot.getGlobalVisibleRect(r);
			if (rootBottom == Integer.MIN_VALUE) {
				rootBottom = r.bottom;
			} else if (r.bottom < rootBottom) {
				keyboardHeight = rootBottom - r.bottom;
				SystemConfigSp.instance().init(getContext());
				SystemConfigSp.instance().setIntConfig(SysCfgDimension.KEYBOARDHEIGHT,keyboardHeight);
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) ll_face_container.getLayoutParams();
				params1.height = keyboardHeight;

				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) ll_pic_photo_panel.getLayoutParams();
				params2.height = keyboardHeight;
				// showHeight takes only the first nonzero keyboard height measured and is not
				// changed by later passes.
				if(showHeight == 0){
					showHeight = keyboardHeight;
				}
				if(currentInputMethod == METHOD_ADJUST_RESIZE){
					ll_face_container.setVisibility(View.GONE);
					ll_pic_photo_panel.setVisibility(View.GONE);
				}else{
					ll_face_container.setVisibility(View.INVISIBLE);
					ll_pic_photo_panel.setVisibility(GONE);
				}
			}else {
				keyboardHeight =0;
			}
		}
	};

	//键盘改变的广播接收者
	private class switchInputMethodReceiver extends BroadcastReceiver {
		/**
		 * Reads the default input method again and, only when its second name segment differs from
		 * the current one, stores it, clears keyboardHeight and closes both panels, so a height
		 * measured for the old keyboard is not reused.
		 */
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.intent.action.INPUT_METHOD_CHANGED")){
				String tempInputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
				String[] temps =  tempInputMethod.split("\\.");
				if(temps.length >= 3){
					String nextInputMethod = temps[1];
					if(!nextInputMethod.equals(currentInputMethod)){//当输入法变化时改变软键盘高度
						currentInputMethod = nextInputMethod;
						SystemConfigSp.instance().setStrConfig(SysCfgDimension.DEFAULTINPUTMETHOD, currentInputMethod);
						keyboardHeight = 0;
						ll_pic_photo_panel.setVisibility(GONE);
						ll_face_container.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v == et_input) {
			//点击输入框隐藏自定义面板
			view.findViewById(R.id.bt_add).setVisibility(INVISIBLE);
			tv_send.setVisibility(VISIBLE);
			ll_pic_photo_panel.setVisibility(GONE);
			ll_face_container.setVisibility(GONE);
			iv_face.setImageResource(R.drawable.iv_face_auth_play_input_n);
			tag = MyTagEnum.BUTTON__BACKGROUND_LABEL;
			isKeyboardShow = true;
		}
		return false;
	}

	/**
	 * Does nothing unless the keyboard or a panel is marked as open; otherwise hides the keyboard,
	 * closes both panels and clears both flags.
	 */
	public void hideKeyborad(){
		if(isKeyboardShow || isUnfold){
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
			ll_pic_photo_panel.setVisibility(GONE);
			ll_face_container.setVisibility(GONE);
			view.findViewById(R.id.bt_add).setVisibility(INVISIBLE);
			tv_send.setVisibility(VISIBLE);
			iv_face.setImageResource(R.drawable.iv_face_auth_play_input_n);
			tag = MyTagEnum.BUTTON__BACKGROUND_LABEL;
			isUnfold = false;
			isKeyboardShow = false;
		}
	}
	int showHeight;

}
