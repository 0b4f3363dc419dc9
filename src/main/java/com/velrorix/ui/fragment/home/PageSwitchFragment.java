/*
 * Shows one of two MyHomeGridFragment pages, normal or cartoon, in one container, and switches
 * between them by the state kept in the shared UserInfoModel. The model reports to mHandler, which
 * is added as an observer in onCreate and removed in onDestroyView; the handler is also given to
 * both pages. Message 1010 picks the visible page after home info loads, 1013 applies a switch, 4
 * refreshes a page, and 5 and 6 open the info editor and reset the switch flag. A first-run guide
 * overlay appears over the normal page while the LOGIN_GUIDE config is still 0.
 */
package com.velrorix.ui.fragment.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.R;
import com.velrorix.app.IMApplication;
import com.velrorix.cartoon.InfoEditActivity;
import com.velrorix.cartoon.UserInfoModel;
import com.velrorix.imservice.event.CreateStoryEvent;
import com.velrorix.imservice.event.CreateStoryTopicEvent;
import com.velrorix.newdevelop.event.DeleteAndExistStoryEvent;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.utils.ToastHelper;

import de.greenrobot.event.EventBus;

public class PageSwitchFragment extends XYBaseFragment {
    /**
     * Both pages are added in initView and sit in the same container. After message 1010 with arg1
     * 1002 and loaded info, only the page matching the state stays visible.
     */
    private MyHomeGridFragment mNormalPage, mCartoonPage;
    /**
     * This is the activity's fragment manager, so the two pages do not belong to this fragment and
     * onDestroyView removes them by hand.
     */
    private FragmentManager mFragmentManager;
    private String loginId;

    private UserInfoModel mHelper;
    private View mIvLoading;

    private SystemConfigSp mSp;

    //下面为引导
    private View mLlGuide;
    /**
     * These are looked up only when LOGIN_GUIDE is 0 at view creation; otherwise they stay null.
     */
    private ImageView mIvGuide;
    /**
     * Set when the guide is shown, then started or stopped in onHiddenChanged.
     */
    AnimationDrawable mGuideDrawable;

    /**
     * Bound to the looper of the thread that constructs the fragment; it receives messages from
     * the model and from both pages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Queues message 6 for 100 ms later, so the switch flag resets after the editor
                // has been opened.
                case 5:
                    mHandler.sendEmptyMessageDelayed(6, 100);
                    Intent i = new Intent(getActivity(), InfoEditActivity.class);
                    i.putExtra("INFO_USER_SHOW", 2);
                    getActivity().startActivity(i);
                    break;
                case 6:
                    mHelper.setSwitchEnd(); //重新设置为待切换状态。
                    break;
                case 101:
                    // An arg1 of 0 requests a refresh, and any other value does not. For example,
                    // arg1 1 calls reqHomeInfo(false).
                    boolean refresh = msg.arg1 == 0;
                    mHelper.reqHomeInfo(refresh);
                    break;
                // An arg1 of 1000 shows the spinner only while no info is cached. An arg1 of 1002
                // hides it and shows the page for the loaded state. Other values do nothing.
                case 1010: {
                    final UserInfoModel.InfoType info = mHelper.getUserInfo();
                    if (msg.arg1 == 1000 && info == null) {
                        mIvLoading.setVisibility(View.VISIBLE);
                    } else if (msg.arg1 == 1002) {
                        mIvLoading.setVisibility(View.GONE);
                        if (info != null) {
                            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
                            if (info.isCosState()) {
                                // The hidden checks add only the hide and show steps that are
                                // needed to the transaction.
                                if (!mNormalPage.isHidden()) {
                                    fragmentTransaction.hide(mNormalPage);
                                }
                                if (mCartoonPage.isHidden()) {
                                    fragmentTransaction.show(mCartoonPage);
                                }
                                // Reaching the cartoon state marks the guide as seen, so it does
                                // not appear later.
                                mSp.setIntConfig(SystemConfigSp.SysCfgDimension.LOGIN_GUIDE, 1);
                                mCartoonPage.setGridInfo(mHelper.getGrid());
                            } else {
                                if (!mCartoonPage.isHidden()) {
                                    fragmentTransaction.hide(mCartoonPage);
                                }
                                if (mNormalPage.isHidden()) {
                                    fragmentTransaction.show(mNormalPage);
                                }
                                mNormalPage.setGridInfo(mHelper.getGrid());

                                // In the normal state, the cartoon type is fetched if it is not
                                // cached yet.
                                if (mHelper.getCosInfo() == null) {
                                    mHelper.reqCartoonType();
                                }
                                // This relies on onCreateView having looked up the guide views
                                // under the same config check.
                                if (mSp.getIntConfig(SystemConfigSp.SysCfgDimension.LOGIN_GUIDE) == 0) {
                                    mLlGuide.setVisibility(View.VISIBLE);
                                    // The image may have no drawable, so the animation starts only
                                    // when one is present.
                                    mGuideDrawable = (AnimationDrawable)mIvGuide.getDrawable();
                                    if (mGuideDrawable != null) {
                                        mGuideDrawable.start();
                                    }
                                    // Tapping the guide hides it, records it as seen and asks the
                                    // normal page to switch.
                                    mIvGuide.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mLlGuide.setVisibility(View.INVISIBLE);
                                            mSp.setIntConfig(SystemConfigSp.SysCfgDimension.LOGIN_GUIDE, 1);
                                            mNormalPage.switchPage();
                                        }
                                    });
                                }
                            }
                            // The message can arrive after the activity has saved its state, so
                            // the commit allows state loss.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }
                    break;
                }
                case 0:
                    mHelper.reqHomeInfo(false);
                    break;
                case 1013:
                    // Only arg1 1002 with a non-null obj goes on. In any other case a non-null obj
                    // is shown as toast text; for example arg1 1001 with obj "err" shows "err".
                    if (msg.obj == null || !(msg.arg1 == 1002)) {
                        if (msg.obj != null) {
                            Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    UserInfoModel.InfoType info = (UserInfoModel.InfoType)msg.obj;
                    // The state "setting" opens the editor with request code 1 and resets the
                    // switch flag, while any other state goes to switchFragment.
                    if (info.state.equals("setting")) {
                        Intent iE = new Intent(getActivity(), InfoEditActivity.class);
                        iE.putExtra("INFO_USER_SHOW", 2);
                        startActivityForResult(iE, 1);
                        mHelper.setSwitchEnd(); //重新设置为待切换状态。
                    } else {
                        switchFragment(info);
                    }
                    break;
                case 4:
                    // Refreshes only the page that matches the incoming state.
                    if (msg.obj != null && msg.obj instanceof UserInfoModel.InfoType) {
                        UserInfoModel.InfoType homehinfo = (UserInfoModel.InfoType)msg.obj;
                        if (homehinfo.isCosState()) {
                            mCartoonPage.refreshCartoon(homehinfo);
                        } else {
                            mNormalPage.refreshCartoon(homehinfo);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers for bus events and for model updates. Home info is requested with refresh only
     * when the model has none cached.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mSp = SystemConfigSp.instance();
        loginId = LoginManager.getInstance().getLoginUid(getActivity());
        mHelper = UserInfoModel.getInstance();
        mHelper.addOb(mHandler);
        if (mHelper.getUserInfo() == null) {
            mHelper.reqHomeInfo(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.fragment_home_switch, container, false);
        mIvLoading = main.findViewById(R.id.pb_default_loading);

        if (mSp.getIntConfig(SystemConfigSp.SysCfgDimension.LOGIN_GUIDE) == 0) {
            mLlGuide = main.findViewById(R.id.ll_guide_show);
            mIvGuide = (ImageView)mLlGuide.findViewById(R.id.iv_guide_click);
        }
        initView();
        return main;
    }

    /**
     * The pages sit in the activity's manager, not under this fragment, so this call passes each
     * page its own hidden state. The guide animation pauses while this fragment is hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            mNormalPage.onHiddenChanged(mNormalPage.isHidden());
            mCartoonPage.onHiddenChanged(mCartoonPage.isHidden());
            if (mGuideDrawable != null) {
                mGuideDrawable.start();
            }
        } else {
            if (mGuideDrawable != null) {
                mGuideDrawable.stop();
            }
        }
    }

    /**
     * Fresh page instances are made for each view. The cartoon page is added before the normal
     * one, and neither is hidden until message 1010 chooses a page.
     */
    private void initView() {
        mFragmentManager = getActivity().getFragmentManager();
        mNormalPage = new MyHomeGridFragment();
        mNormalPage.setType(false, true, loginId, mHandler);
        mCartoonPage = new MyHomeGridFragment();
        mCartoonPage.setType(true, true, loginId, mHandler);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fl_fragment_switch, mCartoonPage).add(R.id.fl_fragment_switch, mNormalPage);
        fragmentTransaction.commit();
    }

    /**
     * 跳转到动漫or正常；
     */
    public void switchFragment(UserInfoModel.InfoType info) {
        // A null info is ignored. Otherwise the model must already hold user info, since its state
        // is read next.
        if (info == null) return;
        //先更新，再切换页面。
        UserInfoModel.InfoType oldInfo = mHelper.getUserInfo();
        // If the state is the same, the data is reloaded without switching pages.
        if (info.state.equals(oldInfo.state)) {
            mHelper.reqHomeInfo(false);
            return;
        }

        //这里设置切换的数据
        oldInfo.setCartoonInfo(info);
        oldInfo.state = info.state;
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.scalex_enter, R.animator.scalex_exit,
                R.animator.scalex_enter, R.animator.scalex_exit);

        // The default tip covers switching from normal to cartoon, and going back to normal
        // replaces it. If neither page is hidden, no swap is queued but the default tip still
        // shows.
        String tip = "变身成功";
        //两个页面自动切换，如果你显示了一个另外一个就不显示了。
        if (mNormalPage.isHidden()) { //显现的是动漫
            fragmentTransaction.hide(mCartoonPage).show(mNormalPage);
            tip = "已切换为本体状态";
        } else if (mCartoonPage.isHidden()) {
            fragmentTransaction.hide(mNormalPage).show(mCartoonPage);
        }
        ToastHelper.showToast(getActivity(), tip, 1000);

        fragmentTransaction.commitAllowingStateLoss();
        // The switch flag resets 400 ms later, after the swap animation has had time to run.
        mHandler.sendEmptyMessageDelayed(6, 400); //设置未准备切换。
        // Both pages get the same grid, so whichever one shows next is up to date.
        mNormalPage.setGridInfo(mHelper.getGrid());
        mCartoonPage.setGridInfo(mHelper.getGrid());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the global refresh flag when this screen resumes.
        if (IMApplication.IS_REFRESH) {
            IMApplication.IS_REFRESH = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getUmengMark() {
        return "HomePage(我的)";
    }

    public void onEventMainThread(CreateStoryTopicEvent event) {
        switch (event.eventType) {
            case TYPE_CREATE_TOPIC:
            case TYPE_CREATE_PLAY:
            case TYPE_CREATE_STORY:
            case TYPE_CREATE_FAMILY:
            case TYPE_DISMISS_FAMILY:
                break;
        }
    }

    public void onEventMainThread(CreateStoryEvent event) {
        switch (event.eventType) {
            case TYPE_CREATE_STORY_SUCCESS:
                break;
        }
    }

    public void onEventMainThread(DeleteAndExistStoryEvent event) {
        if (event.type == DeleteAndExistStoryEvent.Type.SUCCESS && !TextUtils.isEmpty(event.storyId)) {
        }
    }

    /**
     * Clears queued messages and stops model callbacks before the page views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
        mHelper.removeOb(mHandler);
        // initView adds both pages again with the next view. State loss is allowed, as the
        // activity may have saved it already.
        mFragmentManager.beginTransaction().remove(mNormalPage).remove(mCartoonPage).commitAllowingStateLoss();
    }
}
