/*
 * Lists the stories the current user has liked. Each onResume posts the uid to the favourites
 * endpoint, and a successful reply replaces the list and its adapter. Pull-to-refresh waits three
 * seconds, hides its spinner and then fetches again.
 */
package com.velrorix.ui.activity.story;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velrorix.JsonBean.LikeStoryBean;
import com.velrorix.JsonBean.StoryJsonBean;
import com.velrorix.R;
import com.velrorix.ui.adapter.LikeStoryAdapter;
import com.velrorix.ui.activity.base.TTBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 喜欢的剧
 */
public class LikeStroyActivity extends TTBaseActivity{

    /**
     * Filled by ViewUtils.inject in onCreate, and null before that.
     */
    @ViewInject(R.id.list_like_story)
    private ListView likeList;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Replaced as a whole by each successful reply rather than appended to.
     */
    private List<StoryJsonBean> likes=new ArrayList<>();

    private LikeStoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater=LayoutInflater.from(this);
        inflater.inflate(R.layout.activity_like_story,topContentView);
        // Injection has to follow the inflate so the list is found inside topContentView.
        ViewUtils.inject(this,topContentView);
        initRes();
    }

    private void initRes(){

        setLeftButton(R.drawable.back_default_btn);
        setTitle("喜欢的剧");
        swipeRefreshLayout= (SwipeRefreshLayout)this.findViewById(R.id.swip);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The spinner stops before the fetch begins, so it does not track the request
                // itself.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        swipeRefreshLayout.setRefreshing(false);
                        GetMyFavoriteStorys();
                    }
                }, 3000);
            }
        });
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list every time the screen comes back
        // to the front.
        GetMyFavoriteStorys();

    }

    private void GetMyFavoriteStorys() {
        final String uid = LoginManager.getInstance().getLoginUid(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetMyFavoriteStorys", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LikeStoryBean bean = new Gson().fromJson(responseInfo.result,LikeStoryBean.class);
                // Only a result of "1" updates the view; any other result or a network failure
                // leaves the current list showing.
                if (bean.getResult().equals("1"))
                {
                    likes=bean.getStorys();
                    // A new adapter is built for every reply, and setAdapter alone already shows
                    // the new data.
                    adapter=new LikeStoryAdapter(likes,LikeStroyActivity.this);
                    likeList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
}
