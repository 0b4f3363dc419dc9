/*
 * Shows a recommendation list with a banner pager as its list header, loading banners and story
 * sections from two requests started together in onActivityCreated and again on each swipe
 * refresh. Each successful reply's raw JSON is cached under its own key, and a failure or
 * unexpected result code replays the cached copy through the same parser. Stories from all
 * sections are flattened into one list the adapter shares, with a separate list of section markers
 * giving each section's start index. isLoading keeps refreshes from overlapping, EventBus events
 * toggle a loading view, and the two top icons open the host activity's menus.
 */
package com.velrorix.ui.fragment.story;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.Bannaers;
import com.velrorix.JsonBean.BannersJsonBean;
import com.velrorix.JsonBean.RecommandJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.event.AuthEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.other.MainActivity;
import com.velrorix.ui.adapter.SelectionAdapter;
import com.velrorix.ui.customview.ViewpagerHead;
import com.velrorix.ui.dialogs.RecommendDialog;
import com.velrorix.ui.fragment.base.XYBaseFragment;
import com.velrorix.utils.ACache;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;
import com.velrorix.utils.UgcAnimationUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectionFragment extends XYBaseFragment implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ViewpagerHead viewpagerHead;
    private View view;
    private SelectionAdapter adapter;
    private View ivAdd;
    private List<Bannaers> bannersList = new ArrayList<>();
    /**
     * Flat list of every story across sections; the adapter is built on this same list, so it is
     * cleared and refilled in place rather than replaced.
     */
    private List<RecommandJsonBean.SelectedcontentsEntity.StorysEntity> list_total = new ArrayList<>();
    /**
     * One marker per non-empty section, holding its title, type and the index in list_total where
     * its stories begin.
     */
    private List<RecommandEntity> list_recommand = new ArrayList<>();
    private String uid;
    /**
     * Cache keys for the raw banner JSON and the raw list JSON.
     */
    private String RecommandBanners = "RecommandBanners";
    private String RecommandLists = "RecommandLists";
    private ACache aCache;
    /**
     * Set when a pull-to-refresh starts requests; cleared by the list handlers or a banner parse
     * error, so a pull made while it is set is ignored.
     */
    private boolean isLoading;
    private View mLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused on later onCreateView calls, and EventBus is
        // registered only on that first call, pairing with the unregister in onDestroy.
        if (view == null) {
            EventBus.getDefault().register(this);
            view = inflater.inflate(R.layout.fragment_recommand, null);
            initView();
        }
        return view;
    }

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
    public void onHiddenChanged(boolean hidden) {
        if (viewpagerHead != null) {
            // Decides from isVisible rather than the hidden flag, so banner rolling runs only
            // while the fragment is shown.
            if (isVisible()) {
                viewpagerHead.startBannerRoll();
            } else {
                viewpagerHead.stopBannerRoll();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // A failure here is only logged; the save and load helpers repeat the lookup lazily when
        // aCache is null.
        try {
            aCache = ACache.get(getActivity());
        } catch (Exception e) {
            Logger.getLogger(SelectionFragment.class).i(e.toString());
        }
        ReqImgBanners();
        ReqListData();
        swipeRefreshLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.pink));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewpagerHead.stopBannerRoll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        uid = LoginManager.getInstance().getLoginUid(getActivity());
        ListView listview = (ListView) view.findViewById(R.id.listview_recommand_fragment);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout_recommand_fragment);
        // The spinner starts on and is turned off only by the list handlers or a banner parse
        // error.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });
        viewpagerHead = new ViewpagerHead(getActivity(), swipeRefreshLayout);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The banner is three fifths as tall as the screen is wide; for example a width of 1080 px
        // gives 648 px.
        viewpagerHead.setPagerHeight(metric.widthPixels * 3 / 5);
        listview.setFocusable(false);
        adapter = new SelectionAdapter(getActivity(), list_total);
        // The header is added before setAdapter, which ListView on older platform levels requires.
        listview.addHeaderView(viewpagerHead);
        listview.setAdapter(adapter);
        ivAdd = view.findViewById(R.id.iv_top_pop);
        ivAdd.setOnClickListener(this);
        view.findViewById(R.id.iv_top_left).setOnClickListener(this);
        mLoading = view.findViewById(R.id.pb_default_loading);

    }

    private void refresh() {
        try {
            // Skips the request pair while one started by an earlier refresh is still pending.
            if (!isLoading) {
                isLoading = true;
                ReqImgBanners();
                ReqListData();
            }
        } catch (Exception e) {
        }
    }

    private void ReqImgBanners() {
        // The reply is taken as a raw string so it can be cached verbatim and later reparsed.
        OkHttpClientManager.getAsyn("http://api.example/api/v2/home/banner",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String result) {
                        onRecentBannerDataReady(result);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // On failure, cached banners are shown and a network-error toast appears;
                        // exceptions such as a missing activity after detach are swallowed.
                        try {
                            getSavedBanners();
                            T.show(getActivity().getApplicationContext(), R.string.network_err, Toast.LENGTH_LONG);
                        } catch (Exception ee) {

                        }
                    }
                });
    }

    private void onRecentBannerDataReady(String result) {
        try {
            BannersJsonBean bean = new Gson().fromJson(result, BannersJsonBean.class);
            // Banner success is result "1", unlike the list endpoint's "200"; a null bean or
            // missing field throws into the catch below.
            if (bean.getResult().equals("1")) {
                saveBanners(result);
                bannersList.clear();
                bannersList.addAll(bean.getBannaers());
                viewpagerHead.setData(bannersList);
                // A null notice also throws here and is handled like a parse failure.
                viewpagerHead.setMessageShow(bean.notice.content, bean.notice.url);
            } else {
                getSavedBanners();
            }
        } catch (Exception e) {
            // A parse failure resets the refresh state and spinner so later pulls are not blocked.
            isLoading = false;
            try {
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception ee) {

            }
        }
    }

    private void ReqListData() {
        OkHttpClientManager.getAsyn("http://api.example/api/v3/home/recommand",
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        onReceiveSelectData(response);
                        RecommendDialog.getShareData();
                        // The loading view is hidden after the reply is handled, whether parsing
                        // succeeded or not.
                        mLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        try {
                            // isLoading and the spinner are reset before the cache replay, so a
                            // failed request still lets the user pull again.
                            isLoading = false;
                            swipeRefreshLayout.setRefreshing(false);
                            T.show(getActivity().getApplicationContext(), "获取数据失败", Toast.LENGTH_LONG);
                            getSavedLists();
                        } catch (Exception ee) {

                        }
                        mLoading.setVisibility(View.GONE);
                    }
                });

    }

    private void onReceiveSelectData(String result) {
        try {
            RecommandJsonBean bean = new Gson().fromJson(result, RecommandJsonBean.class);
            // Only "200" counts as success; anything else replays the cached list, which comes
            // back through this same method.
            if (bean != null && bean.getResult().equals("200")) {
                saveLists(result);
                List<RecommandJsonBean.SelectedcontentsEntity> list_new = bean.getSelectedcontents();
                list_total.clear();
                list_recommand.clear();
                // Sections without stories are skipped; each kept marker records the list size
                // before its stories are appended. For example, sections with 3, 0 and 2 stories
                // give markers at 0 and 3 and a flat list of 5.
                for (int i = 0; i < list_new.size(); i++) {
                    //至少有一个
                    if (list_new.get(i).getStorys().size() > 0) {
                        RecommandEntity en = new RecommandEntity();
                        en.setPosition(list_total.size());
                        list_total.addAll(list_new.get(i).getStorys());
                        en.setTitle(list_new.get(i).getSelectedtypetitle());
                        en.setType(list_new.get(i).getSelectedtype());
                        list_recommand.add(en);
                    }
                }
                // Runs after list_total is complete, so it searches every story.
                solveRecommendList();
                adapter.setTypeData(list_recommand);
                adapter.notifyDataSetChanged();
            } else {
                getSavedLists();
            }
            isLoading = false;
        } catch (Exception e) {
            e.printStackTrace();
            isLoading = false;
        }
        // The spinner is stopped on every path, including a parse failure.
        try {
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {

        }
    }
    /**
     * Passes the story id and group id of the first story whose type is "2" to the banner header
     * and stops there; if no story matches, no call is made.
     */
    private void solveRecommendList() {
        for (int i=0;i < list_total.size();i++){
            if (!TextUtils.isEmpty(list_total.get(i).getType())) {
                if (list_total.get(i).getType().equals("2")) {
                    viewpagerHead.setAuthData(list_total.get(i).getStoryid(),list_total.get(i).getStorygroupid());
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right menu gets mMenuListener so ivAdd rotates from 0 to -315 when it shows and
            // back when it is dismissed.
            case R.id.iv_top_pop://右侧:
                ((MainActivity) getActivity()).showRightMenu(v, mMenuListener);
                break;
            case R.id.iv_top_left:
                ((MainActivity) getActivity()).showLeftMenu(v);
                break;
        }

    }

    private MainActivity.createMenuAction mMenuListener = new MainActivity.createMenuAction() {
        @Override
        public void onShow() {
            ivAdd.startAnimation(UgcAnimationUtil.getRotateAnimation(0, -315f, 300));
        }

        @Override
        public void onDissmiss() {
            ivAdd.startAnimation(UgcAnimationUtil.getRotateAnimation(-315f, 0, 300));
        }
    };

    private void saveBanners(String bannerdata) {
        if (aCache == null) {
            aCache = ACache.get(getActivity());
        }
        // No try here: a cache write failure throws into the caller's catch, which treats it like
        // a parse failure and skips the update.
        aCache.put(RecommandBanners, bannerdata);
    }

    private void saveLists(String listdata) {
        if (aCache == null) {
            aCache = ACache.get(getActivity());
        }
        aCache.put(RecommandLists, listdata);
    }

    private void getSavedBanners() {
        if (aCache == null) {
            aCache = ACache.get(getActivity());
        }
        try {
            // Replays a non-empty cached string through the same parser as a live reply; a missing
            // entry is skipped.
            if (!TextUtils.isEmpty(aCache.getAsString(RecommandBanners))) {
                onRecentBannerDataReady(aCache.getAsString(RecommandBanners));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getSavedLists() {
        if (aCache == null) {
            aCache = ACache.get(getActivity());
        }
        try {
            // Replays a non-empty cached list through onReceiveSelectData; a missing entry is
            // skipped and errors are only printed.
            if (!TextUtils.isEmpty(aCache.getAsString(RecommandLists))) {
                onReceiveSelectData(aCache.getAsString(RecommandLists));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Section marker: position is the index in list_total of the section's first story, and the
     * markers reach the adapter through setTypeData.
     */
    public class RecommandEntity {
        private int position;
        private String title;
        private String type;

        public void setPosition(int position) {
            this.position = position;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getPosition() {
            return position;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }

}
