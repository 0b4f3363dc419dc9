/*
 * Hosts the chat area: a ViewPager under two tab buttons, a no-network banner, a family button and
 * a plus button that opens a top-right popup menu. onCreateView binds the views, builds the popup
 * and then fills the pager. mFragmentList outlives the view, so a rebuilt view reuses the same
 * NewsFragment at index 0, and openItem forwards to it. The fragment itself is the click listener
 * for the tabs, the top buttons and the popup rows, and dispatches on view id. Swipes and tab
 * clicks both update the highlight through setTabStatus.
 */
package com.velrorix.ui.fragment.chat;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.velrorix.R;
import com.velrorix.ui.activity.chat.FamilyAllActivity;
import com.velrorix.ui.activity.chat.SearchStoryActivity;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.ui.widget.TabButtonE;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息与通讯录标签的父容器
 */
public class RootContainerFragment extends XYBaseFragment implements View.OnClickListener {
    private static String message = "";

    /**
     * Pages of the pager. The adapter holds this same list, and init adds to it only while it is
     * empty. Index 0 must be a NewsFragment, because openItem casts that entry.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    @InjectView(R.id.disconnect_text)
    TextView disconnect_text;
    @InjectView(R.id.progressbar_reconnect)
    ProgressBar progressbar_reconnect;
    @InjectView(R.id.layout_no_network__)
    LinearLayout layout_no_network;
    @InjectView(R.id.imageWifi)
    ImageView imageWifi;
    private MyHandler mHandler;
    @InjectView(R.id.viewPager)
    ViewPager viewPager;
    @InjectView(R.id.tab1_storycontainer)
    TabButtonE tab1;
    @InjectView(R.id.tab2_storycontainer)
    TabButtonE tab2;
    /**
     * Built in initRightMenu for each new view and shown under the plus button. Its dismiss
     * listener hides the shadow of the host activity.
     */
    private PopupWindow mPopupRight;

    @InjectView(R.id.iv_top_add)
    ImageView imgPlus;

    private volatile boolean isManualMConnect = false;

    /**
     * Nulls the bound view fields after the view is destroyed, so the fragment no longer refers to
     * views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // init makes the messages page again in mFragmentList, which openItem reaches, so the page
        // the system saved is not restored beside it.
        super.onCreate(null);
        // The handler is created once per fragment instance, not once per view.
        mHandler = new MyHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_h, null);
        // Binding must come first, because initRightMenu and init use the bound fields.
        ButterKnife.inject(this, view);
        initRightMenu(view);
        init(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Unregisters from the default EventBus only if this instance was registered.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public String getUmengMark() {
        return "FriendFragmentH(聊天)";
    }

    /**
     * The no-network banner starts hidden. The tab titles are set here in code, and tab1 starts
     * selected to match the pager's first page.
     */
    private void init(View view) {
        layout_no_network.setVisibility(View.GONE);
        view.findViewById(R.id.iv_top_family).setOnClickListener(this);
        imgPlus.setOnClickListener(this);

        // On a view rebuild, the list already holds the NewsFragment, so no second one is added.
        if (mFragmentList.isEmpty()) {
            NewsFragment ff_messageFragment = new NewsFragment();
            mFragmentList.add(ff_messageFragment);
        }
        // The adapter receives one title, so getPageTitle has a value only for position 0.
        RootContainerFragment.FragmentAdapter mFragmentAdapter = new FragmentAdapter(this, mFragmentList, new String[]{"消息"});
        viewPager.setAdapter(mFragmentAdapter);
        // Keeps the tab highlight in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setTabStatus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tab1.setTitle("消息");
        tab2.setTitle("通讯录");

        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);

        setTabStatus(0);

    }

    /**
     * 打开消息页的某一栏，MainActivity 按通知的 FLAG_NOTI_TYPE 调用
     */
    public void openItem(int item) {
        ((NewsFragment) mFragmentList.get(0)).openItem(item);
    }

    /**
     * Position 0 selects tab1, and any other position selects tab2. For example, position 1 or 5
     * both highlight tab2.
     */
    private void setTabStatus(int position) {
        if (position == 0) {
            tab1.setButtonSelect(true);
            tab2.setButtonSelect(false);
        } else {
            tab1.setButtonSelect(false);
            tab2.setButtonSelect(true);
        }
    }

    /**
     * The popup rows open their screen and then dismiss the popup, which also runs the dismiss
     * listener that hides the shadow.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.tab1_storycontainer:
                setTabStatus(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab2_storycontainer:
                setTabStatus(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.iv_top_family:
                UMUtils.markClickEvent(getActivity(), "7_familylist");
                intent = new Intent(getActivity(), FamilyAllActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_top_add:
                // Flips the plus image's selected state on every tap, then shows the popup
                // anchored under it.
                if (imgPlus.isSelected()) {
                    imgPlus.setSelected(false);
                } else {
                    imgPlus.setSelected(true);
                }
                mPopupRight.showAsDropDown(view);
                // The eye icon in the menu follows the activity's eye mode. Both this line and the
                // next cast the host to MainActivity, so the fragment must live in that activity.
                mPopupRight.getContentView().findViewById(R.id.iv_menu_eye).setVisibility(((MainActivity) getActivity()).getEyeMode() ? View.VISIBLE : View.INVISIBLE);
                ((MainActivity) getActivity()).showShadow(false, false);
                break;
            case R.id.ll_top_friend:
                IMUIHelper.openFriendSearchActivity(getActivity());
                mPopupRight.dismiss();
                break;
            case R.id.ll_top_family:
                IMUIHelper.openFamilySearchActivity(getActivity());
                mPopupRight.dismiss();
                break;
            case R.id.ll_top_story:
                startActivity(new Intent(getActivity(), SearchStoryActivity.class));
                mPopupRight.dismiss();
                break;
        }
    }

    /**
     * The popup is created focusable and also takes touches outside itself.
     */
    private void initRightMenu(View view) {
        View contentView = View.inflate(getActivity(), R.layout.pop_top_right, null);
        contentView.findViewById(R.id.ll_top_friend).setOnClickListener(this);
        contentView.findViewById(R.id.ll_top_family).setOnClickListener(this);
        contentView.findViewById(R.id.ll_top_story).setOnClickListener(this);
        mPopupRight = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mPopupRight.setTouchable(true);
        mPopupRight.setOutsideTouchable(true);
        // A transparent background drawable lets an outside touch dismiss the popup.
        mPopupRight.setBackgroundDrawable(new ColorDrawable(0x00000000));
        view.findViewById(R.id.iv_top_add).setOnClickListener(this);
        mPopupRight.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ((MainActivity) getActivity()).hideShadow();
            }
        });
    }

    /**
     * Holds the fragment only through a WeakReference, so queued messages do not keep it in
     * memory; a message that arrives after the fragment is collected is dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<RootContainerFragment> mFragment;

        MyHandler(RootContainerFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            RootContainerFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
            }
        }
    }

    /**
     * Pager adapter over a list of fragments with one title per position.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        String[] titles;
        List<Fragment> fragmentList = new ArrayList<>();


        public FragmentAdapter(Fragment fragment, List<Fragment> fragmentList, String[] titles) {
            // Uses the host's child fragment manager, so the pages are nested inside the host
            // fragment.
            super(fragment.getChildFragmentManager());
            // Keeps the caller's list, replacing the empty default, so any change to mFragmentList
            // changes getCount and getItem.
            this.fragmentList = fragmentList;
            this.titles = titles;

        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position past the end of titles throws ArrayIndexOutOfBoundsException. With the
            // single title from init, only position 0 is valid.
            return titles[position];
        }
    }
}
