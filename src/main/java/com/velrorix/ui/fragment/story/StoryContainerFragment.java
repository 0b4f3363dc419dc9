/*
 * Hosts a ViewPager of StoryListFragment pages, one for each channel in a horizontal channel
 * strip, with an expandable panel for choosing channels. Pages are built only when a
 * ChannelSelectEvent of type TYPE_SET_STORY_PLAY arrives through EventBus. That event goes to
 * mHandler, whose setData loads channels from ChannelSelectDataManager, fills the strip and the
 * panel, then builds the page list and the adapter. The strip calls setViewpager to jump to a
 * page, and selecting a page scrolls the strip to match. Closing the panel after edits reloads the
 * visible channels from the database and returns to the first page.
 */
package com.velrorix.ui.fragment.story;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.velrorix.DB.DBInterface;
import com.velrorix.DB.entity.NodesEntity;
import com.velrorix.R;
import com.velrorix.imservice.event.ChannelSelectEvent;
import com.velrorix.imservice.manager.http.ChannelSelectDataManager;
import com.velrorix.ui.customview.ChannelSelectMore;
import com.velrorix.ui.customview.ChannelSelectScrollview;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.utils.ViewPagerScroller;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StoryContainerFragment extends XYBaseFragment implements ChannelSelectScrollview.ChannelSelectCallBack, View.OnClickListener {
    @InjectView(R.id.viewpager_story_play_container)
    ViewPager viewPager;

    /**
     * One page for each entry of list_showDefault; it is rebuilt by initFragmentList and read by
     * MyAdapter.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    @InjectView(R.id.channelselect_view)
    ChannelSelectScrollview channelSelectScrollview;
    @InjectView(R.id.channelselect_view_more)
    ChannelSelectMore channelSelectMore;
    private ViewPagerScroller viewPagerScroller;
    /**
     * All story channels, given to the expanded panel.
     */
    private List<NodesEntity> listShowType = new ArrayList<NodesEntity>();
    /**
     * Channels shown in the strip; their order matches the page order.
     */
    private List<NodesEntity> list_showDefault = new ArrayList<NodesEntity>();
    private ImageView img_more;
    private TextView tv_title;
    private MyAdapter adapter;
    private View view;
    /**
     * Whether the panel is open; it is mirrored into ChannelSelectDataManager on each toggle.
     */
    private boolean isUnFold;
    private DBInterface dbInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime rather than per view, so events are received
        // even while the view is being recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(ChannelSelectEvent event) {
        switch (event.eventType) {
            case TYPE_SET_STORY_PLAY:
                // Page building is posted to the handler instead of run inline.
                mHandler.sendEmptyMessage(0);
                break;
            case TYPE_HIDE_MORE: //  隐藏视图
                showOrHideSelectView();
                break;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setData();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and bound only once; later calls return the same view, and initRes
        // does not run again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_story_play_container, null);
            ButterKnife.inject(this, view);
            initRes();
        }
        return view;
    }

    private void initRes() {
        img_more = (ImageView) channelSelectScrollview.getView(ChannelSelectScrollview.ViewType.TYPE_IMGMORE);
        tv_title = (TextView) channelSelectScrollview.getView(ChannelSelectScrollview.ViewType.TYPE_TEXTTILE);
        img_more.setOnClickListener(this);
        img_more.setVisibility(View.VISIBLE);
        dbInterface = DBInterface.instance();
    }

    private void setData() {
        // Events that arrive before the view exists are ignored.
        if (view != null) {
            listShowType = ChannelSelectDataManager.getInstance().getListStoryAll();
            // 频道列表：显示所有的筛选项
            ChannelSelectDataManager.getInstance().initListShow(listShowType, "0");
            // The visible list is read only after initListShow has been given the full list.
            list_showDefault = ChannelSelectDataManager.getInstance().getListStoryShow();
            channelSelectScrollview.setDataList(list_showDefault, this, true);
            channelSelectMore.setData(listShowType, "0", true);
            initFragmentList();
            initViewpager();
        }
    }

    /**
     * Requires initViewpager to have created the adapter already. Visible channels come from the
     * database entries of entity type "0".
     */
    private void setShowType(){
        if (dbInterface == null){
            dbInterface = DBInterface.instance();
        }
        list_showDefault = dbInterface.loadAllNodesEntityByEntityType("0");
        channelSelectScrollview.setDataList(list_showDefault, this, true);
        initFragmentList();
        adapter.notifyDataSetChanged();
    }

    private void initViewpager() {
        adapter = new MyAdapter(this);
        // Eases out: for t = 0.5 it returns (-0.5)^5 + 1 = 0.96875, so most of the movement
        // happens early; t = 0 gives 0 and t = 1 gives 1.
        viewPagerScroller = new ViewPagerScroller(viewPager.getContext(), new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                t -= 1.0f;
                return t * t * t * t * t + 1.0f;
            }
        });
        viewPagerScroller.setScrollDuration(500);
        viewPagerScroller.initViewPagerScroll(viewPager);
        viewPager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the strip in step and restores the 500 ms animation, because
                        // setViewpager sets the duration to 0 for tapped jumps.
                        channelSelectScrollview.scroll(position);
                        viewPagerScroller.setScrollDuration(500);
                        viewPagerScroller.initViewPagerScroll(viewPager);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }
        );
        viewPager.setAdapter(adapter);
    }

    private void initFragmentList() {
        if (listShowType != null) {
            StoryListFragment storyListFragment;
            mFragmentList.clear();
            // Each visible channel's id becomes the "type" argument of its StoryListFragment.
            for (int i = 0; i < list_showDefault.size(); i++) {
                Bundle bundle = new Bundle();
                bundle.putString("type", list_showDefault.get(i).getId());
                storyListFragment = new StoryListFragment();
                storyListFragment.setArguments(bundle);
                mFragmentList.add(storyListFragment);
            }
        }
    }


    @Override
    public void setViewpager(int position) {
        // The scroller exists only after setData, so before that the jump uses the pager's default
        // animation; otherwise a duration of 0 makes it instant.
        if (viewPagerScroller != null) {
            viewPagerScroller.setScrollDuration(0);
            viewPagerScroller.initViewPagerScroll(viewPager);
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * Uses the child fragment manager, so the pages belong to this fragment.
     */
    class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged recreate every page, so a rebuilt
            // mFragmentList replaces the old pages.
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == img_more) {
            showOrHideSelectView();
        }
    }

    /**
     * Toggles the panel. When the panel is closed after its selection changed, the changes are
     * saved with resetDbData, the pages are rebuilt, the pager jumps to page 0 without animation
     * and the changed flag is cleared.
     */
    public void showOrHideSelectView() {
        if (isUnFold) {
            isUnFold = false;
            ChannelSelectDataManager.getInstance().setIsUnfold(false);
            img_more.setSelected(false);
            if (channelSelectMore.getIsChanged()) {
                channelSelectMore.resetDbData();
                setShowType();
                viewPagerScroller.setScrollDuration(0);
                viewPagerScroller.initViewPagerScroll(viewPager);
                viewPager.setCurrentItem(0);
                channelSelectMore.setIsChanged(false);
            }
            tv_title.setVisibility(View.GONE);
            channelSelectMore.setVisibility(View.GONE);
        } else {
            isUnFold = true;
            ChannelSelectDataManager.getInstance().setIsUnfold(true);
            channelSelectMore.setVisibility(View.VISIBLE);
            img_more.setSelected(true);
            tv_title.setVisibility(View.VISIBLE);
        }
    }

}
