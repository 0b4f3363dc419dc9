/*
 * Shows a story editor with a title field, a content field, a word count and a background picture,
 * and reports edits to React Native as "topChange" events carrying a "type" and "text". updateView
 * fills the fields and sets the tags "title" and "content". onFocusChange records only tagged
 * fields, so no edit is forwarded until data has arrived. Typed text reaches JavaScript only after
 * an 800 ms pause, through mDelayMsg. Tapping the picture registers a broadcast receiver and then
 * asks for a picture by broadcast; later broadcasts report selection, upload start or failure.
 */
package com.velrorix.rn.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.velrorix.R;
import com.velrorix.qr.utils.TextUtil;
import com.velrorix.rn.RnMainActivity;

public class SelfOperaLayout extends BaseNotiLayout implements View.OnFocusChangeListener,
        View.OnClickListener {

    private EditText mEtTitle;
    private EditText mEtContent;
    private ImageView mIvBg;
    private ImageView mTvFormat;
    private TextView mTvCount;
    private ProgressBar mUpPicBar;
    private BroadcastReceiver mPhotoReceiver;
    private boolean mPhotoRegistered = false;
    private BitmapDrawable bgStory;

    // 内容是否是格式化过的
    private static boolean mBeFormated = false;

    public SelfOperaLayout(Context context) {
        super(context);
    }

    public SelfOperaLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfOperaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SelfOperaLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initView() {
        super.initView();

        // Inflated without a root, so the view has no layout params of its own; addView below
        // supplies MATCH_PARENT for both sides.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_self_opera, null);
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_base_view);
        ll.setVisibility(View.VISIBLE);

        ll.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        mUpPicBar = (ProgressBar) findViewById(R.id.pb_self_upload);

        // One watcher serves both fields; it tells them apart by the tag of the focused field, not
        // by the Editable it receives.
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
                    // onFocusChange only records views whose tag is set, so a field stays silent
                    // until updateView has tagged it.
                    String type = mFocusView.getTag().toString();
                    String value = mFocusView.getText().toString();

                    WritableMap event = Arguments.createMap();
                    event.putString("type", type);
                    event.putString("text", value);

                    // Debounce: each edit drops the pending message and schedules a fresh one.
                    // Typing "a" then "b" 300 ms apart sends one event with "ab", 800 ms after the
                    // "b".
                    mDelayMsg.removeMessages(0);
                    Message msg = mDelayMsg.obtainMessage(0, event);
                    mDelayMsg.sendMessageDelayed(msg, 800);

                    // The count updates on every keystroke and is not delayed like the event.
                    if (type.equals("content")) {
                        mTvCount.setText("字数:" + value.length());
                    }
                }
            }
        };

        RelativeLayout rlPic = (RelativeLayout) findViewById(R.id.rl_self_pic);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlPic.getLayoutParams();
        // The picture area is 3/5 of the window width, e.g. 1080 px wide gives 648 px tall.
        lp.height = RnMainActivity.WindowWidth * 3 / 5;
        rlPic.setLayoutParams(lp);

        mIvBg = (ImageView) findViewById(R.id.iv_self_pic);
        mIvBg.setOnClickListener(this);

        mTvFormat = (ImageView) findViewById(R.id.tv_self_format);
        mTvFormat.setOnClickListener(this);

        mTvCount = (TextView) findViewById(R.id.tv_self_count);

        mEtTitle = (EditText) findViewById(R.id.et_self_title);
        mEtTitle.setOnFocusChangeListener(this);
        mEtTitle.addTextChangedListener(mTextWatcher);

        mEtContent = (EditText) findViewById(R.id.et_self_content);
        mEtContent.setOnFocusChangeListener(this);
        mEtContent.addTextChangedListener(mTextWatcher);
        // The touch listener is this view itself, so the base class must implement
        // View.OnTouchListener.
        mEtContent.setOnTouchListener(this);
    }

    @Override
    public void updateView(ReadableMap data) {
        super.updateView(data);

        // Only keys that are present are applied; a missing key leaves that field, and its tag, as
        // it was.
        if (data != null && data.hasKey("selfStory")) {
            ReadableMap map = data.getMap("selfStory");

            if (map.hasKey("title")) {
                mEtTitle.setText(map.getString("title"));
                mEtTitle.setTag("title");
            }

            if (map.hasKey("content")) {
                String content = map.getString("content");
                mEtContent.setText(content);
                mEtContent.setTag("content");

                // Set by the format button while the content field had focus; it is used once, to
                // put the caret after the new text that comes back.
                if (mBeFormated) {
                    mEtContent.setSelection(content.length());
                    mBeFormated = false;
                }

                mTvCount.setText("字数:" + map.getString("content").length());
            }

            if(map.hasKey("maxTitleLength")){
                int max = map.getInt("maxTitleLength");
                // A limit of zero or less keeps whatever filters the field already has.
                if(max > 0){
                    InputFilter[] filters = {new InputFilter.LengthFilter(max)};
                    mEtTitle.setFilters(filters);
                }
            }

            if(map.hasKey("maxContentLength")){
                int max = map.getInt("maxContentLength");
                if(max > 0){
                    InputFilter[] filters = {new InputFilter.LengthFilter(max)};
                    mEtContent.setFilters(filters);
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does not clear mFocusView, so the last focused tagged field stays the
        // target for edits.
        if (v.getTag() != null) {
            if (hasFocus) {
                mFocusView = (EditText) v;
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view. The cast
     * requires the view's context to be a ReactContext.
     */
    private Handler mDelayMsg = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.obj != null && msg.obj instanceof WritableMap) {
                ReactContext reactContext = (ReactContext) getContext();
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(), "topChange", (WritableMap) msg.obj);
            }
        }
    };

    /**
     * The receiver is built once and reused. It is registered before the start broadcast goes out,
     * so a quick reply is not missed. The flag keeps repeated taps from registering it twice.
     */
    private void sendPhotoMsg() {
        if (mPhotoReceiver == null) {
            mPhotoReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && intent.getAction().equals("RN_SELECT_PIC_SET")) {
                        String picPath = intent.getStringExtra("path");
                        String picUrl = intent.getStringExtra("url");
                        // A selection without a path is ignored, and the receiver stays registered
                        // for the next broadcast.
                        if (!TextUtil.isEmpty(picPath)) {
                            receviePhotoMsg(picPath, picUrl);
                        }
                    }else if(intent != null && intent.getAction().equals("RN_START_UPLOAD")){
                        // Upload start shows the progress bar and previews the local file in the
                        // picture area.
                        mUpPicBar.setVisibility(View.VISIBLE);
                        String path = intent.getStringExtra("path");

                        if (!TextUtils.isEmpty(path)) {
                            BitmapDrawable bp = (BitmapDrawable) BitmapDrawable
                                    .createFromPath(path);
                            mIvBg.setImageDrawable(bp);

                            if (bgStory != null) {
                                bgStory = null;
                            }
                            bgStory = bp;
                        }
                    }else if(intent != null && intent.getAction().equals("RN_FAILED_UPLOAD")){
                        // On failure the receiver is dropped; the next tap on the picture
                        // registers it again.
                        Toast.makeText(getContext(), "网络错误", Toast.LENGTH_SHORT).show();
                        mUpPicBar.setVisibility(View.INVISIBLE);
                        unregisterPhotoReceiver();
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter("RN_SELECT_PIC_SET");
        filter.addAction("RN_START_UPLOAD");
        filter.addAction("RN_FAILED_UPLOAD");
        if (!mPhotoRegistered) {
            getContext().registerReceiver(mPhotoReceiver, filter);
            mPhotoRegistered = true;
        }
        getContext().sendBroadcast(new Intent("RN_SELECT_PIC_START"));
    }

    private void unregisterPhotoReceiver() {
        // The flag guard matters because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered. The flag is cleared in every case.
        if (mPhotoRegistered && mPhotoReceiver != null) {
            getContext().unregisterReceiver(mPhotoReceiver);
        }
        mPhotoRegistered = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach keeps the receiver from outliving the view.
        unregisterPhotoReceiver();
        super.onDetachedFromWindow();
    }

    private void receviePhotoMsg(String path, String url) {
        // A successful selection ends the session: the receiver is removed, the URL is sent to
        // JavaScript at once as an "image" event, and the bar is hidden.
        unregisterPhotoReceiver();

        sendSelfMsg("image", url);

        mUpPicBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_self_pic:
                sendPhotoMsg();
                break;
            case R.id.tv_self_format:
                // Format sends an empty map named "clicked"; the reformatted text is expected back
                // through updateView.
                WritableNativeMap msg = new WritableNativeMap();
                sendNativeEvent(msg, "clicked");

                if (mEtContent.hasFocus()) {
                    mBeFormated = true;
                }
                break;
        }
    }

    /**
     * Sends at once, without the 800 ms delay used for typed text.
     */
    public void sendSelfMsg(String type, String text) {
        WritableMap event = Arguments.createMap();
        event.putString("type", type);
        event.putString("text", text);

        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(), "topChange", event);
    }

    /**
     * Picks one of three notification rows by line count. It hides the current row, makes the
     * chosen row current and shows it with mShowAnim. A hide message is then scheduled for 2.5 s
     * later.
     */
    @Override
    public void showTopNoti(String msg) {
        if (mLlNoti != null && !TextUtils.isEmpty(msg)) {
            msg = msg.trim();
            if (msg.endsWith("\n")) {
                msg = msg.substring(0, msg.lastIndexOf("\n") - 1);
            }

            if (msg.contains("\n")) {
                String[] list = msg.split("\n");

                // "a\nb" splits into two parts and uses the two-line row; three or more parts use
                // the three-line row, and only the first three are shown.
                if (list.length == 2) {
                    LinearLayout lN = (LinearLayout) findViewById(R.id.ll_noti_msg_2);
                    TextView t = (TextView) lN.getChildAt(0);
                    t.setText(list[0]);
                    TextView t1 = (TextView) lN.getChildAt(1);
                    t1.setText(list[1]);

                    mLlNoti.setVisibility(View.INVISIBLE);
                    mLlNoti = lN;
                } else {
                    LinearLayout lN = (LinearLayout) findViewById(R.id.ll_noti_msg_3);
                    TextView t = (TextView) lN.getChildAt(0);
                    t.setText(list[0]);
                    TextView t1 = (TextView) lN.getChildAt(1);
                    t1.setText(list[1]);
                    TextView t2 = (TextView) lN.getChildAt(2);
                    t2.setText(list[2]);

                    mLlNoti.setVisibility(View.INVISIBLE);
                    mLlNoti = lN;
                }
            } else {
                LinearLayout lN = (LinearLayout) findViewById(R.id.ll_noti_msg);
                TextView t = (TextView) lN.getChildAt(0);
                t.setText(msg);

                mLlNoti.setVisibility(View.INVISIBLE);
                mLlNoti = lN;
            }

            // Every branch has just hidden the previous row, which may be the same row, so this
            // always shows the row and replays the animation.
            if (mLlNoti.getVisibility() == View.INVISIBLE) {
                mLlNoti.setVisibility(View.VISIBLE);
                mLlNoti.startAnimation(mShowAnim);
            }

            // Removing message 1 first restarts the 2.5 s timer, so repeated notices stay up 2.5 s
            // after the last one.
            mMsgSender.removeMessages(1);
            mMsgSender.sendEmptyMessageDelayed(1, 2500);
        }
    }
}
