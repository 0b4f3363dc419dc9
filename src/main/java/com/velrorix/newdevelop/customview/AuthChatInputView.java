/*
 * A compound chat input bar: the user switches between speaking as themselves and speaking in a
 * role, types text, picks emoticons from a paged grid, and inserts bracket pairs. Construction
 * inflates the layout and wires the listeners, then reads face strings from an asset and builds
 * one 4-column grid page per 12 entries in a ViewPager, with a row of dot indicators. The face
 * button hides the soft keyboard and posts a delayed message whose handler reveals the extra
 * panel, and touching the text field hides that panel again. The host hears about mode changes,
 * input taps and send requests through AuthPlayInputCallBack, which may be left unset.
 */
package com.velrorix.newdevelop.customview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.ExpressionEntity;
import com.velrorix.R;
import com.velrorix.ui.adapter.BiaoqingGridViewAdapter;
import com.velrorix.ui.adapter.BiaoqingGridViewAdapter2;
import com.velrorix.ui.adapter.MyFaceViewAdapter;
import com.velrorix.ui.customview.LineGridView;
import com.velrorix.utils.ToastHelper;
import com.velrorix.utils.UMUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AuthChatInputView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, View.OnKeyListener, TextWatcher {
    private TextView tv_play, tv_chat;
    private EditText et_input;
    private ImageView iv_face, iv_cover, iv_send;
    private LinearLayout ll_face_container, ll_dot_face_container, ll_cover_container, ll_dot_cover_container;
    private ViewPager vp_face, vp_cover;
    private RelativeLayout rl_extra;
    private GridView gv_cover;
    private LineGridView gv_faces;
    private BiaoqingGridViewAdapter cover_adapter;
    private BiaoqingGridViewAdapter2 face_adapter;
    private ImageView[] iv_face_dots;
    private ImageView[] iv_cover_dots;

    /**
     * One entry per non-blank line of the face asset, split into pages of 12 by
     * getEachFaceGridData.
     */
    private List<String> list_faces = new ArrayList<>();
    /**
     * Filled only by getCoverList and split into pages of 15 by getEachCoverGridData.
     */
    private List<ExpressionEntity> list_covers = new ArrayList<>();
    private List<View> list_face_views = new ArrayList<>();
    private List<View> list_cover_view = new ArrayList<>();
    /**
     * Panel flags: isFaceShowing is set by the face button and cleared by the cover button, by
     * touches on the input and by a second face click, and hidekeyBoard reads both flags.
     */
    private boolean isCoverShowing;
    private boolean isFaceShowing;
    private boolean isKeyBoardShowing;
    private InputMethodManager inputMethodManager;
    private Context context;


    /**
     * May be null; every call through it is guarded, so the view works without a host.
     */
    private AuthPlayInputCallBack authPlayInputCallBack;

    public AuthChatInputView(Context context) {
        super(context);
        initView(context);
        initData();
    }

    public AuthChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initData();
    }

    public AuthChatInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initData();
    }

    /**
     * True means self mode (tv_chat selected); false means role mode (tv_play selected, cover
     * button visible).
     */
    private boolean isChat = true;//默认为本体聊天

    private void initView(Context context) {
        this.context = context;
        inputMethodManager = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.customview_input_auth_play_chat, this, true);
        tv_play = (TextView) findViewById(R.id.tv_play_auth_play_chat_input);
        tv_chat = (TextView) findViewById(R.id.tv_chat_auth_play_chat_input);
        et_input = (EditText) findViewById(R.id.et_auth_play_chat_input);
        iv_face = (ImageView) findViewById(R.id.iv_face_auth_play_chat_input);
        iv_cover = (ImageView) findViewById(R.id.iv_tao_auth_play_chat_input);
        iv_send = (ImageView) findViewById(R.id.iv_send_auth_chat_play);
        rl_extra = (RelativeLayout) findViewById(R.id.rl_extra_input_auth_play_chat);
        ll_face_container = (LinearLayout) findViewById(R.id.ll_vp_face_auth_play_chat);
        vp_face = (ViewPager) findViewById(R.id.vp_face_auth_play_chat);
        ll_dot_face_container = (LinearLayout) findViewById(R.id.ll_dot_face_auth_play_chat);
        ll_cover_container = (LinearLayout) findViewById(R.id.ll_vp_cover_auth_play_chat);
        ll_dot_cover_container = (LinearLayout) findViewById(R.id.ll_dot_cover_auth_play_chat);
        vp_cover = (ViewPager) findViewById(R.id.vp_cover_auth_play_chat);
        // Initial selection matches isChat = true, and the send button stays hidden until
        // afterTextChanged sees text.
        tv_play.setSelected(false);
        tv_chat.setSelected(true);
        iv_send.setVisibility(View.GONE);
        iv_face.setOnClickListener(this);
        iv_cover.setOnClickListener(this);
        et_input.setOnTouchListener(this);
        et_input.addTextChangedListener(this);
        iv_send.setOnClickListener(this);
        findViewById(R.id.rl_chat_play_container).setOnClickListener(this);
    }

    /**
     * Called by every constructor and by refresh, so face pages and dots are rebuilt from the
     * asset each time.
     */
    private void initData() {
        solveFaceData();//处理正常的表情
        solveCoverData();
    }

    public void refresh() {
        initData();
    }

    /**
     * 初始化表情事件
     */
    private void solveFaceData() {
        // Order matters: the page count comes from list_faces, and the dot array must exist before
        // page selection or resetDotStatus runs.
        list_faces = getFaceList();
        initFaceDots();//初始化小白点
        handleFaveViewInflate();
        resetDotStatus(iv_face_dots, 0);
    }

    /**
     * 获取表情数据
     */
    private List<String> getFaceList() {
        InputStream is = null;
        BufferedReader br = null;
        List<String> faces = new ArrayList<>();
        // Reads the asset as UTF-8 and keeps each trimmed, non-blank line; on an IOException it
        // returns whatever lines were read so far, possibly none.
        try {
            is = getResources().getAssets().open("face_text.txt");
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String strTemp = "";
            while ((strTemp = br.readLine()) != null) {
                if (!TextUtils.isEmpty(strTemp.trim())) {
                    faces.add(strTemp.trim());
                }
            }

        } catch (IOException e) {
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
     * Each call overwrites gv_faces and face_adapter, so after inflation those fields refer to the
     * last page built.
     */
    private View getSingleFaceView(final List<String> list) {
        View view = LayoutInflater.from(context).inflate(R.layout.face_input_view_gridview2, null);
        gv_faces = (LineGridView) view.findViewById(R.id.gv_input_face);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gv_faces.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        gv_faces.setNumColumns(4);
        gv_faces.setBackgroundResource(R.drawable.shape_rect_stroke_grey_d7d7d7);
        gv_faces.setLayoutParams(params);
        face_adapter = new BiaoqingGridViewAdapter2(context, list);
        gv_faces.setAdapter(face_adapter);
        gv_faces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes this page's sublist, not list_faces, so the string appended is
                // the one shown in the tapped cell.
                et_input.append(list.get(position));
                // Casts context to Activity, so this view must be created with an Activity context
                // or the click throws ClassCastException.
                UMUtils.markClickEvent((Activity) context, "3_1_Emoticons_Used");
            }
        });
        return view;
    }

    /**
     * Full pages take 12 entries and the last page takes the rest; with 30 faces, page 0 gets
     * 0–11, page 1 gets 12–23, and page 2 gets 24–29.
     */
    private List<String> getEachFaceGridData(int position) {
        List<String> list = new ArrayList<>();
        if (position < getFacePageNum() - 1) {
            for (int i = position * 12; i < position * 12 + 12; i++) {
                list.add(list_faces.get(i));
            }
        } else {
            for (int i = position * 12; i < list_faces.size(); i++) {
                list.add(list_faces.get(i));
            }
        }
        return list;
    }

    private void handleFaveViewInflate() {
        list_face_views.clear();
        for (int i = 0; i < getFacePageNum(); i++) {
            list_face_views.add(getSingleFaceView(getEachFaceGridData(i)));
        }
        vp_face.setAdapter(new MyFaceViewAdapter(list_face_views));
        vp_face.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                resetDotStatus(iv_face_dots, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private int getFacePageNum() {
        // Ceiling of size/12: 24 faces give exactly 2 pages, while 30 faces give 30/12 + 1 = 3.
        return list_faces.size() % 12 == 0 ? (list_faces.size() / 12) : (list_faces.size() / 12 + 1);
    }

    /**
     * 初始化表情小白点
     */
    private void initFaceDots() {
        ll_dot_face_container.removeAllViews();
        // Dots are 10×10 px with a 5 px left margin; the first starts selected to match page 0.
        iv_face_dots = new ImageView[getFacePageNum()];
        for (int i = 0; i < getFacePageNum(); i++) {
            ImageView imgView = new ImageView(context);
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(10, 10);
            params_linear.setMargins(5, 0, 0, 0);
            imgView.setLayoutParams(params_linear);
            imgView.setBackgroundResource(R.drawable.selector_face_dots);
            iv_face_dots[i] = imgView;
            if (i == 0) {
                iv_face_dots[i].setSelected(true);
            } else {
                iv_face_dots[i].setSelected(false);
            }
            ll_dot_face_container.addView(iv_face_dots[i]);
        }
    }

    private void solveCoverData() {
    }

    private void getCoverList() {
        try {
            List<ExpressionEntity> bm_list = null;

            // When no entity labelled "【" exists yet, it first stores six entries whose label and
            // content are each of the listed strings, then loads everything from the database.
            ExpressionEntity entity = DBInterface.instance().getExpressionEntityByLabel("【");
            if (entity == null) {
                String[] codes = new String[]{"【", "】", "[", "]", "\"", "\""};
                List<ExpressionEntity> list = new ArrayList<>();
                for (int i = 0; i < codes.length; i++) {
                    ExpressionEntity entity1 = new ExpressionEntity();
                    entity1.setLabel(codes[i]);
                    entity1.setContent(codes[i]);
                    list.add(entity1);
                }
                DBInterface.instance().insertOrUpdateAllExpressionEntity(list);
            }
            bm_list = DBInterface.instance().loadAllExpressionEntity();
            list_covers = bm_list;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View getSingleCoverView(final List<ExpressionEntity> list, boolean isLast) {
        View view = LayoutInflater.from(context).inflate(R.layout.face_input_view_gridview, null);
        gv_cover = (GridView) view.findViewById(R.id.gv_input_face);
        // Passes this view to the adapter so a tapped cell can call back into addCoverData; isLast
        // marks the final page.
        cover_adapter = new BiaoqingGridViewAdapter(this, context, list, isLast);
        gv_cover.setAdapter(cover_adapter);
        return view;
    }

    private List<ExpressionEntity> getEachCoverGridData(int position) {
        List<ExpressionEntity> expression_list = new ArrayList<>();
        // Non-last pages take exactly 15 entries; the last page takes size − position×15, which
        // can be 0.
        if (position < getCoverPageNum() - 1 && getCoverPageNum() > 1) {
            for (int i = 0; i < 15; i++) {
                expression_list.add(list_covers.get(position * 15 + i));
            }
        } else {
            for (int i = 0; i < list_covers.size() - position * 15; i++) {
                expression_list.add(list_covers.get(position * 15 + i));
            }
        }
        return expression_list;
    }

    private void handleCoverViewInflate() {
        list_cover_view.clear();
        for (int i = 0; i < getCoverPageNum(); i++) {
            // isLast is computed against the page count, which reserves one extra slot (see
            // getCoverPageNum).
            boolean isLast = i == getCoverPageNum() - 1;
            list_cover_view.add(getSingleCoverView(getEachCoverGridData(i), isLast));
        }
        vp_cover.setAdapter(new MyFaceViewAdapter(list_cover_view));
        vp_cover.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                resetDotStatus(iv_cover_dots, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private int getCoverPageNum() {
        int num = 1;
        try {
            // The count uses size + 1, so one slot beyond the data is reserved: 14 covers give
            // 15/15 = 1 page, while 15 covers give 16/15 + 1 = 2 pages, the second with no
            // entries. A null list throws inside the try, and the method returns 1.
            num = (list_covers.size() + 1) % 15 == 0 ? ((list_covers.size() + 1) / 15) : ((list_covers.size() + 1) / 15 + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    private void initCoverDots() {
        ll_dot_cover_container.removeAllViews();
        iv_cover_dots = new ImageView[getCoverPageNum()];
        for (int i = 0; i < getCoverPageNum(); i++) {
            ImageView imgView = new ImageView(context);
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(10, 10);
            params_linear.setMargins(5, 0, 0, 0);
            imgView.setLayoutParams(params_linear);
            imgView.setBackgroundResource(R.drawable.selector_face_dots);
            iv_cover_dots[i] = imgView;
            if (i == 0) {
                iv_cover_dots[i].setSelected(true);
            } else {
                iv_cover_dots[i].setSelected(false);
            }
            ll_dot_cover_container.addView(iv_cover_dots[i]);
        }
    }

    public void addCoverData(String str) {
        et_input.append(str);
        // Needs an Activity context, like the face click.
        UMUtils.markClickEvent((Activity) context, "3_1_Brackets");
    }

    /**
     * Hiding also closes the extra panel, so no panel stays open once the cover button is gone.
     */
    public void showFaceCover(boolean isShow) {
        if (isShow) {
            iv_cover.setVisibility(View.VISIBLE);
        } else {
            iv_cover.setVisibility(View.GONE);
            rl_extra.setVisibility(View.GONE);
        }
    }

    /**
     * Deselects every dot, then selects the one at position, which must be within the array.
     */
    private void resetDotStatus(ImageView[] img, int position) {
        for (int i = 0; i < img.length; i++) {
            img[i].setSelected(false);
        }
        img[position].setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_send_auth_chat_play:
                if (authPlayInputCallBack != null) {
                    // Sends the current text unchanged; the field is not cleared here.
                    authPlayInputCallBack.sendInputMessage(et_input.getText().toString());
                }
                break;
            case R.id.rl_chat_play_container://角色还是本体聊天切换
                // Flips between modes and shows a centred toast naming the new mode.
                if (isChat) {
                    ToastHelper.showToast(context, "当前切换为角色身份对戏", Gravity.CENTER, 0);
                    isChat = false;
                } else {
                    ToastHelper.showToast(context, "当前切换为本人身份聊天", Gravity.CENTER, 0);
                    isChat = true;
                }
                if (authPlayInputCallBack != null) {
                    // The argument is true in role mode, the inverse of isChat.
                    authPlayInputCallBack.changeMode(!isChat);
                }
                // The cover button is visible only in role mode.
                showFaceCover(!isChat);
                tv_chat.setSelected(isChat);
                tv_play.setSelected(!isChat);
                break;
            case R.id.iv_face_auth_play_chat_input:
                UMUtils.markClickEvent((Activity) context, "3_1_Emoticons_Click");
                if (isCoverShowing) {
                    isCoverShowing = false;
                }
                if (isFaceShowing) {
                    isFaceShowing = false;
                    rl_extra.setVisibility(View.GONE);
                } else {
                    isFaceShowing = true;
                    inputMethodManager.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
                    // Hides the keyboard first and reveals the face panel through the handler 60
                    // ms later, rather than making it visible directly here.
                    handler.sendEmptyMessageDelayed(0, 60);
                }
                break;
            case R.id.iv_tao_auth_play_chat_input:
                if (isFaceShowing) {
                    isFaceShowing = false;
                    rl_extra.setVisibility(View.GONE);
                }
                et_input.requestFocus();
                inputMethodManager.showSoftInput(et_input, 0);
                // Appends a bracket pair and places the cursor between the two brackets; with "ab"
                // the text becomes "ab【】", of length 4, and the selection is 3.
                et_input.append("【】");
                et_input.setSelection(et_input.getText().toString().length() - 1);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == et_input) {//点击输入框的时候需要将表情面板隐藏
            isFaceShowing = false;
            rl_extra.setVisibility(View.GONE);
            if (authPlayInputCallBack != null) {
                authPlayInputCallBack.clickInput();
            }
        }
        // Returning false leaves the event unconsumed, so the EditText still gets the touch and
        // handles focus and the cursor itself.
        return false;
    }

    /**
     * Message 0 shows the face container and message 1 shows the cover container; each hides the
     * other and makes the shared extra panel visible.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    rl_extra.setVisibility(View.VISIBLE);
                    ll_face_container.setVisibility(View.VISIBLE);
                    ll_cover_container.setVisibility(View.GONE);

                    break;
                case 1:
                    rl_extra.setVisibility(View.VISIBLE);
                    ll_cover_container.setVisibility(View.VISIBLE);
                    ll_face_container.setVisibility(View.GONE);
                    break;
            }

        }
    };

    public String getInputContent() {
        return et_input.getText().toString();
    }

    public void setInputContent(String content) {
        et_input.setText(content);
    }

    /**
     * 设置输入框的提示消息
     */
    public void setInputTextHint(String name) {
        // An empty or null name falls back to the fixed self-mode hint; otherwise the hint is the
        // name followed by a colon.
        if (TextUtils.isEmpty(name)) {
            et_input.setHint("本体发言:");
        } else {
            et_input.setHint(name + ":");
        }
    }

    public void hidekeyBoard() {
        // The panel is hidden only when a panel flag is set, while the soft keyboard is always
        // asked to hide.
        if (isCoverShowing || isFaceShowing) {
            rl_extra.setVisibility(View.GONE);
        }
        inputMethodManager.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The send button is shown and clickable only while the field holds at least one
        // character, whitespace included.
        String content = s.toString();
        if (TextUtils.isEmpty(content)) {
            iv_send.setVisibility(View.GONE);
            iv_send.setClickable(false);
        } else {
            iv_send.setVisibility(View.VISIBLE);
            iv_send.setClickable(true);
        }
    }

    public void setInputCallBack(AuthPlayInputCallBack authPlayInputCallBack) {
        this.authPlayInputCallBack = authPlayInputCallBack;
    }

    /**
     * Unlike the container click, this only updates the state and the tab selection: it does not
     * fire changeMode, show a toast or change the cover button's visibility.
     */
    public void setChatStatus(boolean isChat) {
        this.isChat = isChat;
        tv_chat.setSelected(isChat);
        tv_play.setSelected(!isChat);
    }

    /**
     * 获取角色按钮的X坐标
     */
    public int getPlayX() {
        // getLeft is relative to the parent and reads 0 until the view has been laid out; the same
        // holds for the other two position getters.
        return tv_play.getLeft();
    }

    public int getChatX() {
        return tv_chat.getLeft();
    }

    /**
     * 获取输入框的X坐标
     */
    public int getInputX() {
        return et_input.getLeft();
    }

    public interface AuthPlayInputCallBack {
        void changeMode(boolean play);

        void clickInput();

        void sendInputMessage(String content);
    }
}
