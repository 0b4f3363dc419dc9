/*
 * Container that builds one SelfPlayListFragment page per channel from ChannelSelectDataManager
 * and keeps a channel strip in step with the ViewPager. setData runs when the view is first built
 * and again on each TYPE_SET_STORY_PLAY ChannelSelectEvent, so channels that arrive later still
 * fill the pager. Page swipes scroll the strip, and taps on the strip call setViewpager.
 */
package com.velrorix.ui.fragment.story;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrorix.DB.entity.NodesEntity;
import com.velrorix.R;
import com.velrorix.imservice.event.ChannelSelectEvent;
import com.velrorix.imservice.manager.http.ChannelSelectDataManager;
import com.velrorix.ui.customview.ChannelSelectScrollview;
import com.velrorix.ui.fragment.base.XYBaseFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页“自戏”：每个自戏频道一页 SelfPlayListFragment，上方是频道条
 */
public class SelfPlayContainerFragment extends XYBaseFragment implements ChannelSelectScrollview.ChannelSelectCallBack {
    private ViewPager viewPager;
    private ChannelSelectScrollview channelSelectScrollview;
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Kept across onCreateView calls, so the view and pager are built once and returned again when
     * the fragment's view is recreated.
     */
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy; setData returns early while there is no view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // RootContainerFragment 取到频道后通知
    public void onEventMainThread(ChannelSelectEvent event) {
        if (event.eventType == ChannelSelectEvent.Event.TYPE_SET_STORY_PLAY) {
            setData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_selfplay_container, null);
            channelSelectScrollview = (ChannelSelectScrollview) view.findViewById(R.id.channelselect_self_play);
            viewPager = (ViewPager) view.findViewById(R.id.viewpager_self_play);
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    channelSelectScrollview.scroll(position);
                }
            });
            setData();
        }
        return view;
    }

    private void setData() {
        List<NodesEntity> channels = ChannelSelectDataManager.getInstance().getListPlayAll();
        // Does nothing before the view exists or while no channels are known; the event call fills
        // the pager later.
        if (view == null || channels.isEmpty()) {
            return;
        }
        channelSelectScrollview.setDataList(channels, this, true);
        // Each call drops the old pages and sets a new pager adapter, so every event rebuilds all
        // channel pages.
        mFragmentList.clear();
        for (NodesEntity node : channels) {
            // Pages follow the channel list's order, so a position on the strip equals the
            // position in the pager.
            mFragmentList.add(SelfPlayListFragment.instance(node.getId()));
        }
        // FragmentStatePagerAdapter on the child manager keeps only nearby pages alive and saves
        // the state of the others.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragmentList.get(position);
            }

            @Override
            public int getCount() {
                return mFragmentList.size();
            }
        });
    }

    /**
     * 点频道条或“推荐”跳转时切到该频道
     */
    @Override
    public void setViewpager(int position) {
        // Positions beyond the current pages, for example before channels load, are ignored.
        if (viewPager != null && position < mFragmentList.size()) {
            viewPager.setCurrentItem(position);
        }
    }
}
