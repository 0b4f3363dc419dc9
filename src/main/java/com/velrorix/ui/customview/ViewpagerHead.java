/*
 * A banner header that inflates a layout holding a JazzyViewPager, a row of indicator dots and a
 * message line, then shows a list of Bannaers as pages that wrap around endlessly. setData builds
 * one dot per banner and an adapter that reports a huge page count, so every position is mapped
 * back onto the list by modulo. A Handler moves the pager forward on a timer; startBannerRoll and
 * stopBannerRoll control it. While the pager is touched, the attached SwipeRefreshLayout is
 * disabled. Tapping a page opens a web page, an official story or a story detail screen; a
 * two-step server chain (valid group, then entry permission) leads to the chat screen and reads
 * authStoryId, so setAuthData must come first.
 */
package com.velrorix.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.velrorix.JsonBean.Bannaers;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.newdevelop.JsonBean.EnterOfficialPermissionJsonBean;
import com.velrorix.newdevelop.JsonBean.OfficalVlidGroupJsonBean;
import com.velrorix.newdevelop.activity.AuthPlayChatActivity;
import com.velrorix.newdevelop.activity.SceneSelectRoleActivity;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.qr.utils.TextUtil;
import com.velrorix.ui.activity.other.WebViewFragmentActivity;
import com.velrorix.ui.activity.story.ZiXiDetailsActivity;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.ui.widget.JazzyViewPager.JazzyViewPager;
import com.velrorix.ui.widget.JazzyViewPager.OutlineContainer;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.ViewPagerScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class ViewpagerHead extends RelativeLayout {

    private JazzyViewPager viewPager;
    private LinearLayout indicator;

    private List<ImageView> list_dots = new ArrayList<ImageView>();
    private List<Bannaers> list = new ArrayList<Bannaers>();
    private MyAdapter adapter;
    private List<View> list_view = new ArrayList<View>();
    private ImageLoader imageLoader;
    private DisplayImageOptions loaderOptions;

    private Context mcontext;
    private ScheduledFuture<?> future;
    /**
     * Self-re-posting loop on the thread that built the view: each message advances one page and
     * schedules the next 5000 ms later. The first move therefore comes 3000 ms after
     * startBannerRoll, and later ones every 5000 ms.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getCount is Integer.MAX_VALUE for any non-empty list, so even a single banner keeps
            // rolling. Only an empty or null list (count 0) ends the loop without re-posting.
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount());
                sendEmptyMessageDelayed(0, 5000);
            }
        }
    };

    private String authStoryId;
    private String authGroupId;
    private TextView mMessage;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Prefix that marks a banner URL as an in-app official-story link rather than a web page; the
     * click handler checks it.
     */
    private String urlStarts = "yuxi://officialStory/";
    private ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);

    /**
     * Constructor for code-built instances that also takes the refresh layout whose gestures are
     * suspended while the pager is touched. The XML constructors leave it null until
     * setSwipeRefreshLayout is called.
     */
    public ViewpagerHead(Context context, SwipeRefreshLayout swipeRefreshLayout) {
        super(context);
        this.mcontext = context;
        this.swipeRefreshLayout = swipeRefreshLayout;
        initView();
        initImageLoader();
    }

    public ViewpagerHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mcontext = context;
        initView();
        initImageLoader();
    }

    public ViewpagerHead(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mcontext = context;
        initView();
        initImageLoader();
    }

    private void initImageLoader() {
        imageLoader = ImageLoaderUtil.getImageLoaderInstance();
        loaderOptions = ImageLoaderUtil.getOptions(DrawableCache.getInstance(mcontext.getApplicationContext()).getDrawable(3));
    }

    private void initView() {
        LayoutInflater.from(mcontext).inflate(R.layout.head_viewpager_recommand, this, true);
        viewPager = (JazzyViewPager) findViewById(R.id.jazzy_pager_head_recommand);
        indicator = (LinearLayout) findViewById(R.id.indicator_head_recommand);
        mMessage = (TextView) findViewById(R.id.tv_main_message);
    }

    /**
     * Sets the pager height in pixels. It relies on the pager already existing, which every
     * constructor ensures through initView.
     */
    public void setPagerHeight(int h) {
        RelativeLayout.LayoutParams lp = (LayoutParams) viewPager.getLayoutParams();
        lp.height = h;
        viewPager.setLayoutParams(lp);
    }


    /**
     * Replaces the banner list and rebuilds everything from it. Dots are built before the adapter
     * because onPageSelected indexes list_dots. A null list fails at list.size() in initDots.
     */
    public void setData(List<Bannaers> list) {
        this.list = list;
        initDots();
        initViewpager();
        setViewPagerScrollSpeed();
        startBannerRoll();
    }

    public void startBannerRoll() {
        // Clearing pending messages first stops repeated calls from stacking two loops that would
        // each advance the page.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    public void stopBannerRoll() {
        mHandler.removeMessages(0);
    }

    /**
     * onReceiveValidGroupData takes its story id from authStoryId rather than from the id passed
     * to RequestValidGroup.
     */
    public void setAuthData(String authStoryId, String authGroupId) {
        this.authStoryId = authStoryId;
        this.authGroupId = authGroupId;
    }

    /**
     * A null argument is ignored, so an existing refresh layout is never cleared through this
     * method.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            this.swipeRefreshLayout = swipeRefreshLayout;
        }
    }

    /**
     * One dot per banner, separated by 8 px margins on each side. Only the first dot starts
     * selected, matching page 0.
     */
    private void initDots() {
        indicator.removeAllViews();
        list_dots.clear();
        for (int i = 0; i < list.size(); i++) {
            ImageView imgView = new ImageView(mcontext);
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params_linear.setMargins(8, 0, 8, 0);
            imgView.setLayoutParams(params_linear);
            imgView.setBackgroundResource(R.drawable.selector_face_dots);
            list_dots.add(imgView);
            if (i == 0) {
                imgView.setSelected(true);
            } else {
                imgView.setSelected(false);
            }
            indicator.addView(list_dots.get(i));
        }
    }


    /**
     * Every call installs a fresh adapter. Page selection drives the dots, and touch handling
     * coordinates with the refresh layout.
     */
    private void initViewpager() {
        adapter = new MyAdapter(list);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setDotsState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the pager. Only ACTION_UP re-enables
                // refresh; DOWN, MOVE, CANCEL and every other action disable it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(false);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(true);
                        }
                        break;
                    default:
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setEnabled(false);
                        }
                }
                return false;
            }
        });
        setViewPagerScrollSpeed();
    }

    private void setDotsState(int position) {
        for (int i = 0; i < list_dots.size(); i++) {
            list_dots.get(i).setSelected(false);
        }
        // Maps the virtual page onto a dot. With 3 banners, page 7 lights dot 7 % 3 = 1.
        list_dots.get(position % list_dots.size()).setSelected(true);
    }

    private class MyAdapter extends PagerAdapter {
        List<Bannaers> banners;

        public MyAdapter(List<Bannaers> banners) {
            this.banners = banners;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE makes the pager look endless, which is why every lookup below uses
            // position % banners.size(). A null or empty list gives zero pages.
            return banners == null || banners.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // JazzyViewPager may wrap a page in an OutlineContainer, so the stored page is
            // compared with that container's first child.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == object;
            } else {
                return view == object;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = View.inflate(mcontext, R.layout.page, null);
            ImageView imageView = (ImageView) v.findViewById(R.id.figure_img_bg);
            TextView banner_title = (TextView) v.findViewById(R.id.banner_title);
            // With 4 banners, virtual position 10 shows banner 10 % 4 = 2.
            banner_title.setText(banners.get(position % banners.size()).getBanner_title());
            imageView.setAdjustViewBounds(true);
            // A fixed size suffix is appended to the portrait URL before loading, using the shared
            // options and placeholder.
            imageLoader.displayImage(banners.get(position % banners.size()).getBanner_portrait() + "!/both/700x420", imageView, loaderOptions);
            // The two -1 values are MATCH_PARENT for width and height.
            container.addView(v, -1, -1);

            if (!v.hasOnClickListeners()) {
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Routing: when isurl is "1" and the url is non-empty, a url without the
                        // urlStarts prefix opens the web view and a url with it enters the
                        // official story. When isurl is not "1", isselfstory "0" opens the story
                        // detail page through IMUIHelper, and any other value opens
                        // ZiXiDetailsActivity.
                        final Bannaers banner = banners.get(position % banners.size());
                        MobclickAgent.onEvent(mcontext, "3_Banner", banner.id);
                        Log.d("======dianji", "onClick: "+banner.getIsselfstory()+","+banner.getUrl());
                        if (banner.getIsurl().equals("1")) {
                            String url = banner.getUrl();
                            if (!TextUtil.isEmpty(url)) {
                                MobclickAgent.onEvent(mcontext, "main_banner_click", url);
                                if (!url.startsWith(urlStarts)) {
                                    // When resolveUrlStatus gives a non-empty result, the url
                                    // rewritten with the login uid replaces the original before
                                    // the web view opens.
                                    if (!TextUtil.isEmpty(resolveUrlStatus(url))) {
                                        url = resolveUrlStatus(url);
                                    }
                                    Intent intent = new Intent(mcontext, WebViewFragmentActivity.class);
                                    intent.putExtra("WEBVIEW_URL", url);
                                    intent.putExtra("storyid", banner.getStoryid());
                                    intent.putExtra("isselfstory", banner.getIsselfstory());
                                    mcontext.startActivity(intent);
                                } else {
                                    try {
                                        String storyId = banners.get(position % banners.size()).getStoryid();
                                        String title = banners.get(position % banners.size()).getBanner_title();
                                        // Entry needs a non-empty story id and title, and a story
                                        // id other than "0". Exceptions are swallowed, so a failed
                                        // entry simply does nothing.
                                        if (!TextUtil.isEmpty(storyId) && !TextUtils.isEmpty(title) && !"0".equals(storyId)) {
                                            YXAuthPlayManager.instance().enterAuthPlay(mcontext, storyId, title);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } else {

                            if (banner.getIsselfstory().equals("0")) {
                                Log.d("======dianji", "11");
                                IMUIHelper.openStoryDetail(mcontext,banner.getStoryid());
                            } else {
                                Log.d("======dianji", "22");
                                ZiXiDetailsActivity.openSelf(mcontext, banner.getStoryid(), "");
                            }
                        }
                    }
                });
            }

            // Registers the page under its position so the pager's transitions and destroyItem can
            // find it again through findViewFromObject.
            viewPager.setObjectForPosition(v, position);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view to remove is looked up from the position registered in instantiateItem, not
            // taken from the object argument.
            container.removeView(viewPager.findViewFromObject(position));
        }
    }

    private void setViewPagerScrollSpeed() {
        // Replaces the pager's scroller with one whose page change lasts 1000 ms, which slows both
        // the auto-roll and swipe settling.
        ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
        scroller.setScrollDuration(1000);
        scroller.initViewPagerScroll(viewPager);
    }

    /**
     * First step of official-story entry: posts uid, token, storyid and isofficial, then hands the
     * response and title to onReceiveValidGroupData. An empty id sends nothing, and request errors
     * are ignored.
     */
    private void RequestValidGroup(String officalStoryId, final String title) {
        if (!TextUtil.isEmpty(officalStoryId)) {
            OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
            params.addParams("uid", LoginManager.getInstance().getLoginUid(getContext()));
            params.addParams("token", "110");
            params.addParams("storyid", officalStoryId);
            params.addParams("isofficial", "1");
            OkHttpClientManager.postAsy("http://api.service.example:10001/ChooseValidGroup", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onResponse(String response) {
                    onReceiveValidGroupData(response, title);
                }

                @Override
                public void onError(Request request, Exception e) {

                }
            });
        }
    }

    private void onReceiveValidGroupData(String jsonData, String title) {
        String storyTitle = title;
        String storyId = authStoryId;
        try {
            OfficalVlidGroupJsonBean officalVlidGroupJsonBean = new Gson().fromJson(jsonData, OfficalVlidGroupJsonBean.class);
            if (officalVlidGroupJsonBean != null) {
                // A result of "100" is treated as success. A member ("1") moves on to the
                // permission check; a non-member with a non-empty group id goes to role selection.
                // The Activity cast needs an Activity context; any exception, including a failed
                // cast or a null field, is swallowed silently.
                if (officalVlidGroupJsonBean.getStatus().getResult().equals("100")) {
                    String groupId = officalVlidGroupJsonBean.getValidgroup().getGroupid();
                    if (officalVlidGroupJsonBean.getValidgroup().getIsmember().equals("1")) {
                         getEnterPermission(storyId, groupId, storyTitle);
                    } else if (!TextUtil.isEmpty(groupId)) {
                        SceneSelectRoleActivity.openSelf((Activity) mcontext, storyId, groupId, storyTitle);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Second step: posts uid, storyid and groupid. The final arguments are carried through the
     * callback so onReceivePermission can open the chat with the same ids.
     */
    private void getEnterPermission(final String storyId, final String groupId, final String storyTitle) {
        if (!TextUtil.isEmpty(storyId)) {
            OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
            params.addParams("uid", LoginManager.getInstance().getLoginUid(getContext()));
            params.addParams("storyid", storyId);
            params.addParams("groupid", groupId);

            OkHttpClientManager.postAsy("http://api.service.example:10001/getEnterOfficialStoryPermission", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onResponse(String response) {
                    onReceivePermission(response, storyId, groupId, storyTitle);
                }

                @Override
                public void onError(Request request, Exception e) {

                }
            });
        }
    }

    private void onReceivePermission(String json, String storyId, String groupId, String storyTitle) {
        try {
            EnterOfficialPermissionJsonBean enterOfficialPermissionJsonBean = new Gson().fromJson(json, EnterOfficialPermissionJsonBean.class);
            if (enterOfficialPermissionJsonBean != null) {
                // Outcomes: a "100" result with iscanenter "1" opens the chat screen; "100" with
                // any other value shows a no-permission toast. Any other result, or a parse
                // exception, shows a request-failed toast. A null bean shows nothing.
                if (enterOfficialPermissionJsonBean.getStatus().getResult().equals("100")) {
                    if (enterOfficialPermissionJsonBean.getIscanenter().equals("1")) {
                        AuthPlayChatActivity.openSelf(mcontext, storyId, groupId, storyTitle);
                    } else {
                        Toast.makeText(mcontext, "您没有权限进入", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mcontext, "请求数据失败", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(mcontext, "请求数据失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理URL：将查询参数替换为当前登录用户的uid
     */
    private String resolveUrlStatus(String url) {
        // Both an empty url and a url lacking either "?" or "uid" return null, and callers keep
        // the original in that case. For example, "a/b?x=1&uid=5" becomes "a/b?uid=" plus the
        // login uid: everything after the last "?" is dropped, including other parameters. The
        // "uid" check matches anywhere in the string, not only in the query.
        if (TextUtil.isEmpty(url)) {
            return null;
        } else {
            if (url.contains("?") && url.contains("uid")) {
                String loginId = LoginManager.getInstance().getLoginUid(getContext());
                String resultTemp = url.substring(0, url.lastIndexOf("?"));
                String result = resultTemp + "?uid=" + loginId;
                return result;
            }
        }
        return null;
    }

    /**
     * The text is always updated, but a listener is added only for urls starting with "http",
     * which also covers https. A listener set by an earlier call stays in place when a later call
     * passes no url.
     */
    public void setMessageShow(String msg, final String url) {
        mMessage.setText(msg);

        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            mMessage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mcontext, WebViewFragmentActivity.class);
                    intent.putExtra("WEBVIEW_URL", url);
                    mcontext.startActivity(intent);
                }
            });
        }
    }
}
