package com.im.feed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.im.activitys.FragmentModelAct;
import com.im.basemng.LoginManager;
import com.im.entity.FeedEntity.FeedRole;
import com.im.widget.RoleSelectScroll;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.R;
import com.velrorix.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 动态页面基类(主要解决键盘交互与角色选择问题)
 */
public class FeedBaseFragment extends Fragment implements View.OnClickListener{

    protected EditText mFeedEdit;//主输入框
    protected View mSend;//发送按钮

    protected TextView mTvTitle;//页面标题
    protected View ivBack;//返回按钮
    protected TextView tvShare;//页面分享

    private LinearLayout mLlRoles;//角色选择列表
    protected View mIvSelect;//选择标识

    //用户信息
    protected String mUid;//当前登录id
    protected String mDataId;
    protected Handler mActListener;//动作执行回调监听

    //角色选择
    private RoleSelectScroll mSelectRoles;//角色选择滚动容器
    /**
     * Role ids come from FeedRole.id; 0 means nothing has been chosen yet, and showRoleSelect
     * replaces it with a default.
     */
    protected int mSelectId = 0;// 其实默认是本人，即0
    /**
     * Shared click handler for every role item. It takes the clicked item's id, re-marks every
     * child of mLlRoles against that id so exactly the matching ones show as selected, then asks
     * the scroll container to bring the clicked view into place. refreshRoleSelect reaches this
     * same path through performClick.
     */
    private View.OnClickListener mRoleSelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v instanceof RoleSelectItem){
                mSelectId = ((RoleSelectItem)v).getRoleId();
            }
            for(int i=0;i<mLlRoles.getChildCount();i++){
                ((RoleSelectItem)mLlRoles.getChildAt(i)).setSelect(mSelectId);
            }
            mSelectRoles.scrollToRole(v);
        }
    };

    //Pop弹框
    private PopupWindow mFeedPop;
    protected int mPopId;//弹框点击内容的id

    protected View mLlComment;
    protected View mPbLoading;//首页进入加载
    private InputMethodManager mInputManager;

    //下拉刷新
    protected SwipeRefreshLayout mSrlList;
    protected android.widget.ListView mListView;//主要使用的列表
    protected View mIvCover;//列表覆盖层


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the caller's container does not supply layout params here.
        View main = inflater.inflate(R.layout.layout_feed_main,null);

        // Read once per view creation; showPop compares item authors against this value.
        mUid = LoginManager.getInstance().getLoginUid(getActivity());
        //页面标题与按钮设计
        mTvTitle = (TextView) main.findViewById(R.id.tv_fragment_title);
        ivBack = main.findViewById(R.id.iv_fragment_left);
        ivBack.setOnClickListener(this);
        tvShare = (TextView) main.findViewById(R.id.tv_fragment_right);
        tvShare.setOnClickListener(this);

        //列表与加载设计
        mListView = (android.widget.ListView) main.findViewById(R.id.lv_feed_list);
        mSrlList = (SwipeRefreshLayout) main.findViewById(R.id.srl_feed_layout);
        mSrlList.setColorSchemeColors(getActivity().getResources().getColor(R.color.pink));
        mIvCover = main.findViewById(R.id.iv_list_cover);
        mIvCover.setOnClickListener(this);
        mIvSelect = main.findViewById(R.id.iv_role_select);
        mPbLoading = main.findViewById(R.id.pb_default_loading);

        //下拉刷新
        mSrlList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                onDataRefresh();
            }
        });

        //角色选择
        mSelectRoles = (RoleSelectScroll) main.findViewById(R.id.hs_feed_roleselect);
        mLlRoles = (LinearLayout) main.findViewById(R.id.ll_role_list);

        //输入相关
        mLlComment = main.findViewById(R.id.ll_comment_input);
        mFeedEdit = (EditText) main.findViewById(R.id.et_yx_text);
        mFeedEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is only active while the input holds at least one character,
                // matching the non-clickable start set below.
                mSend.setSelected(s.length() > 0);
                mSend.setClickable(s.length() > 0);
            }
        });

        //发送按钮设计
        mSend = main.findViewById(R.id.tv_text_send);
        mSend.setClickable(false);
        mSend.setOnClickListener(this);

        //监听输入法弹出
        mLlComment.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // A layout shift of more than 300 pixels is read as the soft keyboard opening or
                // closing. Example: bottom moves from 1800 to 1000 (drop of 800), so the role
                // strip is shown; the reverse move hides it. Shifts of 300 or less are ignored.
                if (oldBottom - bottom > 300) {
                    showRoleSelect();
                } else if (bottom - oldBottom > 300) {
                    hideRoleSelect();
                }
            }
        });
        //输入法管理
        mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        //pop弹框
        mFeedPop = new PopupWindow(inflater.inflate(R.layout.pop_feed_right, null),
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A background drawable plus outside touchability lets a tap outside the popup dismiss it.
        mFeedPop.setTouchable(true);
        mFeedPop.setOutsideTouchable(true);
        mFeedPop.setBackgroundDrawable(new ColorDrawable(0));

        // Subclasses add list headers before initData runs, so the headers are in place when data
        // arrives. Both hooks do nothing here.
        addListhead(inflater);
        initData();
        return main;
    }

    protected void addListhead(LayoutInflater inflater){}

    protected void initData(){}

    protected void setTitle(String pTitle) {
        this.mTvTitle.setText(pTitle);
    }

    /**
     * By default a pull-to-refresh reloads through the same path as the first load. Subclasses
     * that override it are expected to stop the refresh indicator themselves.
     */
    protected void onDataRefresh(){
        initData();
    }

    protected void openInput() {
        // The view must have focus before the input method will attach to it.
        mFeedEdit.requestFocus();
        mInputManager.showSoftInput(mFeedEdit, 0);
    }

    protected void hideInput(){
        // Uses the edit box's window token, so it works even if focus has already moved elsewhere.
        mInputManager.hideSoftInputFromWindow(mFeedEdit.getWindowToken(),0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_text_send://发送内容
                sendText();
                break;
            case R.id.iv_fragment_left://左侧返回
                finish();
                break;
            case R.id.tv_fragment_right:
                onRightClick();
                break;
            case R.id.iv_list_cover:
                hideInput();
                break;

            //Pop弹窗
            case R.id.tv_feed_delete:
                onItemDelete(mPopId);
                break;
            case R.id.tv_feed_report:
                onItemReport(mPopId);
                break;
        }
        // Reached after every click handled here, including send and back, so any open popup
        // closes as a side effect.
        mFeedPop.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Until role views are built, the selection is reset to 0 on start, so showRoleSelect picks its default again.
        if (mLlRoles.getChildCount() == 0) {
            mSelectId = 0;
        }
    }

    public void addActionListener(Handler pListener){
        // Stored only; this class never posts to it, so subclasses decide what messages it
        // receives.
        mActListener = pListener;
    }

    /**
     * 显示角色选择界面
     */
    protected void showRoleSelect(){
        mSelectRoles.setVisibility(View.VISIBLE);
        mIvCover.setVisibility(View.VISIBLE);
        mIvSelect.setVisibility(View.VISIBLE);
        // Roles come from the host activity and may be null, in which case only the strip, cover
        // and marker become visible.
        List<FeedRole> mRoleList = getRoleList();
        if(mRoleList!=null) {
            // With more than one role and none chosen, the second entry (index 1) becomes the
            // default. Example: roles [self, A, B] → mSelectId = A.id. A single-role list keeps 0.
            if (mRoleList.size() > 1 && mSelectId==0) {
                mSelectId = mRoleList.get(1).id;
            }
            // Item views are built only once; later calls reuse them and only the visibility
            // changes above apply.
            if(mLlRoles.getChildCount()==0) {
                // Items stay invisible until the delayed task has scrolled to the selection, so
                // the user does not see them jump.
                mLlRoles.setVisibility(View.INVISIBLE);
                ImageLoader mImageLoader = ImageLoaderUtil.getImageLoaderInstance();
                for (int i = 0; i < mRoleList.size(); i++) {
                    FeedRole role = mRoleList.get(i);
                    RoleSelectItem roleView = new RoleSelectItem(getActivity());
                    mLlRoles.addView(roleView);
                    roleView.setData(role.id, role.name, role.avatar, mImageLoader);
                    roleView.setSelect(mSelectId);
                    roleView.setOnClickListener(mRoleSelectListener);
                }
                // The 200 ms delay gives the new children time to be laid out before any scrolling
                // is measured.
                mSelectRoles.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // If no role id was picked, the container resets to its initial position.
                        // Otherwise the selected item is clicked programmatically so the listener
                        // scrolls to it.
                        if(mSelectId==0) {
                            mSelectRoles.initSelect();
                        } else {
                            refreshRoleSelect();
                        }
                        mLlRoles.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        }
    }

    /**
     * 根据角色变化刷新选中用户
     */
    protected void refreshRoleSelect(){
        int roleCount = mLlRoles.getChildCount();
        if(roleCount>0) {
            // Each item re-evaluates its mark; the one that ends up selected is clicked, which
            // runs mRoleSelectListener and updates the hint and scroll position.
            for(int i=0;i<roleCount;i++){
                RoleSelectItem roleView = ((RoleSelectItem) mLlRoles.getChildAt(i));
                roleView.setSelect(mSelectId);
                if(roleView.isSelected()){
                    roleView.performClick();
                }
            }
        }
    }

    /**
     * 标题右侧点击
     */
    protected void onRightClick(){
    }

    /**
     * 角色选择列表数据
     * @return 列表数据
     */
    protected List<FeedRole> getRoleList() {
        // Only a FragmentModelAct host supplies roles. Any other host, or a detached fragment,
        // yields null.
        FragmentActivity activity = getActivity();
        if(activity!=null && activity instanceof FragmentModelAct){
            return ((FragmentModelAct) activity).getRoleList();
        }
        return null;
    }

    /**
     * 隐藏角色选择界面
     */
    protected void hideRoleSelect(){
        // Resets the strip's scroll so the next showRoleSelect starts from the initial position.
        mSelectRoles.initSelect();
        mSelectRoles.setVisibility(View.GONE);
        mIvCover.setVisibility(View.INVISIBLE);
        mIvSelect.setVisibility(View.INVISIBLE);
        // The strip is GONE rather than invisible, so the list is asked to relayout into the freed
        // space.
        mListView.requestLayout();
    }

    protected void sendText() {
        //TODO override
    }

    /**
     * Stores the item id for onItemDelete and onItemReport, then adjusts the shared popup for this
     * item before anchoring it below the given view.
     */
    protected void showPop(View pop,int id,int userId) {
        mPopId = id;
        View popView = mFeedPop.getContentView();
        View delete = popView.findViewById(R.id.tv_feed_delete);
        View report = popView.findViewById(R.id.tv_feed_report);
        View line = popView.findViewById(R.id.iv_feed_line);

        // The numeric author id is compared as text with the login uid. Example: userId 42 and
        // mUid "42" show delete and its divider; any other value hides both, so delete is offered
        // only on the user's own items. Report is always available.
        if(!TextUtils.equals(""+userId,mUid)){
            delete.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }else{
            delete.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            delete.setOnClickListener(this);
        }
        report.setOnClickListener(this);
        mFeedPop.showAsDropDown(pop);
    }

    protected void onItemDelete(int pos){
    }

    protected void onItemReport(int pos){
        Toast.makeText(getActivity(),"操作成功",Toast.LENGTH_SHORT).show();
    }

    /**
     * 退出Fragment
     */
    public void finish() {
        // With an empty back stack this fragment is the activity's root, so the whole activity
        // closes; otherwise only the top entry is popped.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * 角色选择显示
     */
    private class RoleSelectItem extends FrameLayout {
        private int roleId;
        private String roleName;
        private ImageView avatar;
        private ImageView mark;

        public RoleSelectItem(Context pContext) {
            super(pContext);
            // Inflated straight into this FrameLayout, so the item's root is the layout's content.
            LayoutInflater.from(getContext()).inflate(R.layout.layout_feed_role_select, this, true);
            avatar = (ImageView) findViewById(R.id.ri_role_avatar);
            mark = (ImageView) findViewById(R.id.iv_role_mark);
        }

        public void setData(int pRoleId, String pRoleName, String pAvatar,ImageLoader pImageLoader) {
            this.roleId = pRoleId;
            this.roleName = pRoleName;
            // Avatar loading goes through the shared image loader passed in by showRoleSelect.
            pImageLoader.displayImage(pAvatar,avatar);
        }

        public String getRoleName(){
            return roleName;
        }

        public int getRoleId(){
            return roleId;
        }

        public void setSelect(int pRoleId) {
            // When this item's id matches, the input hint becomes "<name>说：". This is skipped
            // while the hint starts with 回复, so an active reply hint is not replaced by a role
            // change.
            if(pRoleId==roleId && (mFeedEdit.getHint()==null || !mFeedEdit.getHint().toString().startsWith("回复"))) {
                mFeedEdit.setHint(roleName + "说：");
            }
            // The mark's selected flag is the item's only selection state. isSelected below reads
            // it back for refreshRoleSelect.
            mark.setSelected(pRoleId == roleId);
        }

        @Override
        public boolean isSelected(){
            return mark.isSelected();
        }
    }
}
