/*
 * Runs a five-page download guide in which TypeTextView types each page. Taps on the content area
 * advance pageCount through solveContentClick, but only once typing has finished. Along the way a
 * banner and then a create image slide in from the left. The portrait switches to a role picture
 * whenever the typed text matches one of the role names, which TypeTextView reports through
 * onTypeContains. The skip icon at any time, or a tap on the last page, calls the callback's
 * skip().
 */
package com.velrorix.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velrorix.R;
import com.velrorix.ui.widget.TypeTextView;

/**
 * Description : 下载引导图
 */
public class DownLoadGuideView extends RelativeLayout implements View.OnClickListener, TypeTextView.OnTypeViewContentMatch {

    public interface GuideCallBack {
        void skip();
    }

    private GuideCallBack guideCallBack;

    private ImageView iv_skip;
    private ImageView iv_banner;
    private ImageView iv_create;
    private ImageView iv_person;

    private TypeTextView tv_type_text;

    private LinearLayout ll_content;

    private TranslateAnimation showAnim;

    /**
     * Indexed by the match number from onTypeContains, so its order must follow roleNameRes.
     */
    private int[] roleImgRes = {R.drawable.pic_guide_role_01,
            R.drawable.pic_guide_role_02,
            R.drawable.pic_guide_role_03,
            R.drawable.pic_guide_role_04};

    /**
     * Field initializers run after the super constructor, so getResources() is usable here.
     */
    private String[] guideStrRes = {getResources().getString(R.string.guide_download_01),
            getResources().getString(R.string.guide_download_02),
            getResources().getString(R.string.guide_download_03),
            getResources().getString(R.string.guide_download_04),
            getResources().getString(R.string.guide_download_05)};

    private String[] roleNameRes = {"霸道总裁", "马猴烧酒", "猛男兄贵", "萝莉萌妹"};

    /**
     * Index of the page being typed, from 0 to 4; it stays at 4 after the last page, so further
     * taps call skip() again.
     */
    private int pageCount = 0;

    private int roleNum = 0;

    public DownLoadGuideView(Context context) {
        super(context);
        initView(context);
    }

    public DownLoadGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DownLoadGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_guide_loading, this, true);
        iv_skip = (ImageView) findViewById(R.id.iv_guide_skip);
        iv_banner = (ImageView) findViewById(R.id.iv_guide_banner);
        iv_create = (ImageView) findViewById(R.id.iv_guide_create);
        iv_person = (ImageView) findViewById(R.id.iv_guide_person);
        tv_type_text = (TypeTextView) findViewById(R.id.tv_guide_content);
        ll_content = (LinearLayout) findViewById(R.id.ll_guide_content);
        iv_skip.setOnClickListener(this);
        ll_content.setOnClickListener(this);
        tv_type_text.setContainsMsg(roleNameRes);
        tv_type_text.setOnTypeViewContentMatch(this);
        // Slides in from 1.5 of its own width to the left over 800 ms after a 300 ms delay; the
        // banner and create images share this one instance.
        showAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.5f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        showAnim.setDuration(800);
        showAnim.setStartOffset(300);
    }

    public void start() {
        tv_type_text.start(guideStrRes[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Skip is handled even while text is still typing, unlike content taps.
            case R.id.iv_guide_skip://隐藏
                if (guideCallBack != null) {
                    guideCallBack.skip();
                }
                break;
            case R.id.ll_guide_content://剧情继续
                solveContentClick();
                break;
            default:
                break;
        }
    }

    private void solveContentClick() {
        if (tv_type_text.isTypeOver()) {
            // Trace: a tap at page 0 shows the banner and types page 1, and at 1 it types page 2.
            // At 2 it hides the banner, switches the portrait, slides in the create image and
            // types page 3. At 3 it replays the slide with the enter-story image and types page 4,
            // and at 4 it calls skip().
            switch (pageCount) {
                case 0:
                    pageCount++;
                    tv_type_text.start(guideStrRes[1]);
                    iv_banner.setVisibility(VISIBLE);
                    iv_banner.startAnimation(showAnim);
                    break;
                case 1:
                    pageCount++;
                    tv_type_text.start(guideStrRes[2]);
                    break;
                case 2:
                    // The banner's slide is cleared before the banner is hidden, so the shared
                    // animation is detached from it before the create image starts it.
                    iv_banner.clearAnimation();
                    iv_person.setImageResource(R.drawable.pic_xijun);
                    iv_banner.setVisibility(GONE);
                    iv_create.setVisibility(VISIBLE);
                    iv_create.startAnimation(showAnim);
                    pageCount++;
                    tv_type_text.start(guideStrRes[3]);
                    break;
                case 3:
                    // Clearing and then restarting replays the slide from its start with the new
                    // image.
                    iv_create.clearAnimation();
                    iv_create.startAnimation(showAnim);
                    iv_create.setImageResource(R.drawable.pic_guide_enter_story);
                    pageCount++;
                    tv_type_text.start(guideStrRes[4]);
                    break;
                case 4:
                    if (guideCallBack != null) {
                        guideCallBack.skip();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onTypeContains(int num) {
        iv_person.setImageResource(roleImgRes[num]);
    }

    public void setGuideCallBack(GuideCallBack guideCallBack) {
        this.guideCallBack = guideCallBack;
    }
}
