/*
 * Hosts three fragment pages in a ViewPager, with three buttons above them acting as tabs. A
 * button tap moves the pager, and the pager's page-selected callback repaints the buttons, so both
 * ways of switching end in the same highlight. currentIndex records the shown page, so a tap on
 * the current tab does nothing. Page order follows the order in which fragments are added to
 * mFragmentList: 0 is the plot fragment, and 1 and 2 are two separate read-content fragments.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.velrorix.R;
import com.velrorix.ui.fragment.SYReadContentFragment;
import com.velrorix.ui.fragment.StoryPlotFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 每个约玩页
 */
public class EachPlayActivity extends FragmentActivity implements View.OnClickListener {
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private Fragment storyPlot;
    private Fragment storyRead;
    private Fragment banquanFragment;
    private FragmentAdapter mFragmentAdapter;
    private ViewPager viewPager;
    private Button bt_gather, bt_play, bt_live;
    private int currentIndex; // 当前页卡编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the framework rejects it
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_each_story);
        init();
    }

    private void init() {
        findViewById(R.id.bt_black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_gather = (Button) findViewById(R.id.bt_gather);
        bt_gather.setOnClickListener(this);
        bt_play = (Button) findViewById(R.id.bt_play);
        bt_play.setOnClickListener(this);
        bt_live = (Button) findViewById(R.id.bt_live);
        bt_live.setOnClickListener(this);
        // The page listener is attached only after setCurrentItem(0) below, so page 0's highlight
        // is set here by hand rather than through onPageSelected.
        bt_gather.setTextColor(getResources().getColor(R.color.white));
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        storyPlot = new StoryPlotFragment();
        storyRead = new SYReadContentFragment();
        banquanFragment = new SYReadContentFragment();
        mFragmentList.add(storyPlot);
        mFragmentList.add(storyRead);
        mFragmentList.add(banquanFragment);
        // The adapter keeps this same list object, so pager positions are exactly the list
        // indices.
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        viewPager.setAdapter(mFragmentAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every button is first reset to blue, and then only the selected page's button
                // turns white. For example, swiping to page 2 leaves gather and play blue and
                // makes live white.
                resetTextView();
                switch (position) {
                    case 0:
                        bt_gather.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case 1:
                        bt_play.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case 2:
                        bt_live.setTextColor(getResources().getColor(R.color.white));
                        break;
                    default:
                        break;
                }
                // Keeps currentIndex in step with swipes as well as with button taps.
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 重置所有文本的选中状态
     */
    private void resetTextView() {
        bt_gather.setTextColor(getResources().getColor(R.color.default_blue_color));
        // A resource id of 0 removes any background from the button.
        bt_gather.setBackgroundResource(0);
        bt_play.setTextColor(getResources().getColor(R.color.default_blue_color));
        bt_play.setBackgroundResource(0);
        bt_live.setTextColor(getResources().getColor(R.color.default_blue_color));
        bt_live.setBackgroundResource(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_gather:
                // The check skips setCurrentItem when the tab is already shown. Otherwise the
                // pager's callback does the repaint and sets currentIndex again.
                if (currentIndex != 0) {
                    currentIndex = 0;
                    viewPager.setCurrentItem(currentIndex);
                }
                break;
            case R.id.bt_play:
                if (currentIndex != 1) {
                    currentIndex = 1;
                    viewPager.setCurrentItem(currentIndex);
                }
                break;
            case R.id.bt_live:
                if (currentIndex != 2) {
                    currentIndex = 2;
                    viewPager.setCurrentItem(currentIndex);
                }
                break;
        }
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem is only
     * asked for a page that has not been created there yet.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        List<Fragment> fragmentList = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }

}
