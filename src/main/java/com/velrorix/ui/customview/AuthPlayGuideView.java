/*
 * Shows a guided dialogue made of a speaker name, a portrait and a list of lines that TypeTextView
 * types out one page at a time. setOriginData or setOriginStr fills the pages and start() types
 * page 0. Each tap on the content area moves to the next page through solveClick, but only once
 * typing has finished. On the last page, or on a skip tap, the whole view fades out over 1500 ms,
 * and the callback's cancel() runs when the fade ends. isAnimDoing stops the fade from starting
 * twice and is not cleared afterwards, so the fade runs at most once per view.
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrorix.R;
import com.velrorix.ui.widget.TypeTextView;

/**
 * Description : 主背景视图
 */
public class AuthPlayGuideView extends RelativeLayout implements View.OnClickListener {

    /**
     * Receives cancel() once the fade-out ends; if it is null, the view just fades and nothing
     * else happens.
     */
    private AuthPlayGuideCallBack authPlayGuideCallBack;

    private ImageView iv_skip;
    private ImageView iv_person;
    private ImageView iv_guide_chat;
    private ImageView iv_guide_cover_chat;

    private TextView tv_name;
    private TypeTextView tv_content;
    private LinearLayout ll_content;

    /**
     * Fades from fully opaque to transparent; it is built once in initView and applied to this
     * whole view, not to a child.
     */
    private AlphaAnimation hideAnim;

    /**
     * Index of the page now shown; it starts at 0 and only grows, and setting new text does not
     * reset it.
     */
    private int pageNum = 0;
    /**
     * Taken from the array length; an empty or null array leaves the previous count in place.
     */
    private int totalPageCount = 0;

    /**
     * Starts as an empty array, so start() does nothing until text is set.
     */
    private String[] originStr = new String[0];

    //判定防止多次点击
    private boolean isAnimDoing = false;

    public interface AuthPlayGuideCallBack {
        void cancel();
    }

    public AuthPlayGuideView(Context context) {
        super(context);
        initView(context);
    }

    public AuthPlayGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AuthPlayGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_guide_auth_play, this, true);
        iv_skip = (ImageView) findViewById(R.id.iv_guide_skip);
        iv_guide_chat = (ImageView) findViewById(R.id.iv_guide_chat);
        iv_guide_cover_chat = (ImageView) findViewById(R.id.iv_guide_cover_chat);
        iv_person = (ImageView) findViewById(R.id.iv_guide_person);
        tv_name = (TextView) findViewById(R.id.tv_guide_main_name);
        tv_content = (TypeTextView) findViewById(R.id.tv_guide_content);
        ll_content = (LinearLayout) findViewById(R.id.ll_guide_content);
        ll_content.setOnClickListener(this);
        iv_skip.setOnClickListener(this);
        hideAnim = new AlphaAnimation(1.0F, 0.0F);
        hideAnim.setDuration(1500);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (authPlayGuideCallBack != null) {
                    authPlayGuideCallBack.cancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void start() {
        // Types only the first page; solveClick types the later pages as the user taps.
        if (originStr != null && originStr.length > 0) {
            tv_content.start(originStr[0]);
        }
    }

    public void setOriginStr(String[] originStr) {
        this.originStr = originStr;
        // Example: case 0 passes four strings, so totalPageCount becomes 4 and the last page index
        // is 3.
        if (originStr != null && originStr.length > 0) {
            totalPageCount = originStr.length;
        }
    }

    public void setOriginData(int type) {
        switch (type) {
            case 0:
                String[] originStrs = {getResources().getString(R.string.guide_auth_play_0_01),
                        getResources().getString(R.string.guide_auth_play_0_02),
                        getResources().getString(R.string.guide_auth_play_0_03),
                        getResources().getString(R.string.guide_auth_play_0_04)};
                tv_name.setText("校长");
                iv_person.setImageResource(R.drawable.pic_guide_president);
                setOriginStr(originStrs);
                break;
            case 1:
                originStrs = new String[]{getResources().getString(R.string.guide_auth_play_1_01),
                        getResources().getString(R.string.guide_auth_play_1_02),
                        getResources().getString(R.string.guide_auth_play_1_03),
                        getResources().getString(R.string.guide_auth_play_1_04)};
                tv_name.setText("店长");
                iv_person.setImageResource(R.drawable.pic_guide_human_cat);
                setOriginStr(originStrs);
                break;
            // This case has a single page, so totalPageCount becomes 1 and the first accepted tap
            // on the content area starts the fade; the chat image shows the read picture from the
            // start.
            case 2:
                tv_name.setText("戏君");
                iv_skip.setVisibility(INVISIBLE);//只有一个 无需跳过
                iv_person.setImageResource(R.drawable.pic_xijun);
                setOriginStr(new String[]{getResources().getString(R.string.guide_auth_play_2_01)});
                iv_guide_chat.setVisibility(VISIBLE);
                iv_guide_chat.setImageResource(R.drawable.pic_guide_read);
                break;
            // Any other type leaves the name, portrait and pages unchanged.
            default:
                break;
        }
    }

    private void solveClick() {
        // Traced with four pages: taps move pageNum from 0 to 1 (chat image shown), 1 to 2 (chat
        // hidden, cover shown) and 2 to 3 (cover hidden), and the next tap finds 3 == 4 - 1 and
        // fades out.
        if (pageNum == totalPageCount - 1) {//表明到达最后
            if (!isAnimDoing) {
                isAnimDoing = true;//标识动画正在进行
                startAnimation(hideAnim);
            }
        } else {
            pageNum++;
            tv_content.start(originStr[pageNum]);
            if (pageNum < 2) {
                iv_guide_chat.setVisibility(VISIBLE);
            } else if (pageNum < 3) {
                iv_guide_chat.setVisibility(GONE);
                iv_guide_cover_chat.setVisibility(VISIBLE);
            } else {
                iv_guide_cover_chat.setVisibility(GONE);
            }
        }
    }

    public void setAuthPlayGuideCallBack(AuthPlayGuideCallBack authPlayGuideCallBack) {
        this.authPlayGuideCallBack = authPlayGuideCallBack;
    }

    @Override
    public void onClick(View v) {
        //判断文本展示是否完成
        if (tv_content.isTypeOver()) {
            // The skip icon and the content area are both ignored while text is still typing, so a
            // skip tap mid-line does nothing.
            switch (v.getId()) {
                case R.id.iv_guide_skip://隐藏
                    if (!isAnimDoing) {
                        isAnimDoing = true;//标识动画正在进行
                        startAnimation(hideAnim);
                    }
                    break;
                case R.id.ll_guide_content://剧情继续
                    solveClick();
                    break;
                default:
                    break;
            }
        }
    }
}
