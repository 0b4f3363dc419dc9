/*
 * Lists story categories fetched once from the GetStoryCategory endpoint, with a "选择" title button
 * that moves on to the create-story screen. onCreate inflates the layout into the base class's
 * content area and binds the recycler view through ButterKnife. It then sets the layout manager
 * and starts the request. The callback parses the response with Gson and attaches an adapter built
 * over the category list.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.velrorix.JsonBean.StoryClass;
import com.velrorix.R;
import com.velrorix.ui.adapter.SelectStoryClassRecyclerAdapter;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.LogUtil;

import java.util.List;

public class SelectStoryClassActivity extends TTBaseActivity {

    /**
     * Filled by ButterKnife.inject through the generated injector, which throws if the view is
     * absent.
     */
    @InjectView(R.id.select_recycler_view)
    UltimateRecyclerView selectRecyclerView;

    SelectStoryClassRecyclerAdapter adapter;
    private List<StoryClass.ListEntity> listEntities;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated into topContentView, and the inflated root is the source that
        // ButterKnife searches.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_select_story_class, topContentView);
        ButterKnife.inject(this, view);
        setTitle("类别");
        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("选择");
        setRighTitleTextColor(getResources().getColor(R.color.pink));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        selectRecyclerView.setLayoutManager(layoutManager);
        selectRecyclerView.setHasFixedSize(true);

        // Sent after the layout manager is set, so the adapter attached in the callback has a
        // layout to render into.
        request();

        // This starts the create-story screen without passing any extras.
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IMUIHelper.openCreateStoryActivity_New(SelectStoryClassActivity.this);
                // The same animation is used for the entering and the leaving screen.
                overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_in);
            }
        });
    }

    private void request() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.GET, "http://203.0.113.1:10001/GetStoryCategory",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String content = responseInfo.result;
                        LogUtil.d("htp", "content: " + content);
                        try {
                          Gson gson = new Gson();
                          StoryClass sc = gson.fromJson(content, StoryClass.class);
                          List<StoryClass.ListEntity>list = sc.getList();
                          // Only the first parsed list creates and attaches the adapter; any later
                          // response is parsed but not shown.
                          if (listEntities == null) {
                              listEntities = list;
                              adapter = new SelectStoryClassRecyclerAdapter(listEntities);
                              selectRecyclerView.setAdapter(adapter);
                          }
                        } catch (JsonSyntaxException e) {
                            // On a parse error no adapter is attached, so the list stays empty.
                            e.printStackTrace();
                            LogUtil.d("htp", "content: ");
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }
}
