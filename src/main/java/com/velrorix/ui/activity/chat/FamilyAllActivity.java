/*
 * Shows two pages of family lists under a fixed TabLayout, one FamilyAllFragment per sort type,
 * paged by a ViewPager. onCreate inflates the layout and binds views with ButterKnife, then
 * initView builds the fragments, attaches the adapter and links the tabs to the pager. The adapter
 * reads fragmentList and TabNames, which initFragments fills by the same index. The back icon
 * finishes the activity, and the search icon records a click event and opens family search.
 */
package com.velrorix.ui.activity.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseNewFragmentActivity;
import com.velrorix.ui.fragment.other.FamilyAllFragment;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.UMUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有家族的tab
 */

public class FamilyAllActivity extends TTBaseNewFragmentActivity implements View.OnClickListener{

    @InjectView(R.id.img_back_family_all_activity)
    ImageView img_back;

    @InjectView(R.id.img_search_family_all_activity)
    ImageView img_search;

    @InjectView(R.id.tab_layout_family_all_activity)
    TabLayout tabLayout;

    @InjectView(R.id.viewpager_family_all_activity)
    ViewPager viewPager;

    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    private boolean isFirstData = true ;

    /**
     * TabNames and TabTypes are parallel: index 0 pairs the time-sort title with type "time", and
     * index 1 pairs the count-sort title with "count"; initFragments walks both by the same index.
     */
    private String[] TabNames = new String[]{"按时间排序","按人数排序"};
    private String[] TabTypes = new String[]{"time" , "count"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports that a restart is needed, setup stops here and no layout or
        // views are bound.
        if(super.isNeedRestart()){
            return;
        }else{
            setContentView(R.layout.activity_family_all);
            ButterKnife.inject(this);
            initView();
        }
    }

    private void initView(){
        int color_select = getResources().getColor(R.color.pink);
        //未选择时候的颜色
        int color_unSelect = Color.parseColor("#4a4a4a");
        //设置TabLayout的模式
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        //设置Tab标签的颜色、选择颜色
        tabLayout.setTabTextColors(color_unSelect, color_select);
        //初始化两个Fragment
        initFragments();
        // Fragments must be in fragmentList before the adapter is set, since getCount reads its
        // size; with both added, the pager has two pages.
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        //将TabLayout和ViewPager绑定到一起
        tabLayout.setupWithViewPager(viewPager);
        //绑定适配器
        tabLayout.setTabsFromPagerAdapter(adapter);

        img_back.setOnClickListener(this);
        img_search.setOnClickListener(this);
    }

    /**
     * 初始化两个fragment
     */
    private void initFragments() {
        // The bound 2 must match the lengths of TabNames and TabTypes, and getPageTitle indexes
        // TabNames by page position, so adding a tab means extending both arrays and this loop
        // together.
        for(int i = 0 ; i < 2; i ++){
            com.velrorix.ui.fragment.other.FamilyAllFragment allfrgm = FamilyAllFragment.instance(TabTypes[i]);
            fragmentList.add(allfrgm);
            tabLayout.addTab(tabLayout.newTab().setText(TabNames[i]));
        }
    }


    class MyAdapter extends FragmentPagerAdapter{
        public MyAdapter(FragmentManager fm) {
            super(fm);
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
            return TabNames[position];
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back_family_all_activity :
                finish();
                break;
            case R.id.img_search_family_all_activity :
                UMUtils.markClickEvent(this , "7_search");
                IMUIHelper.openFamilySearchActivity(this) ;
                break;
        }
    }
}
