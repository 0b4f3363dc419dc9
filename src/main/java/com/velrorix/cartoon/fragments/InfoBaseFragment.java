/*
 * Shared base for the info screens. It supplies a top bar (left icon or text, a title and a right
 * action) and a FrameLayout that subclasses fill from initViews. onCreateView inflates this frame,
 * binds the bar views, sends left clicks to backClick and right clicks to completeClick, and only
 * then calls initViews. Subclasses can therefore use mTopBar, mContainer and the title views only
 * from initViews onward. onCreate loads the current user info from the UserInfoModel singleton. A
 * host Handler set through setEventListener receives the messages that subclasses send.
 */
package com.velrorix.cartoon.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrorix.R;
import com.velrorix.cartoon.UserInfoModel;

public class InfoBaseFragment extends Fragment {

    /**
     * The singleton is taken in the constructor, but mUserInfo stays null until onCreate asks it
     * for the user info.
     */
    protected UserInfoModel mHelper;
    protected UserInfoModel.InfoType mUserInfo;

    protected Handler mListener;
    protected ImageLoader mImageLoader;
    protected DisplayImageOptions mImageOptions;

    protected RelativeLayout mTopBar;
    private ImageView mIvLeft;
    public TextView mTvTitle,mTvLeft,mTvRight;

    protected FrameLayout mContainer;
    /**
     * Remembered so that onCreateView can colour the right action for a state set earlier;
     * setCompleted keeps it current.
     */
    private boolean mItemsChecked = false;

    public InfoBaseFragment() {
        mHelper = UserInfoModel.getInstance();
    }

    protected void backClick(){
        finish();
    }
    protected void completeClick(){

    }

    public void setTitle(String left,String title,String right){
        // Left text is always hidden and the icon always shown. A non-empty left string only swaps
        // the icon to ic_close and is never displayed itself.
        mTvLeft.setVisibility(View.INVISIBLE);
        mIvLeft.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(left)){
            mIvLeft.setImageResource(R.drawable.ic_close);
        }
        mTvTitle.setText(title);
        if (TextUtils.isEmpty(right)){
            // An empty right string hides the action with INVISIBLE, so it still takes up its
            // space in the bar.
            mTvRight.setVisibility(View.INVISIBLE);
        }
        else{
            mTvRight.setText(right);
        }
    }

    public void setCompleted(boolean checked){
        mItemsChecked = checked;
        // Checked gives pink text and a pink stroke, unchecked gives the grey colour and stroke.
        // This needs onCreateView to have run, because mTvRight is set there.
        mTvRight.setTextColor(getResources().getColor(checked?R.color.pink:R.color.color_font_charactor));
        if (checked){
            mTvRight.setBackgroundResource(R.drawable.shape_pink_rect_stroke_radius);
        }
        else{
            mTvRight.setBackgroundResource(R.drawable.shape_grey_rect_stroke_radius);
        }
    }

    public void setImageLoader(ImageLoader imageLoader, DisplayImageOptions options) {
        this.mImageLoader = imageLoader;
        mImageOptions = options;
    }

    public void setEventListener(Handler listener) {
        this.mListener = listener;
    }

    public void sendString(int type, String msg) {
        // With no listener the message is dropped without notice. obtainMessage(what, obj) puts
        // type in what and the payload in obj; in sendMessage the int is boxed into obj, not arg1.
        if (mListener != null) {
            mListener.obtainMessage(type, msg).sendToTarget();
        }
    }

    public void sendMessage(int type, int msg) {
        if (mListener != null) {
            mListener.obtainMessage(type, msg).sendToTarget();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfo = mHelper.getUserInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.fragment_info_base,container,false);
        mTopBar = (RelativeLayout) main.findViewById(R.id.rl_top_bar);
        mIvLeft = (ImageView) main.findViewById(R.id.iv_fragment_left);
        mTvLeft = (TextView) main.findViewById(R.id.tv_fragment_left);
        mTvTitle = (TextView) main.findViewById(R.id.tv_fragment_title);
        mTvRight = (TextView) main.findViewById(R.id.tv_fragment_right);
        mContainer = (FrameLayout) main.findViewById(R.id.fl_fragment_container);

        mIvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });
        mTvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        });

        // The first colour uses color_font_info for the checked state, which differs from the pink
        // that setCompleted later applies.
        mTvRight.setTextColor(getResources().getColor(mItemsChecked?R.color.color_font_info:R.color.color_font_charactor));
        mTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeClick();
            }
        });

        // initViews runs last, after every base view is bound and wired, so overrides can rely on
        // all of them.
        initViews();

        return main;
    }

    protected void initViews(){

    }

    public void finish() {
        // An empty back stack means this fragment is the activity's root content, so the whole
        // activity closes instead.
        if (getFragmentManager().getBackStackEntryCount()==0){
            getActivity().finish();
        }
        else{
            getFragmentManager().popBackStack();
        }
    }
}
