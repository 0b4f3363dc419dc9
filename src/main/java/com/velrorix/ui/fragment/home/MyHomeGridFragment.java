/*
 * Renders a user's profile page, in either a normal or a cartoon mode, for the signed-in user or
 * for another user. The page has a header (name, ID, gender, portrait corner marks, intro, level)
 * and a grid list fed through HomeGridAdapter. The host must call setType before onCreate, because
 * onCreate derives the own-page flag from the uid it stores and onCreateView picks the header
 * layout from the mode. Data arrives through setOtherCartoon, refreshCartoon or the UserInfoModel
 * observer. The single mHandler then runs redraws, intro line measuring, portrait loading and
 * blurring, and the scroll-driven top bar in order. Requests for fresh data are sent as messages
 * to whichever host Handler setType stored.
 */
package com.velrorix.ui.fragment.home;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.im.entity.UserInfoResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.cartoon.InfoEditActivity;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.entity.HomeGridEntity;
import com.velrorix.imservice.manager.http.RemarkNameManager;
import com.velrorix.ui.activity.home.MySettingActivity;
import com.velrorix.ui.activity.other.WebViewFragmentActivity;
import com.velrorix.ui.adapter.HomeGridAdapter;
import com.velrorix.ui.widget.BlurHelper;
import com.velrorix.ui.widget.MyListView;
import com.velrorix.utils.HeadImgUtils;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.UMUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Fragment whose view is built once in onCreateView for the mode set by setType; switching mode is
 * delegated to UserInfoModel.changeState rather than rebuilding here.
 */
public class MyHomeGridFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared user-info model, set only on the own page; on other pages it stays null, and every
     * use checks for that.
     */
    private UserInfoModel mHelper;
    /**
     * True for cartoon mode; decides which header layout is inflated and which fields of mInfoData
     * are shown.
     */
    private boolean mCartoonState = false;
    /**
     * True when the uid passed to setType equals the logged-in uid; computed once in onCreate.
     */
    private boolean mSelfPage = true;
    /**
     * True when hosted by the home activity; only then are the top bar, the upgrade button, and
     * the props and head-image clicks enabled.
     */
    private boolean mHomeAct = false;
    private String loginId;
    private Handler mHomeListener;
    /**
     * Profile being shown; refreshData draws it only when its id matches loginId.
     */
    private UserInfoModel.InfoType mInfoData;
    /**
     * Grid entries for another user's page, stored by setOtherCartoon and applied in onCreateView.
     */
    private List<HomeGridEntity> mOtherList;
    /**
     * Text colour; stays -1 in cartoon mode and is set to a dark grey in normal mode by findViews.
     */
    private int mColorText = -1;
    private int mColorPink = Color.parseColor("#FF80B8");
    // UI
    ImageView ivHomeSetting;
    ImageView ivHomeSwitch;
    ImageView ivHomeEdit;
    ImageView ivHomeHeadImg;
    TextView tvHomeName;
    ImageView ivSexIcon;
    TextView tvTopLevel;
    TextView tvId;
    TextView tvWordNum;
    TextView tvTypename;
    ImageView ivPet;
    TextView tvProps;
    ImageView ivExpand;
    private TextView mLevel;
    private TextView mGrades;
    private ProgressBar mUpProgress;
    private View mTips;
    TextView tvIntroduce;
    ImageView ivMark0;
    ImageView ivMark1;
    ImageView ivMark3;
    ImageView ivMark2;
    TextView tvStarIcon;
    ScrollView mScroll;
    /**
     * Full line count of the intro measured after layout; 0 means not yet measured, which makes
     * refreshData re-measure.
     */
    private int mIntroLines = 0;
    /**
     * Whether the header was still above the grid list at the last touch; the 200 polling loop
     * stops once the state differs from this value.
     */
    private boolean mShowAll = true;
    RelativeLayout homeTopbg;
    View rlTopBar;

    /**
     * Prefix for analytics event names, "8_" by default and changed to "9_" by refreshData on the
     * own page.
     */
    private String UmMark = "8_";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loginId is null here unless setType ran first, in which case this is false even for the
        // current user.
        mSelfPage = TextUtils.equals(loginId, LoginManager.getInstance()
                .getLoginUid(getActivity()));
        mImageLoader = ImageLoaderUtil.getImageLoaderInstance();
        // Images are cached in memory and on disk, unscaled, in ARGB_8888, so the portrait bitmap
        // reaches the blur step at full size.
        mImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .resetViewBeforeLoading(false).build();
        mAdapter = new HomeGridAdapter(getActivity(), loginId, mImageLoader);
        // Only the own page observes the shared model; its 1010 messages arrive at mHandler.
        if (mSelfPage) {
            mHelper = UserInfoModel.getInstance();
            mHelper.addOb(mHandler);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.fragment_home_grid, container, false);
        findViews(main);
        initRes();
        // Data supplied before the view existed is drawn now, and the portrait load (message 3) is
        // delayed 400 ms so the header has a measured width by then.
        if (mInfoData != null) {
            refreshData();
            mHandler.sendEmptyMessageDelayed(3, 400);
        }
        // The own page reads the grid from the shared model; other pages use the list from
        // setOtherCartoon, and with neither the grid stays empty.
        if (mSelfPage) {
            setGridInfo(mHelper.getGrid());
        } else if (mOtherList != null) {
            setGridInfo(mOtherList);
        }
        return main;
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while a pull-to-refresh is running, so no editor or page opens on
        // half-loaded data.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            Toast.makeText(getActivity(), "正在加载数据，请稍候", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        switch (v.getId()) {
        case R.id.tv_home_props:
            UMUtils.markClickEvent(getActivity(), UmMark + "normal_myintresting");
            // only open the editor when the interests are still empty
            if (mInfoData == null
                    || !TextUtils.isEmpty(mInfoData.interesting)) {
                return;
            }
        case R.id.iv_home_edit:
            Intent i = new Intent(getActivity(), InfoEditActivity.class);
            // In cartoon mode the editor is opened with INFO_USER_SHOW 1 and a slide animation;
            // request code 1 makes onActivityResult ask for fresh data after an OK result.
            if (mCartoonState) {
                UMUtils.markClickEvent(getActivity(), "8_my_management");
                i.putExtra("INFO_USER_SHOW", 1);
                startActivityForResult(i, 1);
                getActivity().overridePendingTransition(R.anim.slide_in_right,
                        R.anim.anim_out_left);
            } else {
                UMUtils.markClickEvent(getActivity(), "8_my_edit1");
                startActivityForResult(i, 1);
            }
            break;
        case R.id.iv_home_head_img:
            Intent in = new Intent(getActivity(), InfoEditActivity.class);
            if (mCartoonState) {
                UMUtils.markClickEvent(getActivity(), UmMark + "2D_2Dfigure");
                in.putExtra("INFO_USER_SHOW", 1);
                startActivityForResult(in, 1);
                getActivity().overridePendingTransition(
                        R.anim.slide_in_right, R.anim.anim_out_left);
            } else {
                UMUtils.markClickEvent(getActivity(), UmMark + "normal_myprofile");
                startActivityForResult(in, 1);
            }
            break;
        case R.id.iv_home_setting:
            UMUtils.markClickEvent(getActivity(), UmMark + "my_settings");
            IMUIHelper.openActivity(getActivity(),
                    MySettingActivity.class);
            break;
        case R.id.iv_home_switch:
            UMUtils.markClickEvent(getActivity(), mCartoonState ? "8_my_switch2"
                    : "8_my_switch1");
            // switchPage either toggles the mode through the model or opens the editor, depending
            // on the level.
            switchPage();
            break;
        case R.id.iv_cartoon_pet:
            // Only a pet in the "egg" state reacts; the tips popup shows its hatch progress as
            // login7 out of 7.
            if (mInfoData.pet != null && TextUtils.equals(mInfoData.pet.state, "egg")) {
                UMUtils.markClickEvent(getActivity(), UmMark + "2D_egg");
                // The tips view is found and positioned on the first tap only: the arrow is moved
                // 10 px right of the pet's left edge, and the popup's bottom margin is the pet
                // height minus 13.
                if (mTips == null) {
                    mTips = getView().findViewById(R.id.v_cartoon_tips);
                    View arrow = mTips.findViewById(R.id.iv_arrow_cartoon);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) arrow
                            .getLayoutParams();
                    lp.setMargins(ivPet.getLeft() + 10, 0, 0, 0);
                    arrow.setLayoutParams(lp);
                    FrameLayout.LayoutParams lpP = (FrameLayout.LayoutParams) mTips
                            .getLayoutParams();
                    lpP.setMargins(0, 0, 0, ivPet.getHeight() - 13);
                }
                TextView tv_content = (TextView) mTips
                        .findViewById(R.id.tv_cartoon_process);
                tv_content.setText("孵化进度:" + mInfoData.pet.login7 + "/7");
                if (mTips != null && mTips.getVisibility() != View.VISIBLE) {
                    mTips.setVisibility(View.VISIBLE);
                }
                // Removing the pending hide before posting a new one restarts the 1.5 s timer, so
                // repeated taps keep the tip visible.
                mHandler.removeMessages(10);
                mHandler.sendEmptyMessageDelayed(10, 1500);
            }
            break;
        case R.id.iv_intro_expand:
            // Expands when fewer lines are shown than the measured total, otherwise collapses back
            // to two lines. For example, with mIntroLines 5 and 2 lines shown it expands to 5
            // lines.
            if (tvIntroduce.getLineCount() < mIntroLines) {
                UMUtils.markClickEvent(getActivity(), UmMark + "normal_extend");
                tvIntroduce.setLines(mIntroLines);
                ivExpand.setImageResource(R.drawable.pic_rn_arrow_u);
            } else {
            	UMUtils.markClickEvent(getActivity(), UmMark + "normal_retract");
                tvIntroduce.setLines(2);
                ivExpand.setImageResource(R.drawable.pic_rn_arrow_d);
            }
            break;
        case R.id.tv_home_upgrade:
            UMUtils.markClickEvent(getActivity(), UmMark + "2D_levelUp");
            // The upgrade help page is opened only on the own page, with the user id appended as
            // the userId query value.
            if (mSelfPage) {
                Intent intent = new Intent(getActivity(),
                        WebViewFragmentActivity.class);
                intent.putExtra(
                        "WEBVIEW_URL",
                        "https://star.host.example/2d/how_to_upgrade.html?userId="
                                + mInfoData.id);
                startActivity(intent);
            }
            break;
        case R.id.ll_top_level:
            UMUtils.markClickEvent(getActivity(), UmMark + "2D_2Dfigure");
            if (mSelfPage) {
                Intent intent = new Intent(getActivity(),
                        WebViewFragmentActivity.class);
                intent.putExtra(
                        "WEBVIEW_URL",
                        "https://star.host.example/2d/how_to_upgrade.html?userId="
                                + mInfoData.id);
                startActivity(intent);
            }
        }
    }

    /**
     * Pull-to-refresh container; onClick, refreshData and setRequestEnd read its refreshing state.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Looks up all views and wires scroll and refresh behaviour. The header content depends on
     * mCartoonState, so the mode must be set before the view is created.
     */
    private void findViews(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_layout_home_page);
        swipeRefreshLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mScroll = (ScrollView) swipeRefreshLayout.findViewById(R.id.sv_home);
        mScroll.setVerticalFadingEdgeEnabled(false);
        // Each touch records whether the header is still above the list and starts the 200 polling
        // loop if it is not already running; returning false lets the ScrollView handle the touch
        // as usual.
        mScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mShowAll = mScroll.getScrollY() + rlTopBar.getBottom() < homelist
                        .getTop();
                if (!mHandler.hasMessages(200)) {
                    mHandler.sendEmptyMessage(200);
                }
                return false;
            }
        });
        // The refresh spinner starts at 88 px and can be pulled down to 240 px.
        swipeRefreshLayout.setProgressViewOffset(false, 88, 240);
        swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.pink));
        // A pull asks the host for new data; the spinner is stopped later by refreshData, message
        // 1010 or setRequestEnd.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestNewData(true);
            }
        });
        ivHomeSetting = (ImageView) view.findViewById(R.id.iv_home_setting);
        ivHomeSwitch = (ImageView) view.findViewById(R.id.iv_home_switch);
        ivHomeEdit = (ImageView) view.findViewById(R.id.iv_home_edit);

        homeTopbg = (RelativeLayout) view.findViewById(R.id.ll_home_top_bg);
        // The listener returns false, so this header declines drag events.
        homeTopbg.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });
        // The cartoon header layout supplies the level progress bar, level and score views, while
        // the normal one supplies only tv_top_level; each mode touches only its own set.
        if (mCartoonState) {
            view.setBackgroundResource(R.drawable.pic_cartoon_bg);
            LayoutInflater.from(getActivity()).inflate(R.layout.layout_cartoon_home,
                    homeTopbg);

            mUpProgress = (ProgressBar)view.findViewById(R.id.pb_cartoon_progress);
            mLevel = (TextView)view.findViewById(R.id.tv_home_level);
            mGrades = (TextView)view.findViewById(R.id.tv_home_score);
        } else {
            LayoutInflater.from(getActivity()).inflate(R.layout.layout_normal_home,
                    homeTopbg);
            tvTopLevel = (TextView)view.findViewById(R.id.tv_top_level);
            homeTopbg.setBackgroundResource(R.drawable.bg_other_default);
        }
        rlTopBar = view.findViewById(R.id.rl_home_topbar);
        homelist = (MyListView) view.findViewById(R.id.homelist);

        ivPet = (ImageView) view.findViewById(R.id.iv_cartoon_pet);
        tvWordNum = (TextView) view.findViewById(R.id.tv_word_num);
        tvTypename = (TextView) view.findViewById(R.id.tv_home_type);
        tvProps = (TextView) view.findViewById(R.id.tv_home_props);
        ivHomeHeadImg = (ImageView) view.findViewById(R.id.iv_home_head_img);
        tvHomeName = (TextView) view.findViewById(R.id.tv_home_name);
        ivSexIcon = (ImageView) view.findViewById(R.id.iv_sex_icon);

        tvId = (TextView) view.findViewById(R.id.tv_id);
        tvIntroduce = (TextView) view.findViewById(R.id.tv_introduce);
        tvStarIcon = (TextView) view.findViewById(R.id.tv_star_icon);
        ivMark3 = (ImageView) view.findViewById(R.id.iv_mark_3);
        ivMark1 = (ImageView) view.findViewById(R.id.iv_mark_1);
        ivMark0 = (ImageView) view.findViewById(R.id.iv_mark_0);
        ivMark2 = (ImageView) view.findViewById(R.id.iv_mark_2);

        ivExpand = (ImageView) view.findViewById(R.id.iv_intro_expand);
        // Cartoon mode recolours the list and icons and enables the upgrade button; normal mode
        // enables the level row and uses the default top bar background.
        if (mCartoonState) {
            setCartoonColor();
            view.findViewById(R.id.tv_home_upgrade).setOnClickListener(this);
        } else {
            mColorText = Color.parseColor("#222222");
            view.findViewById(R.id.ll_top_level).setOnClickListener(this);
            rlTopBar.setBackgroundResource(R.drawable.bg_top_default);
        }
        // Outside the home activity the top bar is hidden; its background is then sent to
        // mOtherPageListener as messages 10 and 11 instead.
        if (!mHomeAct) {
            if (mCartoonState) {
                view.findViewById(R.id.tv_home_upgrade).setVisibility(View.INVISIBLE);
            }
            rlTopBar.setVisibility(View.INVISIBLE);
        }
    }

    private void initRes() {
        ivHomeSetting.setOnClickListener(this);
        ivHomeEdit.setOnClickListener(this);
        ivHomeSwitch.setOnClickListener(this);
        ivExpand.setOnClickListener(this);
        // The props text and head image lead to the editor, so they respond only in home-activity
        // mode.
        if (mHomeAct) {
            tvProps.setOnClickListener(this);
            ivHomeHeadImg.setOnClickListener(this);
        }
        homelist.setAdapter(mAdapter);
        // The embedded list does not take focus, which keeps the ScrollView from jumping to it
        // when the adapter fills.
        homelist.setFocusable(false);
        homelist.setSelected(false);
    }

    /**
     * ListView.setDivider replaces the divider height with the drawable's intrinsic height, so the
     * old height is saved and set back.
     */
    private void setCartoonColor() {
        int d = homelist.getDividerHeight();
        homelist.setDivider(new ColorDrawable(Color.parseColor("#FF3A3A3A")));
        homelist.setDividerHeight(d);
        ivHomeSetting.setImageResource(R.drawable.ic_home_setting_w);
        ivHomeSwitch.setImageResource(R.drawable.ic_home_normal);
        ivHomeEdit.setImageResource(R.drawable.ic_home_edit_w);
        // Also switches the adapter to its cartoon look.
        mAdapter.setCartoonStatus();
    }

    /**
     * Draws mInfoData into the header. It does nothing unless the data's id, as a string, equals
     * loginId, so data for another user never overwrites this page.
     */
    private void refreshData() {
        if (mInfoData == null
                || !TextUtils.equals(mInfoData.id + "",
                        loginId)) {
            return;
        }
        // New data has arrived, so a running pull-to-refresh is finished.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (mSelfPage) {
            UmMark = "9_";
        }
        if (mSelfPage) {
        }
        tvId.setText("ID: " + mInfoData.id);
        tvWordNum.setText("创作: " + mInfoData.word_count +"字");
        if(!TextUtils.isEmpty(mInfoData.interesting)){
            tvProps.setText(mInfoData.interesting);
        }else{
            tvProps.setText("未填写");
        }

        // The plain nickname is shown on the own page or for a non-friend; for a friend with a
        // remark name it shows "remark （nickname）".
        if (mSelfPage
                || mInfoData.personinfo.getIsfriend().equals("0")) {
            tvHomeName.setText(mInfoData.personinfo.getNickname());
        } else {
            String name = RemarkNameManager.getInstance()
                    .getNickNameByUserId(loginId + "");
            if (TextUtils.isEmpty(name)) {
                name = mInfoData.personinfo.getNickname();
            } else {
                name = name
                        + " （"
                        + mInfoData.personinfo.getNickname()
                        + "）";
            }
            tvHomeName.setText(name);
        }
        // Cartoon mode uses the cartoon profile's sex and normal mode uses the person info's
        // gender; 1 gives the male icon and any other value the female one.
        int gender = mCartoonState ? mInfoData.sex : mInfoData.personinfo.getGender();
        if (gender == 1) {
            ivSexIcon.setImageResource(R.drawable.home_man_icon);
        } else {
            ivSexIcon.setImageResource(R.drawable.home_woman_icon);
        }
        String typeString = mInfoData.personinfo.getPortrait();
        if (!TextUtils.isEmpty(typeString)) {
            int type = 0;
            // show icon decor
            String data = HeadImgUtils.checkIconDecor(typeString);
            if (!TextUtils.isEmpty(data)) {
                type = Integer.valueOf(data.substring(0,1));
            }
            switch (type){
                case 1:
                case 3:
                    tvStarIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    tvStarIcon.setVisibility(View.GONE);
                    break;
            }
            if(data.length() > 4){
                char pic = data.charAt(1);
                if(pic != '0') {
                    ivMark0.setVisibility(View.VISIBLE);
                    mImageLoader.displayImage("http://img.host.example/corner/top/left/" + pic + ".png", ivMark0);
                }else{
                    ivMark0.setVisibility(View.GONE);
                }

                pic = data.charAt(2);
                if(pic != '0'){
                    ivMark1.setVisibility(View.VISIBLE);
                    mImageLoader.displayImage("http://img.host.example/corner/top/right/" + pic + ".png", ivMark1);
                }else{
                    ivMark1.setVisibility(View.GONE);
                }
                // ivMark2 is null-checked before use; the other corner views are used directly.
                if(ivMark2 != null) {
                    pic = data.charAt(3);
                    if (pic != '0') {
                        ivMark2.setVisibility(View.VISIBLE);
                        mImageLoader.displayImage("http://img.host.example/corner/bottom/right/" + pic + ".png", ivMark2);
                    } else {
                        ivMark2.setVisibility(View.GONE);
                    }
                }

                pic = data.charAt(4);
                if(pic != '0'){
                    ivMark3.setVisibility(View.VISIBLE);
                    mImageLoader.displayImage("http://img.host.example/corner/bottom/left/" + pic + ".png", ivMark3);
                }else{
                    ivMark3.setVisibility(View.GONE);
                }
            }
        }else{
            // Without a portrait the star is hidden and three corner images are cleared, but their
            // visibility is left as it was.
            tvStarIcon.setVisibility(View.GONE);
            ivMark0.setImageBitmap(null);
            ivMark1.setImageBitmap(null);
            ivMark3.setImageBitmap(null);
        }
        String intro = mInfoData.personinfo.getIntro();
        // In cartoon mode a non-empty cartoon intro replaces the person info's intro.
        if(mCartoonState && !TextUtils.isEmpty(mInfoData.intro)){
            intro = mInfoData.intro;
        }
        if (TextUtils.isEmpty(intro)) {
            tvIntroduce.setText("暂无简介");
            ivExpand.setVisibility(View.GONE);
        } else {
            String oldIntro = tvIntroduce.getText().toString();
            // When the text changes, or has never been measured, it is reset to two lines and
            // re-measured: message 0 reads the line count 500 ms later, after layout. Removing an
            // earlier 0 keeps only one measurement pending.
            if(!oldIntro.equals(intro) || mIntroLines == 0) {
                tvIntroduce.setText(intro);
                tvIntroduce.setLines(2);
                tvIntroduce.setEllipsize(null);
                mIntroLines = 0;
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0,500); // to get lines
              }
        }
        if (mCartoonState) {
            tvTypename.setText("属性: " + mInfoData.type_name);
            // The progress bar shows the current score out of the level's maximum, with the same
            // pair as text, for example "30/100".
            mUpProgress.setMax(mInfoData.level.max);
            mUpProgress.setProgress(mInfoData.level.score);
            mLevel.setText("LV: " + mInfoData.level.num);
            mGrades.setText(mInfoData.level.score+"/"+mInfoData.level.max);
            ivPet.setOnClickListener(this);
            // The pet image is asked for at half the head image's width by appending a width
            // suffix. For example, a 200 px head gives "!/fw/100"; before layout the width is 0
            // and no suffix is added.
            int petW = ivHomeHeadImg.getWidth() / 2;
            if (mInfoData.pet != null && !TextUtils.isEmpty(mInfoData.pet.pet)
                    && ivPet != null) {
                mImageLoader.loadImage(mInfoData.pet.pet
                        + (petW > 0 ? "!/fw/" + petW : ""), mImageOptions,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view,
                                    FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view,
                                    Bitmap bitmap) {
                                // The bitmap is set directly on ivPet rather than through
                                // displayImage, so this loader has no target view.
                                if (ivPet != null) {
                                    ivPet.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
            }
        }else{
            // Normal mode shows only the level number in the top row.
            tvTopLevel.setText("LV: " + mInfoData.level.num);
        }
    }

    MyListView homelist;
    private HomeGridAdapter mAdapter;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mImageOptions;
    /**
     * Portrait URL last loaded in normal mode; refreshPhoto skips the load when it has not
     * changed.
     */
    private String mImageUrl;
    /**
     * Runs every UI update on the main thread, keyed by msg.what. Delayed messages give the layout
     * time to measure, and removeMessages before a send keeps only the latest pending request of a
     * kind.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1010: {
                // arg1 1000 only starts the spinner. Any other 1010 with a model present stops it,
                // takes the model's user info, and draws it only if its cartoon state matches this
                // fragment's mode.
                if(msg.arg1 == 1000){
                    swipeRefreshLayout.setRefreshing(true);
                }else if (mHelper != null) {
                    if(swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    mInfoData = mHelper.getUserInfo();
                    if (mInfoData != null
                            && mInfoData.isCosState() == mCartoonState) {
                        refreshData();
                        sendEmptyMessage(3);
                    }

                }
            }
                break;
            // draw data given by refreshCartoon once the view exists
            case 1: {
                // Message 1 is posted by refreshCartoon; drawing is skipped if the view has not
                // been created yet.
                if (getView() != null) {
                    refreshData();
                    sendEmptyMessage(3);
                }
            }
                break;
            // refresh data, or request it when the state does not match
            case 2: {
                // Data that is missing or belongs to the other mode is requested again; otherwise
                // it is redrawn and the portrait reloaded.
                if (mInfoData == null
                        || mInfoData.isCosState() != mCartoonState) {
                    requestNewData(true);
                } else {
                    refreshData();
                    sendEmptyMessage(3);
                }
            }
                break;
            // refresh photo
            case 3: {
                refreshPhoto();
            }
                break;
            // refresh top bg with the blurred head image
            case 4: {
                // Message 4 carries the loaded portrait bitmap. It is set as the head image and
                // blurred to the header width, through the model's cache on the own page or a new
                // BlurHelper otherwise.
                if (msg.obj instanceof Bitmap) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null && getActivity() != null) {
                        ivHomeHeadImg.setImageBitmap(bitmap);
                        Bitmap ndBitmap;
                        if(mSelfPage && mHelper != null) {
                            ndBitmap = mHelper.getBlurBg(getActivity(), bitmap, homeTopbg.getWidth());
                        }else{
                            ndBitmap = new BlurHelper().blurBitmap(getActivity(),
                                    bitmap,homeTopbg.getWidth());
                        }
                        if (ndBitmap != null && ndBitmap.getHeight() > 0) {
                            Resources res = getActivity().getResources();
                            // The bottom fifth of the blurred bitmap becomes the top bar strip
                            // used once the page is scrolled. For example, a 600x400 result is cut
                            // from y 320 with height 80.
                            mTopBitmap = new BitmapDrawable(res, Bitmap
                                    .createBitmap(ndBitmap, 0, ndBitmap.getHeight()* 4 / 5,
                                            ndBitmap.getWidth(), ndBitmap.getHeight() / 5));

                            // The header background is a vertically centred crop matching the
                            // header's aspect ratio when it is no taller than wide, and is capped
                            // at the bitmap height. Example: a 600x800 blur in a 1080x540 header
                            // gives h = 600*540/1080 = 300, cropped from y 250.
                            int h = ndBitmap.getHeight();
                            if(homeTopbg.getHeight() <= homeTopbg.getWidth()){
                                h = (ndBitmap.getWidth() * homeTopbg.getHeight()) / homeTopbg.getWidth();
                            }
                            if(h > ndBitmap.getHeight()){
                                h = ndBitmap.getHeight();
                            }
                            homeTopbg.setBackground(new BitmapDrawable(res, Bitmap.createBitmap(
                                    ndBitmap, 0, (ndBitmap.getHeight() - h) / 2,
                                    ndBitmap.getWidth(), h)));
                            // The top bar goes transparent so the new header background shows
                            // through, and the other page's host is told to clear its bar as well
                            // (message 11).
                            rlTopBar.setBackgroundColor(0x00000000);
                            if(mOtherPageListener != null){
                                mOtherPageListener.sendEmptyMessage(11);
                            }
                        }
                    }
                }
            }
                break;
            case 0: {
                // Stores the measured line count only when nothing has been measured and the count
                // is non-zero. Above 2 lines the intro is ellipsized and the down arrow shown; at
                // 2 or fewer the arrow is made invisible.
                int lines = tvIntroduce.getLineCount();
                if (mIntroLines == lines || mIntroLines != 0) { // keep
                } else {
                    mIntroLines = lines; // changed
                    if (lines > 2 && (lines == mIntroLines)) {
                        tvIntroduce.setEllipsize(TextUtils.TruncateAt.END);
                        ivExpand.setVisibility(View.VISIBLE);
                        ivExpand.setImageResource(R.drawable.pic_rn_arrow_d);
                    } else {
                        tvIntroduce.setEllipsize(null);
                        ivExpand.setVisibility(View.INVISIBLE);
                    }
                }
                // The progress bar is set again after layout, in cartoon mode only.
                if(mCartoonState) {
                    mUpProgress.setMax(mInfoData.level.max);
                    mUpProgress.setProgress(mInfoData.level.score);
                }
            }
                break;
            case 10: {
                if (mTips != null) {
                    mTips.setVisibility(View.INVISIBLE);
                }
            }
                break;
            case 200: { // refresh the title
                // Keeps polling every 50 ms while a scroll or fling may still move the page. When
                // the header passes the top of the list, the bar gets the blurred strip (or the
                // host gets it in message 10). When it comes back, the bar is cleared (or message
                // 11 is sent). Polling stops once the state differs from mShowAll recorded at the
                // last touch, and the next touch starts it again.
                mHandler.removeMessages(200);
                mHandler.sendEmptyMessageDelayed(200, 50);
                if (mScroll.getScrollY() + rlTopBar.getBottom() > homelist
                        .getTop()) { // show colored
                    if(mSelfPage) {
                        rlTopBar.setBackground(mTopBitmap);
                    }
                    if(mOtherPageListener != null){
                        mOtherPageListener.obtainMessage(10,mTopBitmap).sendToTarget();
                    }
                    if (mShowAll) {
                        mShowAll = false;
                        mHandler.removeMessages(200);
                    }
                } else {
                    if(mSelfPage){
                    rlTopBar.setBackgroundColor(0x00000000);
                    }
                    if(mOtherPageListener != null){
                        mOtherPageListener.sendEmptyMessage(11);
                    }
                    if (!mShowAll) {
                        mShowAll = true;
                        mHandler.removeMessages(200);
                    }
                }
            }
                break;
            default:
                break;
            }
        }
    };
    /**
     * Strip cut from the blurred portrait in message 4; null until a portrait has been blurred.
     */
    private BitmapDrawable mTopBitmap;
    /**
     * Host handler of a page for another user; receives 0 for data requests, 10 with the top strip
     * and 11 to clear the bar.
     */
    private Handler mOtherPageListener;

    /**
     * 设置类型与监听器
     */
    public void setType(boolean cartoonState, boolean homeact, String uid,
            Handler handler) {
        // Must be called before onCreate, which reads loginId, and before onCreateView, which
        // reads the mode. The handler goes to the home listener or the other-page listener
        // depending on homeact.
        mCartoonState = cartoonState;
        mHomeAct = homeact;
        loginId = uid;
        if(homeact){
            mHomeListener = handler;
        }else{
            mOtherPageListener = handler;
        }
    }

    /**
     * 设置代理刷新或者来自他页人刷新
     */
    public void setOtherRefresh() {
        // Redraws after 300 ms through message 2, which requests data instead if the current data
        // is missing or belongs to the other mode, and stops any running spinner at once.
        mHandler.sendEmptyMessageDelayed(2,300);
        setRequestEnd();
    }

    public void setGridInfo(List<HomeGridEntity> list) {
        // The adapter also receives whether this is the own page.
        mAdapter.setList(list, mSelfPage);
        mAdapter.notifyDataSetChanged();
    }
    public void setFriendName(String name){
        // Only other users' pages with loaded data change the name; an empty remark falls back to
        // the plain nickname.
        if(!mSelfPage && mInfoData != null) {
            if (TextUtils.isEmpty(name)) {
                tvHomeName.setText(mInfoData.personinfo.getNickname());
            } else {
                tvHomeName.setText(name + " （" + mInfoData.personinfo.getNickname() + "）");
            }
        }
    }
    /**
     * 刷新我想看或他页的卡通数据
     * @param data
     */
    public void refreshCartoon(UserInfoModel.InfoType data){
        // Null input is ignored. When data already exists, the new object takes over the old
        // person info, so name, portrait and intro survive a cartoon-only update. Drawing follows
        // 500 ms later through message 1.
        if(data != null){
          if(mInfoData == null){
              mInfoData = data;
          }else{
              data.personinfo = mInfoData.personinfo;
              mInfoData = data;
          }
          mHandler.sendEmptyMessageDelayed(1,500);
        }
    }

    /**
     * Asks the host for data: the home listener gets 101 with arg1 0 when state is true and 1
     * otherwise, and the other-page listener gets 0. Either or both may be set.
     */
    private void requestNewData(boolean state) {
        if(mHomeListener != null) {
            mHomeListener.obtainMessage(101,
                state ? 0 : 1, 0).sendToTarget();
        }
        if(mOtherPageListener != null){
            mOtherPageListener.sendEmptyMessage(0);
        }
    }
    /**
     * 本方法仅供他页使用
     * @param data
     */
    public void setOtherCartoon(UserInfoResult data) {
        // Only stores the data; onCreateView, or a later 1 or 2 message, draws it.
        if(data != null) {
            mInfoData = data.info;
            mOtherList = data.grid;
        }
    }

    public void setRequestEnd() { // 他页或代理通知本方stop
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 切换按钮方法
     */
    public void switchPage() {
        // With loaded data, a level above 0 and the shared model, the mode is toggled through the
        // model. Otherwise, including other users' pages where the model is null, the editor opens
        // with INFO_USER_SHOW 2.
        if (mInfoData != null && (mInfoData.level.num > 0)
                && mHelper != null) {
            mHelper.changeState(loginId);
        } else { // user info edit page
            Intent i = new Intent(getActivity(), InfoEditActivity.class);
            i.putExtra("INFO_USER_SHOW", 2);
            startActivityForResult(i, 1);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            Log.d("dispatch", "info:" + mCartoonState);
        } else {
            // Becoming visible again redraws or re-requests after 800 ms through message 2.
            mHandler.sendEmptyMessageDelayed(2,800);
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the editor (request code 1) triggers a fresh data request and
        // consumes the result; any other result goes to the superclass.
        if (requestCode == 1) {
            if (resultCode == getActivity().RESULT_OK
                    && mHandler != null && !TextUtils.isEmpty(loginId)) {
                requestNewData(true);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The global refresh flag is cleared when this page resumes.
        if (IMApplication.IS_REFRESH) {
            IMApplication.IS_REFRESH = false;
        }
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if (day != SystemConfigSp.instance().getIntConfig(
                SystemConfigSp.SysCfgDimension.DAY_CLEARLIST)) {
        }
    }

    /**
     * for refresh photo
     */
    private void refreshPhoto() {
        // Normal mode uses the person info's portrait and cartoon mode uses the cartoon picture.
        String imageUrl = mInfoData.personinfo.getPortrait();
        if(mCartoonState){
            imageUrl = mInfoData.pic;
        }
        // Loading waits until the header has a width, since message 4 blurs to that width.
        // Unchanged URLs are skipped.
        if (!TextUtils.equals(mImageUrl, imageUrl) && homeTopbg.getWidth() > 0) {
            // In cartoon mode the picture goes straight into the head image, with no blurred
            // background.
            if(mCartoonState){
                mImageLoader.displayImage(imageUrl, ivHomeHeadImg, mImageOptions);
            }else {
                mImageUrl = imageUrl;
                // Drops a "?issigned" suffix when it starts after index 1, and for URLs on that
                // image host adds a suffix asking for 300 px height.
                int index = imageUrl.indexOf("?issigned");
                if (index > 1) {
                    imageUrl = imageUrl.substring(0, index);
                }
                if (imageUrl.contains("upaiyun.com")) {
                    imageUrl = imageUrl + "!/fh/300";
                }
                mImageLoader.loadImage(imageUrl,
                        mImageOptions, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                                // The bitmap is handed to message 4 after 300 ms, and an earlier
                                // pending one is removed so only the latest portrait is applied.
                                if (loadedImage != null) {
                                    mHandler.removeMessages(4);
                                    mHandler.sendMessageDelayed(
                                            mHandler.obtainMessage(4, loadedImage),
                                            300);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
            }
        }
    }
}
