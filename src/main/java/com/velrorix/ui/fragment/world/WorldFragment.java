/*
 * Shows a two-tab pager with a hot page and a new page, plus a search popup whose grid menu and
 * text field open story listings or a category screen. On creation it posts a request for the
 * story category list. The parsed list is later used to map menu labels to category ids and is
 * handed to the category screen. The host activity must implement WorldFragmentCallBack; the
 * search button calls it to show a backdrop, and every popup action calls it to hide the backdrop
 * again.
 */
package com.velrorix.ui.fragment.world;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.im.basemng.LoginManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.JsonBean.StoryClass;
import com.velrorix.R;
import com.velrorix.ui.activity.StoryCategoryActivity;
import com.velrorix.ui.activity.other.StoryListSearchActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorldFragment extends Fragment {

    private String loginId;
    private Fragment hotFragment;
    private Fragment newFragment;
    private View view;
    private WorldFragmentCallBack worldFragmentCallBack;
    @InjectView(R.id.tab_layout)
    TabLayout tabLayout;
    @InjectView(R.id.img_search)
    ImageView imgSearch;
    @InjectView(R.id.page)
    ViewPager page;
    /**
     * Outlives the view, so the same page instances are reused when the view is recreated.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private FragmentAdapter mFragmentAdapter;
    private PopupWindow popupWindow;
    private EditText editSearch;
    @InjectView(R.id.img_gone)
    ImageView imgGone;
    /**
     * Index-aligned with myMenuBit. Positions 0, 1, 2 and the last entry have special handling in
     * the grid click listener; every other label is looked up as a category name.
     */
    private String[] myMenuStr = new String[]{"全部", "已开戏", "自戏", "原创", "同人", "欧美", "动漫", "古风", "日常", "校园", "真人", "玄幻", "武侠", "拟人拟物", "宫斗", "更多"};
    private int[] myMenuBit = new int[]{R.drawable.search_type_quanbu, R.drawable.search_type_yikaixi, R.drawable.search_type_zixi, R.drawable.search_type_01,
            R.drawable.search_type_02, R.drawable.search_type__oumei, R.drawable.search_type_06, R.drawable.search_type_07,
            R.drawable.search_type_11, R.drawable.search_type__school, R.drawable.search_type_04, R.drawable.search_type_xuanhuan,
            R.drawable.search_type_wuxia, R.drawable.search_type__niren, R.drawable.search_type_gongdou, R.drawable.search_type_12};
    /**
     * Stays null until the category response has been parsed, which happens asynchronously after
     * onCreate.
     */
    private ArrayList<StoryClass.ListEntity> storyClasses;
    /**
     * Kept so the grid click listener can compute the last position from the item count.
     */
    private SimpleAdapter simperAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because requestStoryCategory puts it into the request before any view exists.
        loginId = LoginManager.getInstance().getLoginUid(getActivity());
        requestStoryCategory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.fragment_base_world, null);
        ButterKnife.inject(this, view);
        loginId = LoginManager.getInstance().getLoginUid(getActivity());
        initPopwindow();
        initView();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement WorldFragmentCallBack.
        worldFragmentCallBack = (WorldFragmentCallBack) getActivity();
    }

    private void initPopwindow() {
        View contentView = View.inflate(getActivity(), R.layout.pop_search_type, null);
        // Created focusable so the search field inside it can take keyboard input.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.AnimationSearchPopupWindow);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        contentView.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                worldFragmentCallBack.hideFrameLayBack();
            }
        });
        editSearch = (EditText) contentView.findViewById(R.id.edit_pop_search);
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action is handled. Returning false leaves the event to default
                // handling. The typed text is passed both as the keyword and as the title.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StoryListSearchActivity.startActivity(getActivity(), "", editSearch.getText().toString(), editSearch.getText().toString(), StoryListSearchActivity.Type.SEARCH);
                    popupWindow.dismiss();
                    worldFragmentCallBack.hideFrameLayBack();
                }
                return false;
            }
        });
        GridView menuGrid = (GridView) contentView.findViewById(R.id.GridView_toolbar);
        menuGrid.setAdapter(getMenuAdapter(myMenuStr, myMenuBit));
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the 16 labels, lastPosition is 15. That entry opens the category screen
                // only once storyClasses has loaded; before that, the click just closes the popup.
                int lastPosition = simperAdapter.getCount() - 1;
                if (position == lastPosition) {
                    if (storyClasses != null) {
                        Intent intent = new Intent(getActivity(), StoryCategoryActivity.class);
                        intent.putParcelableArrayListExtra("category", storyClasses);
                        startActivity(intent);
                    }
                } else if (position == 0) {
                    page.setCurrentItem(0, true);
                    // The cast relies on the list holding HotFragment at index 0, as initView adds
                    // it.
                    HotFragment hot = (HotFragment) mFragmentAdapter.getItem(0);
                    hot.refresh();
                } else if (position == 1) {
                    StoryListSearchActivity.startActivity(getActivity(), "", "", "已开戏", StoryListSearchActivity.Type.PLAY_STORY);
                } else if (position == 2) {
                    StoryListSearchActivity.startActivity(getActivity(), "", "", "自戏", StoryListSearchActivity.Type.ZI_XI);
                } else {
                    // Covers positions 3 to 14. The label is resolved to a category id through the
                    // loaded list.
                    StoryListSearchActivity.startActivity(getActivity(), getCategoryId(myMenuStr[position]), "", myMenuStr[position], StoryListSearchActivity.Type.SEARCH);
                }
                // Runs for every branch, so any pick closes the popup and removes the backdrop.
                popupWindow.dismiss();
                worldFragmentCallBack.hideFrameLayBack();
            }
        });
    }

    public void dissmissPopWindow() {
        popupWindow.dismiss();
    }

    /**
     * Does a linear search on name equality. It falls back to "1" when the list is null, empty, or
     * has no entry with that name.
     */
    private String getCategoryId(String name) {
        if (storyClasses == null || storyClasses.isEmpty()) {
            return "1";
        } else {
            for (StoryClass.ListEntity listEntity : storyClasses) {
                if (listEntity.getName().equals(name)) {
                    return listEntity.getId();
                }
            }
        }
        return 1 + "";
    }

    private void requestStoryCategory() {
        String url = "http://203.0.113.1:10001/GetStoryCategory?uid=" + loginId;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String content = responseInfo.result;
                StoryClass storyClass = null;
                try {
                    storyClass = new Gson().fromJson(content, StoryClass.class);
                    // Replaces the list only on a successful parse. A JsonSyntaxException leaves
                    // the previous value, possibly null, in place.
                    storyClasses = (ArrayList<StoryClass.ListEntity>) storyClass.getList();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    /**
     * Builds one map per name, taking the image at the same index. imageResourceArray must
     * therefore be at least as long as menuNameArray. The result is also stored in simperAdapter
     * for the click listener.
     */
    public SimpleAdapter getMenuAdapter(String[] menuNameArray,
                                        int[] imageResourceArray) {
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < menuNameArray.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("itemImage", imageResourceArray[i]);
            map.put("itemText", menuNameArray[i]);
            data.add(map);
        }
        simperAdapter = new SimpleAdapter(getActivity(), data,
                R.layout.item_search_type, new String[]{"itemImage",
                "itemText"}, new int[]{R.id.item_image, R.id.item_text});
        return simperAdapter;
    }

    private void initView() {
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is placed at the top of the window, offset 50 pixels down.
                popupWindow.showAtLocation(imgSearch, Gravity.TOP, 0, 50);
                worldFragmentCallBack.showFrameLayBack();
            }
        });
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        int color_select = getActivity().getResources().getColor(R.color.pink);
        int color_unSelect = Color.parseColor("#949494");
        tabLayout.setTabTextColors(color_unSelect, color_select);
        final String[] titls = {getString(R.string.hot), getString(R.string.news)};
        tabLayout.addTab(tabLayout.newTab().setText(titls[0]));
        tabLayout.addTab(tabLayout.newTab().setText(titls[1]));

        // The pages are made once: a recreated view gets back the pages the child manager holds.
        if (mFragmentList.isEmpty()) {
            hotFragment = new HotFragment();
            newFragment = new NewFragment();
            mFragmentList.add(hotFragment);
            mFragmentList.add(newFragment);
        }
        // A new adapter is built for each view over the shared list, using the child fragment
        // manager. Pages therefore belong to this fragment and are found again by that manager.
        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList, titls);
        page.setAdapter(mFragmentAdapter);
        tabLayout.setupWithViewPager(page);
        // Removes the tabs and re-adds one per adapter page from getPageTitle. The titles end up
        // the same as the two added by hand above.
        tabLayout.setTabsFromPagerAdapter(mFragmentAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound views so this fragment, which can outlive its view, holds none of them.
        ButterKnife.reset(this);
    }

    /**
     * showFrameLayBack is called when the search popup opens. hideFrameLayBack is called when the
     * popup is closed by its exit button, a search, or a menu pick.
     */
    public interface WorldFragmentCallBack {
        void showFrameLayBack();

        void hideFrameLayBack();
    }

    /**
     * Returns existing instances from the list instead of creating new ones. The titles array must
     * have an entry for every position in the list.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<>();
        String[] titles;

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList, String[] titles) {
            super(fm);
            this.fragmentList = fragmentList;
            this.titles = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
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
