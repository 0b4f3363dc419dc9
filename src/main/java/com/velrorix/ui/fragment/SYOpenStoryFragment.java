/*
 * Builds a screen with a looping banner pager above a list of the stories the user is playing,
 * both filled by POST requests sent when the view is created. initDate parses the playing-story
 * JSON into StoryEntity objects appended to openStory, which AllStoryListAdapter shares.
 * getBannersData fills bannersList and one view per banner into views, then creates MyPagerAdapter
 * and the dot indicators, and MyListener recolours the dots as pages change. MyPagerAdapter
 * reports a near-endless page count and maps each position back to a banner with position modulo
 * the banner count. It loads each banner picture through AsyncImageLoader, which keeps downloaded
 * drawables in a soft-reference cache and delivers them back on the calling thread.
 */
package com.velrorix.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.DB.entity.StoryEntity;
import com.velrorix.JsonBean.Bannaers;
import com.velrorix.JsonBean.BannersJsonBean;
import com.velrorix.R;
import com.velrorix.ui.activity.EachPlayActivity;
import com.velrorix.ui.activity.other.WebViewFragmentActivity;
import com.velrorix.ui.adapter.AllStoryListAdapter;
import com.velrorix.ui.widget.MyListView;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class SYOpenStoryFragment extends Fragment {

    /**
     * Story list shown below the pager; onResume makes it non-focusable and non-clickable.
     */
    private MyListView xListView;
    private View view;
    private AllStoryListAdapter openStoryAdapter;
    /**
     * Same list instance the adapter is built with, so entries added in initDate appear after
     * notifyDataSetChanged.
     */
    private ArrayList<StoryEntity> openStory;

    private ViewPager view_pager;
    /**
     * One inflated view per banner; MyPagerAdapter uses only its size, because the pages it shows
     * are inflated anew in instantiateItem.
     */
    private List<View> views;
    /**
     * One dot per banner, built by initIndicator once banners arrive and null until then.
     */
    private ImageView[] indicator_img;//小圆点
    private MyPagerAdapter adapter;
    /**
     * Starts empty, so the pager gets no pages if the banner request fails or returns a result
     * other than "1".
     */
    private List<Bannaers> bannersList = new ArrayList<Bannaers>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pf_fragment_story, null);
        openStory = new ArrayList<StoryEntity>();
        openStoryAdapter = new AllStoryListAdapter(openStory, getActivity());
        xListView = (MyListView) view.findViewById(R.id.xListView);
        xListView.setAdapter(openStoryAdapter);

        // Both requests start here, the story list first and the banners after the pager is found.
        initDate();

        //初始化ViewPager
        view_pager = (ViewPager) view.findViewById(R.id.viewPager);
        views = new ArrayList<View>();
        // The listener reads indicator_img, which is filled only after banners load; with no
        // banners getCount is 0, so no page is selected before that.
        view_pager.setOnPageChangeListener(new MyListener());
        getBannersData();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Applied again on each resume.
        xListView.setFocusable(false);
        xListView.setClickable(false);
        xListView.setHeaderDividersEnabled(false);
    }

    /**
     * 初始化数据
     */

    private void initDate() {
        // Fetches the user's playing stories once per created view and appends them to openStory.
        String uid = LoginManager.getInstance().getLoginUid(getActivity());
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetPlayingStory", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject object = new JSONObject(responseInfo.result);
                            String result = object.getString("result");
                            if (result.equals("1")) {
                                JSONArray array = object.getJSONArray("storys");
                                // Each field is read with get(...).toString(), so a missing key
                                // throws; the catch below only logs it, and the adapter is not
                                // updated for that response.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    StoryEntity allStoryEntity = new StoryEntity();
                                    // The id goes through its string form, so both numeric and
                                    // string JSON values convert.
                                    allStoryEntity.setId(Integer.valueOf(obj.get("id").toString()));
                                    allStoryEntity.setCatetory(obj.get("category").toString());
                                    allStoryEntity.setPortrait(obj.get("portrait").toString());
                                    allStoryEntity.setIntro(obj.get("intro").toString());
                                    allStoryEntity.setApplynums(obj.get("applynums").toString());
                                    allStoryEntity.setPraisenum(obj.get("praisenum").toString());
                                    allStoryEntity.setTitle(obj.get("title").toString());
                                    allStoryEntity.setCreatorid(obj.get("creatorid").toString());
                                    allStoryEntity.setCreatorname(obj.get("creatorname").toString());
                                    allStoryEntity.setRelation(obj.get("relation").toString());
                                    allStoryEntity.setIspraisedByUser(obj.get("ispraisedbyuser").toString());
                                    openStory.add(allStoryEntity);
                                }
                            }
                            // Hands the adapter the same list it already holds, then redraws it.
                            openStoryAdapter.setAllStorys(openStory);
                            openStoryAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    //初始化指示器
    private void initIndicator() {
        // Sized to the number of banner views, so it is called only after views is filled.
        indicator_img = new ImageView[views.size()];
        View v = this.view.findViewById(R.id.indicator);
        for (int i = 0; i < views.size(); i++) {
            ImageView imgView = new ImageView(this.getActivity());
            // Each dot is 10 by 10 with side margins of 7 and top and bottom margins of 10, all in
            // raw pixels.
            LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(10, 10);
            params_linear.setMargins(7, 10, 7, 10);
            imgView.setLayoutParams(params_linear);
            indicator_img[i] = imgView;
            if (i == 0) {
                //默认选中第一个圆点
                indicator_img[i].setBackgroundResource(R.drawable.dot_blue);
            } else {
                indicator_img[i].setBackgroundResource(R.drawable.dot_white);
            }
            ((ViewGroup) v).addView(indicator_img[i]);
        }
    }

    private void getBannersData() {
        String uid = LoginManager.getInstance().getLoginUid(getActivity());
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetBanners", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Stops if the fragment is no longer attached to an activity, since
                        // inflating below needs one.
                        if (getActivity() == null) {
                            return;
                        }
                        //返回的数据
                        BannersJsonBean banners = new Gson().fromJson(responseInfo.result, BannersJsonBean.class);
                        // On any other result bannersList keeps its earlier value, which is empty
                        // on the first load.
                        if (banners.getResult().equals("1")) {
                            bannersList = banners.getBannaers();
                        }

                        for (int i = 0; i < bannersList.size(); i++) {
                            View item = LayoutInflater.from(getActivity()).inflate(R.layout.pf_fragment_story_viewpager_item, null);
                            TextView tv_type = (TextView) item.findViewById(R.id.tv_type);
                            TextView tv_banner_title = (TextView) item.findViewById(R.id.tv_banner_title);
                            String type = bannersList.get(i).getType();
                            tv_type.setText(type);
                            tv_banner_title.setText(bannersList.get(i).getBanner_title());

                            views.add(item);
                        }
                        // The adapter is built only after views is filled, because getCount
                        // returns 0 while the list is empty.
                        adapter = new MyPagerAdapter(views);
                        view_pager.setAdapter(adapter);
                        // Dots are created to match the number of banner views just added.
                        initIndicator();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
    }

    //根据所有子项的高度重新设置listview的高度
    public void setListViewHeightBasedOnChildren(View listView) {
        // Sums the measured height of every row plus the dividers between them and sets that as
        // the list height, with 10-pixel margins on each side. Example: three rows of 100 px and a
        // 2 px divider give 300 + 2 * 2 = 304. measure(0, 0) measures each row with no size limit.
        if (openStoryAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = openStoryAdapter.getCount(); i < len; i++) {
            View listItem = openStoryAdapter.getView(i, null, xListView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = xListView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one.
        params.height = totalHeight
                + (xListView.getDividerHeight() * (openStoryAdapter.getCount() - 1));
        // params.height最后得到整个ListView完整显示需要的高度
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        xListView.setLayoutParams(params);
    }

    /**
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class MyListener implements ViewPager.OnPageChangeListener {

        // This method will be invoked when a new page becomes selected.
        @Override
        public void onPageSelected(int position) {
            // Whitens every dot, then highlights the one for the page; position % views.size()
            // maps the large looping position back, so position 7 with 3 banners highlights dot 1.
            for (int i = 0; i < indicator_img.length; i++) {
                indicator_img[i].setBackgroundResource(R.drawable.dot_white);
            }
            indicator_img[position % views.size()].setBackgroundResource(R.drawable.dot_blue);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    /**
     * ViewPager适配器
     */
    private class MyPagerAdapter extends PagerAdapter {

        /**
         * The same list object as views; only its size is read.
         */
        private List<View> mList;
        /**
         * One loader per adapter, so its image cache lives as long as the adapter.
         */
        private AsyncImageLoader asyncImageLoader;

        public MyPagerAdapter(List<View> list) {
            mList = list;
            asyncImageLoader = new AsyncImageLoader();
        }

        @Override
        public int getCount() {
            //没有banner时不显示页面
            if (mList.isEmpty()) {
                return 0;
            }
            // A near-endless count lets the pager keep scrolling forward while position modulo the
            // banner count cycles through the banners.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is its own view, as instantiateItem returns item.
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // Each page inflates a fresh item instead of reusing views, so pages far apart can
            // show the same banner at once.
            final View item = LayoutInflater.from(container.getContext()).inflate(R.layout.pf_fragment_story_viewpager_item, container, false);
            ((TextView) item.findViewById(R.id.tv_type)).setText(bannersList.get(position % mList.size()).getType());
            ((TextView) item.findViewById(R.id.tv_banner_title)).setText(bannersList.get(position % mList.size()).getBanner_title());
            final ImageView iv_image = (ImageView) item.findViewById(R.id.iv_image);
            iv_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // An isurl of "1" opens the banner url in WebViewFragmentActivity; any other
                    // value opens EachPlayActivity with the banner's story id and relation.
                    if(bannersList.get(position % mList.size()).getIsurl().equals("1")){
                        intent = new Intent(getActivity(), WebViewFragmentActivity.class);
                        intent.putExtra("WEBVIEW_URL",bannersList.get(position % mList.size()).getUrl());
                    }else{
                        intent = new Intent(getActivity(), EachPlayActivity.class);
                        intent.putExtra("STORY_ID", bannersList.get(position % mList.size()).getStoryid());
                        intent.putExtra("relation",bannersList.get(position % mList.size()).getRelation());
                    }
                    startActivity(intent);
                }
            });
            // Returns a cached drawable at once, after also running the callback synchronously, or
            // returns null while a background download runs and the callback fires later.
            Drawable cachedImage = asyncImageLoader.loadDrawable(bannersList.get(position % mList.size()).getBanner_portrait(),
                    new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            // A failed download delivers null, which falls back to the default
                            // background.
                            if (imageDrawable != null) {
                                iv_image.setImageDrawable(imageDrawable);
                            } else {
                                iv_image.setImageDrawable(getResources().getDrawable(R.drawable.play_default_background));
                            }
                            // Re-adds the page only if it is still attached to this container,
                            // since destroyItem may have removed it while the image loaded.
                            if (item.getParent() == container) {
                                container.removeView(item);
                                container.addView(item);
                            }
                        }
                    });

            // On a cache hit the callback has already set this drawable; on a miss the default
            // image stays until the download finishes.
            if (cachedImage != null) {
                iv_image.setImageDrawable(cachedImage);
            } else {
                iv_image.setImageDrawable(getResources().getDrawable(R.drawable.play_default_background));
            }

            container.removeView(item);
            container.addView(item);
            // The returned view is the key that isViewFromObject compares and destroyItem removes.
            return item;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the page view itself, so removing it detaches the page.
            container.removeView((View) object);
        }
    }

    static class AsyncImageLoader {

        /**
         * Keyed by image url; the garbage collector may clear a soft reference under memory
         * pressure, after which the entry stays but yields null and the image is downloaded again.
         */
        private HashMap<String, SoftReference<Drawable>> imageCache;

        public AsyncImageLoader() {
            imageCache = new HashMap<String, SoftReference<Drawable>>();
        }

        /**
         * Checks the cache first and falls through to a download when the url is absent or its
         * drawable has been reclaimed.
         */
        public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
            if (imageCache.containsKey(imageUrl)) {
                SoftReference<Drawable> softReference = imageCache.get(imageUrl);
                Drawable drawable = softReference.get();
                if (drawable != null) {
                    imageCallback.imageLoaded(drawable, imageUrl);
                    return drawable;
                }
            }

            // Created on the calling thread, so handleMessage and the callback run on that
            // thread's looper; here that is the UI thread calling instantiateItem.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
                }
            };

            // Starts a new thread for each request, so two requests for the same url made before
            // either finishes both download it.
            new Thread() {
                @Override
                public void run() {
                    Drawable drawable = loadImageFromUrl(imageUrl);
                    // A null result is cached too; the next call finds a reference yielding null
                    // and downloads again.
                    imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));

                    Message message = handler.obtainMessage(0, drawable);
                    handler.sendMessage(message);
                }
            }.start();

            return null;
        }

        public Drawable loadImageFromUrl(String imageUrl) {
            Drawable drawable = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                // Connection timeout of 15000 ms; no read timeout is set here.
                httpClient.getParams().setParameter("http.connection.timeout", 15000);
                HttpGet httpGet = new HttpGet(imageUrl);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                // Any status other than 200 leaves the drawable null.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    // "src" is the source name passed to createFromStream.
                    drawable = Drawable.createFromStream(
                            httpEntity.getContent(), "src");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return drawable;
        }

        /**
         * Receives the drawable, possibly null, together with the url it was requested for.
         */
        public interface ImageCallback {
            public void imageLoaded(Drawable imageDrawable, String imageUrl);
        }

        /**
         * 清除缓存
         */
        public void clearCache() {
            // Drops every cached entry, whether or not its drawable is still held.
            if (imageCache.size() > 0) {
                imageCache.clear();
            }
        }
    }
}
