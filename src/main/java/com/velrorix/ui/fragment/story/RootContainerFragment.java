/*
 * Hosts two child fragments, a story container and a self-play container, in one container view
 * and switches between them with two tabs, hiding the current one rather than removing it. On view
 * creation it binds views, registers a broadcast receiver, builds the tabs, adds both children
 * with only the story one shown, and requests the show-type list. A successful reply is cached and
 * split into channel lists "0" and "1"; a failed or unexpected reply replays the cached JSON
 * instead. Tab clicks and broadcasts both go through setTabStatus and changeFra, which share
 * curFragment and mFragmentList, and EventBus events toggle a loading view.
 */
package com.velrorix.ui.fragment.story;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.StoryShowTypeJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.event.AuthEvent;
import com.velrorix.imservice.event.ChannelSelectEvent;
import com.velrorix.imservice.manager.http.ChannelSelectDataManager;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.ui.widget.TabButtonE;
import com.velrorix.utils.ACache;
import com.velrorix.utils.UgcAnimationUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RootContainerFragment extends XYBaseFragment implements View.OnClickListener {
    @InjectView(R.id.tab2_storycontainer)
    TabButtonE tab2;
    @InjectView(R.id.tab1_storycontainer)
    TabButtonE tab1;
    @InjectView(R.id.iv_top_pop)
    ImageView iv_top_pop;
    @InjectView(R.id.iv_top_left)
    ImageView iv_top_left;

    private Fragment storyContainerFragment;
    private Fragment selfPlayContainer;
    private View mLoading;
    private View view;
    private List<TabButtonE> tablist = new ArrayList<>();
    private List<Fragment> mFragmentList = new ArrayList<>();
    private String[] titles;
    private String loginId;

    private Fragment curFragment;
    private FragmentManager fragmentManager;
    private List<StoryShowTypeJsonBean.ShowtypeEntity> list_showtype = new ArrayList<>();
    private MyReceiver myReceiver;
    /**
     * Posts a story-play channel event whenever any message arrives; the network success path
     * sends message 0 here, so the post runs on this Handler's looper thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            ChannelSelectEvent channelSelectEvent = new ChannelSelectEvent();
            channelSelectEvent.eventType = ChannelSelectEvent.Event.TYPE_SET_STORY_PLAY;
            EventBus.getDefault().post(channelSelectEvent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the loading events below are delivered
        // for the whole fragment lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_base_world, null);
        // Binding must come first, because initTabs and initView dereference the injected tabs and
        // icons.
        ButterKnife.inject(this, view);
        loginId = LoginManager.getInstance().getLoginUid(getActivity());
        // The receiver is unregistered in onDestroyView, so each registration here pairs with
        // exactly one unregistration per view lifetime.
        registerBroadCast();
        initTabs();
        initView();
        // Runs last; if it falls back to the cache, getShareSavedData looks up aCache itself when
        // it is still null.
        RequestShowType();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void initView() {
        aCache = ACache.get(getActivity());
        fragmentManager = getChildFragmentManager();
        // The child manager can still hold fragments from an earlier view or restored state; each
        // is removed so the fresh pair below is not stacked on top of old ones.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            for (Fragment mFragment : fragmentList) {
                fragmentManager.beginTransaction().remove(mFragment).commit();
            }
        }
        storyContainerFragment = new StoryContainerFragment();
        selfPlayContainer = new SelfPlayContainerFragment();
        // Order matters: index 0 is the story container and index 1 the self-play container,
        // matching tab positions 0 and 1 used by onClick and the receiver.
        mFragmentList.clear();
        mFragmentList.add(storyContainerFragment);
        mFragmentList.add(selfPlayContainer);

        // Both children are added in one transaction so later switches only need show and hide;
        // the story one starts visible to match tab1 being selected in initTabs.
        fragmentManager.beginTransaction()
                .add(R.id.linear_storycontainer, storyContainerFragment).add(R.id.linear_storycontainer, selfPlayContainer)
                .show(storyContainerFragment).hide(selfPlayContainer).commit();
        curFragment = storyContainerFragment;

        iv_top_pop.setOnClickListener(this);
        iv_top_left.setOnClickListener(this);
        mLoading = view.findViewById(R.id.pb_default_loading);

    }

    private void RequestShowType() {
        ClientManager.getInstance().get("http://api.example/api/v3/drama/typeShow", new ClientManager.ClientResponse<StoryShowTypeJsonBean>() {
            @Override
            public Type getType() {
                return StoryShowTypeJsonBean.class;
            }

            @Override
            public void onSucess(StoryShowTypeJsonBean result) {
                // Only result code "200" counts as success; the bean's string form is cached, and
                // showtype entries 0 and 1 become channel lists "0" and "1", so at least two
                // entries are needed.
                if (result != null && result.getResult().equals("200")) {
                    saveShareData(result.toString());
                    list_showtype = result.getShowtype();
                    ChannelSelectDataManager.getInstance().setListAll(list_showtype.get(0).getNodes(), "0");
                    ChannelSelectDataManager.getInstance().setListAll(list_showtype.get(1).getNodes(), "1");
                    mHandler.sendEmptyMessage(0);
                } else {
                    getShareSavedData();
                }
            }

            // A server error here and a transport failure below both replay the cached JSON
            // through getShareSavedData.
            @Override
            public void onError(int code, String message) {
                getShareSavedData();
            }

            @Override
            public void onFailed(Request request, IOException e) {
                getShareSavedData();
            }
        });
    }

    /**
     * Parses cached JSON. On "200" it saves the string again and fills channel "0" from showtype
     * entry 0 and channel "1" from entry 1, which needs at least two entries. Every exception,
     * including malformed JSON or a short list, is swallowed and leaves the lists as they were.
     */
    private void onReceiveShowType(String result) {
        try {
            StoryShowTypeJsonBean bean = new Gson().fromJson(result, StoryShowTypeJsonBean.class);
            if (bean != null && bean.getResult().equals("200")) {
                saveShareData(result);
                list_showtype = bean.getShowtype();
                ChannelSelectDataManager.getInstance().setListAll(list_showtype.get(0).getNodes(), "0");
                ChannelSelectDataManager.getInstance().setListAll(list_showtype.get(1).getNodes(), "1");
                ChannelSelectEvent channelSelectEvent = new ChannelSelectEvent();
                channelSelectEvent.eventType = ChannelSelectEvent.Event.TYPE_SET_STORY_PLAY;
                // The event is posted directly here, whereas the network path routes it through
                // mHandler.
                EventBus.getDefault().post(channelSelectEvent);
            } else {
                getShareSavedData();
            }
        } catch (Exception e) {

        }

    }

    private void registerBroadCast() {
        myReceiver = new MyReceiver();
        // 注册Receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_refresh_recommand");
        // Registered with the host activity; onDestroyView unregisters it through getActivity
        // again.
        getActivity().registerReceiver(myReceiver, filter);
    }

    private void initTabs() {
        // Index 0 is the story title and index 1 the self-play title.
        titles = new String[]{getString(R.string.story), getString(R.string.selfplay)};
        tab1.setTitle(titles[0]);
        tab2.setTitle(titles[1]);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab1.setButtonSelect(true);
        tab2.setButtonSelect(false);
        // Cleared first so a repeated onCreateView does not keep tab instances from a previous
        // view in the list.
        tablist.clear();
        tablist.add(tab1);
        tablist.add(tab2);
    }

    private void setTabStatus(int pos) {
        // Deselects every tab, then selects pos; pos must be a valid index, 0 or 1 here, or get
        // throws.
        for (int i = 0; i < tablist.size(); i++) {
            tablist.get(i).setButtonSelect(false);
        }
        tablist.get(pos).setButtonSelect(true);
    }

    private void changeFra(Fragment to) {
        // Switching to the fragment already shown does nothing; otherwise the current one is
        // hidden and the target shown, or added first if not yet in the manager. For example,
        // tapping tab2 while the story container is current hides it and shows the self-play
        // container added in initView.
        if (to != curFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(curFragment).add(R.id.linear_storycontainer, to).commit();
            } else {
                transaction.hide(curFragment).show(to).commit();
            }
            curFragment = to;
        }
    }

    /**
     * Only the loading and end events change the indicator; any other AuthEvent type leaves it as
     * it is.
     */
    public void onEventMainThread(AuthEvent event) {
        switch (event.eventType) {
            case TYPE_LOADIND:
                mLoading.setVisibility(View.VISIBLE);
                break;
            case TYPE_END:
                mLoading.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(myReceiver);
        // Nulls the injected views, so they must not be touched again until the next onCreateView
        // binds them.
        ButterKnife.reset(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The host activity is cast to MainActivity; the right menu gets mMenuListener so the
            // pop icon rotates as the menu opens and closes.
            case R.id.iv_top_pop://右侧:
                ((MainActivity) getActivity()).showRightMenu(v, mMenuListener);
                break;
            case R.id.tab1_storycontainer:
                setTabStatus(0);
                changeFra(mFragmentList.get(0));
                break;
            case R.id.tab2_storycontainer:
                setTabStatus(1);
                changeFra(mFragmentList.get(1));
                break;
            case R.id.iv_top_left:
                ((MainActivity) getActivity()).showLeftMenu(v);
                break;
        }

    }

    /**
     * Rotates the pop icon from 0 to -315 when the menu shows and back from -315 to 0 when it
     * hides, each with 300 as the third argument.
     */
    private MainActivity.createMenuAction mMenuListener = new MainActivity.createMenuAction() {
        @Override
        public void onShow() {
            iv_top_pop.startAnimation(UgcAnimationUtil.getRotateAnimation(0, -315f, 300));
        }

        @Override
        public void onDissmiss() {
            iv_top_pop.startAnimation(UgcAnimationUtil.getRotateAnimation(-315f, 0, 300));
        }
    };

    @Override
    public String getUmengMark() {
        return "WorldFragment(剧场)";
    }

    /**
     * Cache key under which the last successful show-type JSON is stored and read back.
     */
    private String mainPageSave = "mainPageSave";
    private ACache aCache;

    //获取播放数据缓存
    private void getShareSavedData() {
        // aCache is normally set in initView; this lazy lookup covers calls that arrive before
        // that.
        if (aCache == null) {
            aCache = ACache.get(getActivity());
        }
        try {
            String totalData = aCache.getAsString(mainPageSave);
            // Nothing is cached on a first run, so an empty or missing string is skipped rather
            // than parsed; any read error is swallowed.
            if (!TextUtils.isEmpty(totalData)) {
                onReceiveShowType(totalData);
            }
        } catch (Exception e) {
        }
    }

    //保存播放数据
    private void saveShareData(String msg) {
        // Same lazy lookup as getShareSavedData; a failed write is ignored, so the network result
        // is still applied even when caching fails.
        if (aCache == null) {
            aCache = ACache.get(getActivity());
        }
        try {
            aCache.put(mainPageSave, msg);
        } catch (Exception e) {
        }
    }

    /**
     * Handles the refresh-recommend broadcast: "recommand_story" selects the story tab and
     * "recommand_play" the self-play tab, each also resetting that container's pager to page 0;
     * other values change nothing.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String selectType = intent.getStringExtra("recommand_type");
            intent.getStringExtra("recommand_type_jump");
            if (selectType.equals("recommand_story")) {
                changeFra(mFragmentList.get(0));
                setTabStatus(0);
                ((StoryContainerFragment) storyContainerFragment).setViewpager(0);
            } else if (selectType.equals("recommand_play")) {
                changeFra(mFragmentList.get(1));
                setTabStatus(1);
                ((SelfPlayContainerFragment) selfPlayContainer).setViewpager(0);
            }
        }
    }
}
