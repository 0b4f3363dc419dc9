/*
 * Renders a React Native–driven form as a native layout: a background picture, a title edit, two
 * tappable choice rows (type and props) and three multi-line edits (des, clue, rule). updateView
 * fills these views from the keys "image" and "group1" to "group4". It stores each row's map as
 * that view's tag. Edits and row taps copy the tag, add the current "text" and send it back as an
 * event. Picture selection runs over broadcasts: a tap on the image registers a receiver and
 * broadcasts RN_SELECT_PIC_START, and the receiver reacts to the upload and result broadcasts that
 * come back. initView must run before updateView, because it is what looks up every view the
 * update writes to.
 */
package com.velrorix.rn.layout;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.velrorix.R;
import com.velrorix.qr.utils.TextUtil;
import com.velrorix.rn.RnMainActivity;

public class NewOperaLayout extends BaseNotiLayout implements View.OnClickListener, View.OnFocusChangeListener {
    private Dialog mSelectDialog;
    /**
     * The "image" map from the latest updateView; receviePhotoMsg merges it into the picture
     * event, so a picture result before any image data has nothing to merge.
     */
    private ReadableMap mMsgPic;

    private EditText mEtTitle;
    private EditText mEtDes;
    private EditText mEtClue;
    private EditText mEtRule;
    private TextView mEtType;
    private TextView mEtProps;

    private TextView mTvTitle;
    private TextView mTvType;
    private TextView mTvProps;
    private TextView mTvDes;
    private TextView mTvClue;
    private TextView mTvRule;

    /**
     * Last maxLength applied to each edit. Starting at 0 means a first maxLength of 0 compares
     * equal and installs no filter.
     */
    private int mTitleMax = 0;
    private int mDescMax = 0;
    private int mClueMax = 0;
    private int mRuleMax = 0;

    private BitmapDrawable bgStory;
    private ImageView mIvBg;
    private View mIvProps;
    private View mIvType;
    /**
     * Static, so the last chosen local picture path is shared by every instance and survives
     * recreating the layout.
     */
    private static String mLastPic = null;
    /**
     * The two options shown by the select dialog, kept so the click and dismiss handlers read the
     * values from the latest call.
     */
    private String[] mTypes;

    private BroadcastReceiver mPhotoReceiver;
    private ProgressBar mUpPicBar;

    public NewOperaLayout(Context context) {
        super(context);
    }

    public NewOperaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewOperaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewOperaLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initView() {
        super.initView();
        setListItemsView(R.layout.layout_items_newopera);
        // One watcher serves all four edits and sends mFocusView's text, not the edited Editable.
        // Any setText on these edits, including those in updateView, fires it and sends an event
        // whenever some edit has held focus.
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mFocusView != null) {
                    WritableNativeMap msg = new WritableNativeMap();
                    // The tag is the row map set by updateView; merging it first and then putting
                    // "text" means the current text overrides the map's own "text".
                    ReadableMap data = (ReadableMap) mFocusView.getTag();
                    msg.merge(data);
                    msg.putString("text", mFocusView.getText().toString());
                    sendDelayEvent(msg, 0, 500);
                }
            }
        };
        initTitles();
    }

    private void initTitles() {
        RelativeLayout rlPic = (RelativeLayout) findViewById(R.id.rl_pic_bg);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlPic.getLayoutParams();
        // Makes the picture area three fifths of the window width; multiplying before dividing
        // keeps integer precision, e.g. 1080*3/5 = 648.
        lp.height = RnMainActivity.WindowWidth*3 / 5;
        rlPic.setLayoutParams(lp);
        mIvBg = (ImageView) findViewById(R.id.iv_bg_photo);
        mIvBg.setOnClickListener(this);
        View item_opera_name = findViewById(R.id.item_opera_name);
        mTvTitle = (TextView) item_opera_name.findViewById(R.id.tv_item_title);
        mEtTitle = (EditText) item_opera_name.findViewById(R.id.ev_item_edit);
        mEtTitle.setVisibility(View.VISIBLE);
        mEtTitle.setOnFocusChangeListener(this);
        mEtTitle.addTextChangedListener(mTextWatcher);

        View item_opera_type = findViewById(R.id.item_opera_type);
        mTvType = (TextView) item_opera_type.findViewById(R.id.tv_item_title);
        // The type and props rows show values as plain TextViews; the whole row takes the click
        // instead of accepting typed input.
        mEtType = (TextView) item_opera_type.findViewById(R.id.ev_item_edit);
        mIvType = item_opera_type.findViewById(R.id.iv_item_label);
        mEtType.setVisibility(View.VISIBLE);
        mIvType.setVisibility(View.VISIBLE);
        mIvType.setBackgroundResource(R.drawable.arrow_right);

        item_opera_type.setOnClickListener(this);

        View item_opera_props = findViewById(R.id.item_opera_props);
        mTvProps = (TextView) item_opera_props.findViewById(R.id.tv_item_title);
        mEtProps = (TextView) item_opera_props.findViewById(R.id.ev_item_edit);
        mIvProps = item_opera_props.findViewById(R.id.iv_item_label);
        mEtProps.setVisibility(View.VISIBLE);
        mIvProps.setVisibility(View.VISIBLE);
        mIvProps.setBackgroundResource(R.drawable.arrow_right);
        item_opera_props.setOnClickListener(this);

        View item_opera_des = findViewById(R.id.item_opera_des);
        mTvDes = (TextView) item_opera_des.findViewById(R.id.tv_item_title);
        // Unlike the title, the description, clue and rule edits are looked up on the whole layout
        // rather than inside their item views, which only supply the heading.
        mEtDes = (EditText) findViewById(R.id.et_opera_des);
        mEtDes.setOnFocusChangeListener(this);
        mEtDes.addTextChangedListener(mTextWatcher);
        mEtDes.setOnTouchListener(this);

        View item_opera_clue = findViewById(R.id.item_opera_clue);
        mTvClue = (TextView) item_opera_clue.findViewById(R.id.tv_item_title);
        mEtClue = (EditText) findViewById(R.id.et_opera_clue);
        mEtClue.setOnFocusChangeListener(this);
        mEtClue.addTextChangedListener(mTextWatcher);
        mEtClue.setOnTouchListener(this);

        View item_opera_rule = findViewById(R.id.item_opera_rule);
        mTvRule = (TextView) item_opera_rule.findViewById(R.id.tv_item_title);
        mEtRule = (EditText) findViewById(R.id.et_opera_rule);
        mEtRule.setOnFocusChangeListener(this);
        mEtRule.addTextChangedListener(mTextWatcher);
        mEtRule.setOnTouchListener(this);

        mUpPicBar = (ProgressBar) findViewById(R.id.pb_pic_upload);
    }

    public void showSelectDialog(ReadableArray items) {
        // Needs at least two items and uses only the first two; with null or fewer items no dialog
        // is shown.
        if (items != null && items.size() > 1) {
            mTypes = new String[]{items.getString(0), items.getString(1)};
            // The dialog is built once and reused; each call re-labels both options and replaces
            // their click listeners.
            if (mSelectDialog == null) {
                mSelectDialog = new Dialog(getContext(), R.style.Dialog_Fullscreen);
                mSelectDialog.setCanceledOnTouchOutside(true);
                mSelectDialog.setContentView(R.layout.dialog_photo_select);
            }
            TextView one = ((TextView) mSelectDialog.findViewById(R.id.tv_select_camera));
            one.setText(mTypes[0]);
            one.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing an option only writes it to the type row and dismisses; the event
                    // is sent by the dismiss listener.
                    mEtType.setText(mTypes[0]);
                    mSelectDialog.dismiss();
                }
            });
            TextView two = ((TextView) mSelectDialog.findViewById(R.id.tv_select_album));
            two.setText(mTypes[1]);
            two.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEtType.setText(mTypes[1]);
                    mSelectDialog.dismiss();
                }
            });

            if (!mSelectDialog.isShowing()) {
                mSelectDialog.show();
            }
            // Sends the type row's text on any dismissal, including a tap outside. If that row is
            // still empty the first option is sent, e.g. options ["A","B"] and an empty row send
            // "A".
            mSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(final DialogInterface dialog) {
                    String result = mEtType.getText().toString();
                    if(TextUtils.isEmpty(result)) {
                        sendSelectTypeEvent(mTypes[0]);
                    } else {
                        sendSelectTypeEvent(result);
                    }
                }
            });
        }
    }

    @Override
    public void updateView(ReadableMap data) {
        // A null map is ignored entirely, and the base class update also runs only for non-null
        // data.
        if (data != null) {
            super.updateView(data);
            if(data.hasKey("image")) {
                mMsgPic = data.getMap("image");
                // An empty imageUrl forgets the stored local path. Otherwise a remembered path is
                // reloaded from disk so the picture reappears after a refresh.
                if(TextUtils.isEmpty(mMsgPic.getString("imageUrl"))) {
                    mLastPic = null;
                }
                if(!TextUtils.isEmpty(mLastPic)) {
                    BitmapDrawable bitmap = (BitmapDrawable) BitmapDrawable.createFromPath(mLastPic);
                    mIvBg.setImageDrawable(bitmap);
                }
            }
            if (data.hasKey("group1")) {
                ReadableArray items = data.getArray("group1");
                // group1 must hold exactly three maps, in the order title, type, props; any other
                // size leaves those rows unchanged.
                if (items != null && items.size() == 3) {
                    ReadableMap param = items.getMap(0);
                    if (param != null) {
                        mTvTitle.setText(param.getString("title"));
                        mEtTitle.setHint(param.getString("desc"));
                        // The title edit takes focus only when isCanEdit is 1, which is how the
                        // data makes it read-only.
                        mEtTitle.setFocusable(param.getInt("isCanEdit") == 1);
                        mEtTitle.setTag(param);
                        mEtTitle.setText(param.getString("text"));
                        // setText puts the cursor back at the start, so a focused edit has its
                        // cursor moved to the end of the new text to keep typing smooth.
                        if (mEtTitle.hasFocus()) {
                            mEtTitle.setSelection(param.getString("text").length());
                        }
                        int max = param.getInt("maxLength");
                        // setFilters replaces the whole filter list, so a new LengthFilter is
                        // installed only when maxLength changes, e.g. 20 then 20 keeps the first
                        // filter.
                        if(max != mTitleMax) {
                            mTitleMax = max;
                            InputFilter[] filters = { new InputFilter.LengthFilter(mTitleMax)};
                            mEtTitle.setFilters(filters);
                        }
                    }
                    param = items.getMap(1);
                    if(param != null) {
                        mTvType.setText(param.getString("title"));
                        mEtType.setHint(param.getString("desc"));
                        mEtType.setTag(param);
                        mEtType.setText(param.getString("text"));
                        mIvType.setVisibility(param.getInt("isShowMoreIcon") == 1 ? View.VISIBLE : View.INVISIBLE);
                    }
                    param = items.getMap(2);
                    if (param != null) {
                        mTvProps.setText(param.getString("title"));
                        mEtProps.setHint(param.getString("desc"));
                        mEtProps.setTag(param);
                        mEtProps.setText(param.getString("text"));
                        mIvProps.setVisibility(param.getInt("isShowMoreIcon") == 1 ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }
            if (data.hasKey("group2")) {
                ReadableMap param = data.getMap("group2");
                // Unlike group1, group2 to group4 are used without a null check on the returned
                // map.
                mTvDes.setText(param.getString("title"));
                mEtDes.setHint(param.getString("desc"));
                mEtDes.setTag(param);
                mEtDes.setText(param.getString("text"));
                if (mEtDes.hasFocus()) {
                    mEtDes.setSelection(param.getString("text").length());
                }
                int max = param.getInt("maxLength");
                if(max != mDescMax) {
                    mDescMax = max;
                    InputFilter[] filters = { new InputFilter.LengthFilter(mDescMax)};
                    mEtDes.setFilters(filters);
                }
            }
            if (data.hasKey("group3")) {
                ReadableMap param = data.getMap("group3");
                mTvClue.setText(param.getString("title"));
                mEtClue.setHint(param.getString("desc"));
                mEtClue.setTag(param);
                mEtClue.setText(param.getString("text"));
                if (mEtClue.hasFocus()) {
                    mEtClue.setSelection(param.getString("text").length());
                }
                int max = param.getInt("maxLength");
                if(max != mClueMax) {
                    mClueMax = max;
                    InputFilter[] filters = { new InputFilter.LengthFilter(mClueMax)};
                    mEtClue.setFilters(filters);
                }
            }
            if (data.hasKey("group4")) {
                ReadableMap param = data.getMap("group4");
                mTvRule.setText(param.getString("title"));
                mEtRule.setHint(param.getString("desc"));
                mEtRule.setTag(param);
                mEtRule.setText(param.getString("text"));
                if (mEtRule.hasFocus()) {
                    mEtRule.setSelection(param.getString("text").length());
                }
                int max = param.getInt("maxLength");
                if(max != mRuleMax) {
                    mRuleMax = max;
                    InputFilter[] filters = { new InputFilter.LengthFilter(mRuleMax)};
                    mEtRule.setFilters(filters);
                }
            }
            // Every non-null update also empties RoleMakeLayout's static mLastMap when it exists.
            if(RoleMakeLayout.mLastMap!=null){
                RoleMakeLayout.mLastMap.clear();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The picture tap returns early, so it neither sends a row event nor clears focus. The
        // type and props taps send their tagged map with the shown text; a row without a tag sends
        // nothing.
        WritableNativeMap msg = new WritableNativeMap();
        ReadableMap data = null;
        switch (v.getId()) {
            case R.id.iv_bg_photo:
                sendPhotoMsg();
                return;
            case R.id.item_opera_type:
                data = (ReadableMap) mEtType.getTag();
                if(data != null) {
                    logMsg(data.toString());
                    msg.merge(data);
                    msg.putString("text", mEtType.getText().toString());
                }
                break;
            case R.id.item_opera_props:
                data = (ReadableMap) mEtProps.getTag();
                if (data != null) {
                    logMsg(data.toString());
                    msg.merge(data);
                    msg.putString("text", mEtProps.getText().toString());
                }
                break;
        }
        if (data != null) {
            sendNativeEvent(msg, null);
        }
        // After a row tap the focused edit loses focus, and RN_CLOSE_INPUT is broadcast for
        // whatever listens to close the keyboard.
        if(mFocusView != null) {
            mFocusView.clearFocus();
            getContext().sendBroadcast(new Intent("RN_CLOSE_INPUT"));
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus updates mFocusView; losing focus leaves it pointing at the last
        // focused edit, which the watcher and onClick keep using.
        if(v instanceof EditText) {
            if(hasFocus) {
                mFocusView = (EditText) v;
            }
        }
    }

    private void sendPhotoMsg() {
        // The receiver is created once and kept until a picture arrives or the view detaches; each
        // tap on the picture registers it again.
        if(mPhotoReceiver == null) {
            mPhotoReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // RN_SELECT_PIC_SET delivers the result, RN_START_UPLOAD shows the progress
                    // bar, and RN_FAILED_UPLOAD hides it and shows a short toast.
                    if(intent != null && intent.getAction().equals("RN_SELECT_PIC_SET")) {
                        String picPath = intent.getStringExtra("path");
                        String picUrl = intent.getStringExtra("url");
                        // A result without a path is ignored, and the receiver stays registered
                        // for a later result.
                        if (!TextUtil.isEmpty(picPath)) {
                            receviePhotoMsg(picPath, picUrl);
                        }
                    } else if(intent != null && intent.getAction().equals("RN_START_UPLOAD")) {
                        mUpPicBar.setVisibility(VISIBLE);
                        intent.getStringExtra("path");
                    } else if(intent != null && intent.getAction().equals("RN_FAILED_UPLOAD")) {
                        mUpPicBar.setVisibility(INVISIBLE);
                        Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                    }
                }
            };
        }
        // Registration happens before the start broadcast, so replies sent in response to it can
        // reach this receiver.
        IntentFilter filter = new IntentFilter("RN_SELECT_PIC_SET");
        filter.addAction("RN_START_UPLOAD");
        filter.addAction("RN_FAILED_UPLOAD");
        getContext().registerReceiver(mPhotoReceiver, filter);
        getContext().sendBroadcast(new Intent("RN_SELECT_PIC_START"));
    }

    private void receviePhotoMsg(String path, String url) {
        // A path equal to the stored one skips decoding the file again, but the event below is
        // still sent with the new url.
        if(!path.equals(mLastPic)) {
            mLastPic = path;
            BitmapDrawable bitmap = (BitmapDrawable) BitmapDrawable.createFromPath(path);
            mIvBg.setImageDrawable(bitmap);
            if (bgStory != null) {
                bgStory = null;
            }
            bgStory = bitmap;
        }
        WritableNativeMap msg = new WritableNativeMap();
        // The event is the stored image map with imageUrl replaced by the uploaded url.
        msg.merge(mMsgPic);
        msg.putString("imageUrl", url);
        sendNativeEvent(msg, null);
        // One result ends the exchange: the receiver is unregistered and cleared, so the next tap
        // builds and registers a fresh one.
        getContext().unregisterReceiver(mPhotoReceiver);
        mPhotoReceiver = null;
        mUpPicBar.setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters a receiver still waiting for a picture, so it does not outlive the view on
        // the context.
        if(mPhotoReceiver != null) {
            getContext().unregisterReceiver(mPhotoReceiver);
            mPhotoReceiver = null;
        }
    }
}
