/*
 * Input bar combining a text field, action buttons and a paged panel of text faces and image emos.
 * Construction loads asset lists first: text faces, emo group keys, and one image list per group;
 * the pager then lays out 12 text faces per page followed by each group at 8 images per page.
 * Tapping a text face inserts it at the cursor, while tapping an emo copies its asset to a
 * thumbnail cache and reports it, like the send, picture and board buttons, through the callback
 * set by addCallback. The face button swaps the panel and the soft keyboard.
 */
package com.im.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.im.basemng.MemberAtManager;
import com.im.utils.UploadPicHelper;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.ui.adapter.FaceAdapter;
import com.velrorix.utils.UpImgUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 带表情面板的输入键盘
 */
public class YxKeyboard extends LinearLayout implements View.OnClickListener {

	// 表情键盘相关数据
	private ImageView mFaceBtn;
	private ImageView mPicBtn;
	private ImageView mActBtn;
	private ImageView mBoardBtn;
	private EditText mEditView;
	private TextView mSendBtn;

	private ViewPager mVpFace;
	private View mLayoutFace;
	private View[] mBtnFace;
	private LinearLayout mLlIndex;

	private int mFaceOfPage = 12;
	private int mEmoOfPage = 8;
	private List<String> mListFace;										// 表情列表
	private List<String> mListEmo;										// emo列表
	private HashMap<String, List<String>> mEmoMap;						// emo表情映射
	/**
	 * One shared map handed to every emo page's adapter.
	 */
	private HashMap<String, Bitmap> mEmoCache;							// emo表情缓存

	private DBInterface dbInterface;
	private InputMethodManager mInputMethodManager;
	private yxKeyboardCallback mKeyboardCallback;
	private MemberAtManager mAtManager;

	/**
	 * 按键类型
	 */
	public enum ClickType {
		BtnSend, BtnPic, BtnAct, BtnBoard
	}

	// 对外的回调，click事件需要用到
	public interface yxKeyboardCallback {
		void onItemClick(ClickType position);
		void onEmoSelect(String imgName, String thumbPath);
	}
	
	/**
	 * initData runs before initView so the asset lists exist when the pager adapter that reads
	 * them is installed; mItemMaker, a field initializer, is already set by then.
	 */
	public YxKeyboard(Context context) {
		super(context);
		initData();
		initView();
	}

	public YxKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData();
		initView();
	}

	public YxKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initData();
		initView();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public YxKeyboard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initData();
		initView();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void initData() {
		dbInterface = DBInterface.instance();

		// 表情列表
		mListFace = getCacheList("face_text.txt");
		initEmos();

		mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}


	/**
	 * 初始化emos
	 */
	private void initEmos() {
		mEmoMap = new HashMap<>();
		mEmoCache = new HashMap<>();

		mListEmo = getCacheList("emo_index.txt");
		for (String key : mListEmo) {
			// Each group key names a folder holding its own list file, e.g. key "abc" reads
			// "abc/abc.in"; a missing file yields an empty list, so that group gets zero pages.
			List<String> list = getCacheList(key + "/" + key + ".in");
			mEmoMap.put(key, list);
		}
	}


	private void initView() {

		LayoutInflater.from(getContext()).inflate(R.layout.layout_yx_keyboard, this);

		mEditView = (EditText) findViewById(R.id.et_yx_text);
		mEditView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the text field closes the face panel; returning false lets the EditText
				// still handle the touch itself.
				mLayoutFace.setVisibility(View.GONE);
				mFaceBtn.setSelected(false);
				return false;
			}
		});

		mEditView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (mAtManager != null) {
					// Both hooks reach the @-member manager only after addAtListener has set it.
					mAtManager.deleteAt(s, start, count, after);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (mAtManager != null) {
					mAtManager.openAt(s, start, before, count);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button's selected state tracks whether any text is present.
				mSendBtn.setSelected(s.length() > 0);
			}
		});

		mSendBtn = (TextView) findViewById(R.id.tv_text_send);
		mFaceBtn = (ImageView) findViewById(R.id.iv_btn_face);
		mPicBtn = (ImageView) findViewById(R.id.iv_btn_pic);
		mActBtn = (ImageView) findViewById(R.id.iv_btn_act);
		mBoardBtn = (ImageView) findViewById(R.id.iv_btn_board);

		mBtnFace = new View[3];
		mBtnFace[0] = findViewById(R.id.iv_emo_face);
		mBtnFace[1] = findViewById(R.id.iv_emo_yt);
		mBtnFace[2] = findViewById(R.id.iv_emo_z2);
		mBtnFace[0].setSelected(true);

		mSendBtn.setOnClickListener(this);
		mFaceBtn.setOnClickListener(this);
		mFaceBtn.setSelected(false);
		mPicBtn.setOnClickListener(this);
		mActBtn.setOnClickListener(this);
		mBoardBtn.setOnClickListener(this);
		mBtnFace[0].setOnClickListener(this);
		mBtnFace[1].setOnClickListener(this);
		mBtnFace[2].setOnClickListener(this);


		mLayoutFace = findViewById(R.id.ll_face_keyboard);
		mVpFace = (ViewPager) findViewById(R.id.vp_face_keyboard);

		// The pager gets its pages through mItemMaker, which maps each page index to text faces or
		// an emo group.
		mVpFace.setAdapter(new GridPage(mItemMaker));
		mVpFace.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				setFaceSelect(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mLlIndex = (LinearLayout) findViewById(R.id.ll_index_keyboard);
		// Syncs tab buttons and index dots to page 0 at start.
		setFaceSelect(0);
	}

	// 前面几页是文字表情，之后按emo分组依次排页
	private GridPage.itemMaker mItemMaker = new GridPage.itemMaker() {

		@Override
		public int getPageCount() {
			// Ceiling division: 30 faces give (30 + 11) / 12 = 3 text pages; a null list gives
			// none.
			return mListFace == null ? 0 : ((mListFace.size() + mFaceOfPage - 1) / mFaceOfPage);
		}

		@Override
		public int getEmoCount() {
			int num = 0;
			if (mListEmo == null) {
				num = 0;
			} else {
				for (String key : mListEmo) {
					// Each group gets its own ceiling count and never shares a page, so a group of
					// 10 takes 2 pages and one of 20 takes 3.
					num += (mEmoMap.get(key).size() + mEmoOfPage - 1) / mEmoOfPage;
				}
			}

			return num;
		}

		@Override
		public void setData(GridView gridView, int currentItem) {
			FaceAdapter adapter = null;
			// A grid that already has an adapter keeps it and only receives new data.
			if (gridView.getAdapter() == null) {
				adapter = new FaceAdapter(getContext());
				gridView.setAdapter(adapter);
			} else {
				adapter = (FaceAdapter) gridView.getAdapter();
			}

			int obj = getPageCount();
			if (currentItem >= obj) {
				// Emo page indices start after the text pages; the loop subtracts each group's
				// page count until the index falls inside a group. Example: 3 text pages and
				// groups of 10 and 20 images; item 5 becomes page 2, passes the first group's 2
				// pages and lands on page 0 of the second, showing images 0 to 7.
				int page = currentItem - obj;
				for (String key : mListEmo) {
					List<String> list = mEmoMap.get(key);
					int pages = (list.size() + mEmoOfPage - 1) / mEmoOfPage;
					if (page >= pages) {
						page -= pages;
					} else {
						// The last page of a group is clamped to the list end, e.g. page 1 of a
						// 10-image group shows images 8 and 9.
						int end = (page + 1) * mEmoOfPage;
						if (end > list.size()) {
							end = list.size();
						}

						adapter.setEmoData(false, list.subList(page * mEmoOfPage, end), mEmoCache);
						break;
					}
				}
			} else {
				// Example: item 2 with 30 faces gives the range 24 to 36, clamped to 24 to 30.
				int end = (currentItem + 1) * mFaceOfPage;
				if (end > mListFace.size()) {
					end = mListFace.size();
				}

				adapter.setNewData(true, mListFace.subList(currentItem * mFaceOfPage, end));
			}
		}

		@Override
		public void onItemClick(int position) {
			int currentItem = mVpFace.getCurrentItem();
			int obj = getPageCount();
			if (currentItem >= obj) {
				int page = currentItem - obj;
				for (String key : mListEmo) {
					List<String> list = mEmoMap.get(key);
					int pages = (list.size() + mEmoOfPage - 1) / mEmoOfPage;
					if (page >= pages) {
						page -= pages;
					} else {
						// position is the cell index within the current page, so it is offset by
						// the page start inside the group found by the same walk as setData.
						String imgName = list.get(page * mEmoOfPage + position);
						String cacheFile = UpImgUtil.getImageThumbPath(getContext(), imgName);
						// The callback is checked first, so the asset is copied to the thumbnail
						// cache path only when a callback is set, and reported, with a leading
						// slash on its name, only when the copy returns true.
						if (mKeyboardCallback != null && UploadPicHelper.getFromAssetsToCache(getContext(), imgName, cacheFile)) {
							mKeyboardCallback.onEmoSelect("/" + imgName, cacheFile);
						}
						break;
					}
				}
			} else {
				// Text faces go straight into the text field instead of through the callback.
				appendFace(mListFace.get(mFaceOfPage * currentItem + position));
			}
		}
	};


	/**
	 * 读取assets文件中的非空行列表
	 */
	private List<String> getCacheList(String file_name) {
		BufferedReader br = null;
		InputStream is = null;
		List<String> faces = new ArrayList<String>();
		try {
			is = getResources().getAssets().open(file_name);
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String strTemp;
			while ((strTemp = br.readLine()) != null) {
				// Lines are trimmed and blank ones dropped.
				if (!TextUtils.isEmpty(strTemp.trim())) {
					faces.add(strTemp.trim());
				}
			}
		} catch (IOException e) {
			// On a read failure the lines read so far are returned, possibly none, so the result
			// is never null.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return faces;
	}

	/**
	 * 设置表情键盘
	 * 
	 * @param position
	 */
	public void setFaceSelect(int position) {
		// Tabs map to fixed page numbers, not to the computed page counts: pages 0 to 2 select the
		// first, 3 and 4 the second, 5 and 6 the third, and 7 onward none.
		mBtnFace[0].setSelected(position < 3);
		mBtnFace[1].setSelected(position > 2 && position < 5);
		mBtnFace[2].setSelected(position > 4 && position < 7);

		for (int i = 0; i < mLlIndex.getChildCount(); i++) {
			// On the first three pages the third dot shows and the dot at the page index is
			// selected; later pages hide it and alternate the first two, so page 3 selects dot 0,
			// page 4 dot 1, page 5 dot 0.
			if (position < 3) {
				if (i == 2) {
					mLlIndex.getChildAt(i).setVisibility(View.VISIBLE);
				}
				mLlIndex.getChildAt(i).setSelected(i == position);

			} else {
				if (i == 2) {
					mLlIndex.getChildAt(i).setVisibility(View.GONE);
				}
				mLlIndex.getChildAt(i).setSelected(i == (position + 1) % 2);
			}

		}
	}

	/**
	 * 显示软键盘
	 */
	public void showInputView() {
		// Focus is requested first so the soft keyboard is shown for this text field.
		mEditView.requestFocus();
		mInputMethodManager.showSoftInput(mEditView, 0);
	}

	/**
	 * 隐藏InputMethodManager
	 */
	public void hideInputView() {
		mFaceBtn.setSelected(false);
		// Closes the face panel as well as the soft keyboard, leaving neither open.
		mLayoutFace.setVisibility(View.GONE);
		mInputMethodManager.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
	}

	/**
	 * 增加邀请@成员功能
	 */
	public void addAtListener(Handler nHandler) {
		mAtManager = MemberAtManager.getInstance();
		// From then on the text watcher forwards every edit to this manager, which is given the
		// handler passed in.
		mAtManager.setListener(nHandler);
	}

	public void showBtnBoard() {
		mBoardBtn.setVisibility(View.VISIBLE);
	}

	public void hideBtnFace() {
		mFaceBtn.setVisibility(View.GONE);
	}





	public void refresh() {

	}

	/**
	 * 返回文本数据
	 * 
	 * @return
	 */
	public Editable getText() {
		return mEditView.getText();
	}

	/**
	 * 设置文本数据
	 */
	public void setText(CharSequence text) {
		mEditView.setText(text);
	}

	/**
	 * 在光标处插入表情文本
	 */
	public void appendFace(CharSequence text) {
		int iCursorStart = mEditView.getSelectionEnd();

		Editable oldText = mEditView.getEditableText();

		// Inserts at the selection end; setSelection then puts the cursor past the insert, e.g.
		// cursor 4 and a 3-character face leave it at 7.
		oldText.insert(iCursorStart, text);
		mEditView.setText(oldText);
		mEditView.setSelection(iCursorStart + text.length());
	}

	/**
	 * 设置文本位置
	 */
	public void setSelection(int iPosition) {
		mEditView.setSelection(iPosition);
	}

	/**
	 * 设置提示词
	 */
	public void setHint(String hint) {
		mEditView.setHint(hint);
	}

	/**
	 * 设置回调函数
	 * 
	 * @param listener
	 */
	public void addCallback(yxKeyboardCallback listener) {
		mKeyboardCallback = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.tv_text_send:
				if (mKeyboardCallback != null) {
					mKeyboardCallback.onItemClick(ClickType.BtnSend);
				}
				break;
			case R.id.iv_btn_face:
				// Closing the panel shows the soft keyboard 200 ms later; opening it hides the
				// keyboard first and shows the panel 200 ms later, so each switch happens in two
				// steps.
				if (mFaceBtn.isSelected()) {
					mFaceBtn.setSelected(false);
					mLayoutFace.setVisibility(View.GONE);
					postDelayed(new Runnable() {
						@Override
						public void run() {
							showInputView();
						}
					}, 200);
				} else {

					mFaceBtn.setSelected(true);
					mInputMethodManager.hideSoftInputFromWindow(mEditView.getWindowToken(), 0);
					postDelayed(new Runnable() {
						@Override
						public void run() {
							mLayoutFace.setVisibility(View.VISIBLE);
						}
					}, 200);
				}

				break;
			case R.id.iv_btn_pic:
				if (mKeyboardCallback != null) {
					mKeyboardCallback.onItemClick(ClickType.BtnPic);
				}
				break;
			case R.id.iv_btn_act:
				// Inserts a bracket pair and puts the cursor between them, e.g. cursor 5 moves to
				// 6, then raises the keyboard unless the face panel is open.
				String text = "【】";
				int iCursorStart = mEditView.getSelectionEnd();
				Editable oldText = mEditView.getEditableText();
				oldText.insert(iCursorStart, text);
				mEditView.setText(oldText);
				mEditView.setSelection(iCursorStart + 1);
				if (!mFaceBtn.isSelected()) {
					showInputView();
				}
				break;
			case R.id.iv_btn_board:
				if (mKeyboardCallback != null) {
					mKeyboardCallback.onItemClick(ClickType.BtnBoard);

					// The keyboard is hidden only when a callback is set, right after the callback
					// is told.
					hideInputView();
				}
				break;
			case R.id.iv_emo_face:
				setFaceSelect(0);
				// Each tab jumps to its fixed first page; only the first tab jumps without
				// animation.
				mVpFace.setCurrentItem(0, false);
				break;
			case R.id.iv_emo_yt:
				setFaceSelect(3);
				mVpFace.setCurrentItem(3);
				break;
			case R.id.iv_emo_z2:
				setFaceSelect(5);
				mVpFace.setCurrentItem(5);
				break;
			default:
				break;
		}
	}
}
