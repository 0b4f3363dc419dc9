/*
 * Lists drama groups fetched from a server: either the user's own groups (type 1) or a paged
 * discovery list (type 2), chosen by an int intent extra. Requests go out as POSTs through xUtils
 * HttpUtils. Replies are parsed with Gson and handed to MyHandler as messages, and only the
 * handler changes the list, the adapter and the empty view. The index field tells the handler
 * whether a reply replaces the list (0) or is appended to it. Pull-to-refresh and the retry text
 * restart from index 0, while load-more continues from the current list size.
 */
package com.velrorix.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.velrorix.DB.entity.FamilyInfoEntity;
import com.velrorix.JsonBean.ResponseFamily;
import com.velrorix.R;
import com.velrorix.config.IntentConstant;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.adapter.BaseRecyclerViewAdapter;
import com.velrorix.ui.adapter.FBOAdapter;
import com.velrorix.ui.customview.MyRecyclerView;
import com.velrorix.ui.customview.ProgressView;
import com.velrorix.ui.widget.xlistview.RefreshLayout;
import com.velrorix.utils.IMUIHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FBOtherActivity extends AppCompatActivity implements View.OnClickListener,BaseRecyclerViewAdapter.OnItemClickListener {

    @InjectView(R.id.ultimate_recycler_view)
    MyRecyclerView ultimateRecyclerView;
    @InjectView(R.id.left_btn)
    ImageView leftBtn;

    public static final String PARAM_TYPE = "type";  // 1 --我加入的 2 -- 发现
    /**
     * These two values serve both as the type extra and as the what code of the messages sent to
     * MyHandler.
     */
    public static final int TYPE_MSG_MY=1;
    public static final int TYPE_MSG_ALL=2;
    private int mType;
    private RefreshLayout swipeRefreshLayout;
    FBOAdapter adapter;
    /**
     * This list object is shared with FBOAdapter, so it is cleared and filled in place rather than
     * replaced.
     */
    private List<FamilyInfoEntity> list =new ArrayList<>();
    private ProgressView emptyView;

    private DbUtils db;
    private IMService imService;
    private String loginId;

    /**
     * MyHandler is created together with this activity on the main thread and holds the activity
     * only weakly.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Registers this activity with EventBus as a sticky subscriber once the IM service is
     * connected and non-null. It unregisters the activity again when the service disconnects.
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onServiceDisconnected() {
            if (EventBus.getDefault().isRegistered(FBOtherActivity.this)) {
                EventBus.getDefault().unregister(FBOtherActivity.this);
            }
        }

        @Override
        public void onIMServiceConnected() {
            logger.d("FBOtherFragment#recent#onIMServiceConnected");
            imService = imServiceConnector.getIMService();
            if (imService != null) {
                EventBus.getDefault().registerSticky(FBOtherActivity.this);
            }
        }
    };

    // 获取数据的位置，
    private int index=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fbother);
        ButterKnife.inject(this);

        // The login id is turned into a string once here and sent as uid with every request.
        loginId = ""+ IMLoginManager.instance().getLoginId();

        Intent intent = getIntent();
        // Without the extra, mType is -1. getData then starts no request, while refreshData and
        // loadData treat -1 like the discovery type.
        mType = intent.getIntExtra(PARAM_TYPE, -1);

        //------------------------下拉列数据-----------------------------
        ultimateRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ultimateRecyclerView.setHasFixedSize(true);
        // The progress layout is shown as the empty view until data arrives, and it is cast to
        // ProgressView below, so that layout's root must be a ProgressView.
        ultimateRecyclerView.setEmptyView(R.layout.progress_layout);
        ultimateRecyclerView.showEmptyView();

        emptyView = (ProgressView) ultimateRecyclerView.getEmptyView();
        emptyView.setTextOnClickListener(new ProgressView.TextOnClickListener() {
            @Override
            public void textOnClick() {
                refreshData();
            }
        });

        ultimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        ultimateRecyclerView.enableLoadmore();
        ultimateRecyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                loadData();
            }
        });
        leftBtn.setOnClickListener(this);
        adapter=new FBOAdapter(list,this);
        ultimateRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // The first load starts on a new thread, but every result still reaches the views through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }).start();
    }

    /*从服务器获取剧团列表数据（我已加入/发现）*/
    private void getData(){
        // Type 1 fetches the user's groups directly, while index is still 0. Type 2 goes through
        // refreshData so that index is reset to 0. Any other type starts nothing.
        switch (mType){
            case TYPE_MSG_MY:
                getMyFamily();
                break;
            case TYPE_MSG_ALL:
                refreshData();
                break;
        }
    }

    private void getMyFamily() {

        RequestParams params = new RequestParams();

        params.addBodyParameter("uid", loginId);

        HttpUtils http = new HttpUtils();
        // The whole list of the user's groups comes back in one request with only the uid sent, so
        // this type has no paging.
        http.send(HttpRequest.HttpMethod.POST,"http://203.0.113.1:10001/GetMyFamilyList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                onReceiveMyFamilyResponse(responseInfo.result);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                showLoadFailure();
            }
        });

    }

    private void refreshData(){
        index=0;
        // Setting index to 0 makes the handler replace the list instead of appending to it.
        if(mType==TYPE_MSG_MY){
            getMyFamily();
        }else{
            getAllFamily();
        }
    }

    private void loadData(){
        // The user's own list has no paging, so load-more does nothing for type 1.
        if(mType==TYPE_MSG_MY){
            return;
        }
        // The next page starts after the items already held. For example, with 50 items shown, the
        // request asks for index 50 with count 50.
        index=list.size();
        getAllFamily();
    }

    private void showLoadFailure(){
        // The UI work is posted to mHandler, so the views are touched on the main thread where the
        // handler was created.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ultimateRecyclerView.setRefreshing(false);
                // A failure on the first page shows the retry text over an empty list. A failed
                // load-more only stops the spinner and keeps the items already shown.
                if(index==0){
                    emptyView.showFailureText("未得到数据，请点击重试",true);
                    ultimateRecyclerView.showEmptyView();
                }
            }
        });
    }

    private void getAllFamily() {

        RequestParams params = new RequestParams();

        params.addBodyParameter("uid", loginId);
        params.addBodyParameter("index", ""+index);
        // Each discovery request asks for at most 50 groups, starting at index.
        params.addBodyParameter("count", "50");


        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetFamilyList", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                onReceiveInfoResponse(responseInfo.result);


            }

            @Override
            public void onFailure(HttpException e, String s) {
                showLoadFailure();
            }
        });

    }

    /*handler服务*/
    static class MyHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are still queued. Once
         * it is gone, incoming messages are ignored.
         */
        WeakReference<FBOtherActivity> fboOhter;
        MyHandler(FBOtherActivity activity) {
            fboOhter=new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            FBOtherActivity fa=fboOhter.get();
            if(fa!=null)
            switch (msg.what){
                // Both types share one path, and they differ only in index, which is 0 for every
                // type-1 load.
                case TYPE_MSG_MY://我加入的
                case TYPE_MSG_ALL:
                    List<FamilyInfoEntity> familys=(List<FamilyInfoEntity>)msg.obj;
                    // A null or empty page at index 0 shows the retry text. At a later index the
                    // handler returns without touching the list, so the items already shown stay.
                    if(familys==null||familys.isEmpty()){
                        if(fa.index==0){
                            fa.emptyView.showFailureText("未得到数据，请点击重试",true);
                            fa.ultimateRecyclerView.showEmptyView();
                        }
                        return;
                    }
                    // index 0 means a refresh, so old items are removed before the new page is
                    // added. For example, a load-more at index 50 keeps the first 50 items and
                    // appends the next ones after them.
                    if(fa.index==0){
                        fa.list.clear();
                    }
                    fa.list.addAll(familys);
                    fa.adapter.notifyDataSetChanged();
                    fa.ultimateRecyclerView.hideEmptyView();
                    fa.ultimateRecyclerView.setRefreshing(false);
                    break;
            }
        }
    }

    private  void onReceiveInfoResponse(String ebVeginfoJSON) {
        ResponseFamily myinfoResponse = new Gson().fromJson(ebVeginfoJSON, ResponseFamily.class);

        // Only result "1" sends a message to the handler. Any other result sends none, so the list
        // stays as it was.
        if (myinfoResponse.getResult().equals("1")) {
            List<FamilyInfoEntity> familys=myinfoResponse.getFamilylist();
            Message msg = mHandler.obtainMessage(TYPE_MSG_ALL, familys);
            mHandler.sendMessage(msg);
        }

    }

    private  void onReceiveMyFamilyResponse(String ebVeginfoJSON) {
        // The shared list is emptied here, and the handler then refills it from the message.
        list.clear();
        ResponseFamily myinfoResponse = new Gson().fromJson(ebVeginfoJSON, ResponseFamily.class);

        if (myinfoResponse.getResult().equals("1")) {
            // 列表交给handler填充，保持适配器持有的同一个list
            Message msg = mHandler.obtainMessage(TYPE_MSG_MY, myinfoResponse.getFamilylist());
            mHandler.sendMessage(msg);

        }

    }


    @Override
    public void onClick(View view) {
        if(view==leftBtn){
            finish();
        }
    }

    /*item点击事件*/
    @Override
    public void onItemClick(int postion, RecyclerView.ViewHolder holder) {
        FamilyInfoEntity entity=list.get(postion);
        // Entries in the user's own list are always treated as membership 1. In the discovery
        // list, the entity's ismember string is parsed instead, and a non-numeric value throws
        // NumberFormatException.
        MEMBER_TYPE = mType==TYPE_MSG_MY ? 1 : Integer.valueOf(entity.getIsmember());
        switch (mType) {
            case TYPE_MSG_MY:
            case TYPE_MSG_ALL:
                // A value of 0 opens the non-member page. A value of 1 opens the admin page when
                // the login id as a string equals the creator id, and the member page otherwise.
                // Any other value opens nothing.
                switch (MEMBER_TYPE) {
                    case 0://不是成员
                        IMUIHelper.openFamilyDataActivity(FBOtherActivity.this, IntentConstant.FamilyDataActivityType.TYPE_NOT_MEMBER, entity.getId());
                        break;
                    case 1://是成员
                        if ((""+IMLoginManager.instance().getLoginId()).equals(entity.getCreatorid())) {//是管理员
                            IMUIHelper.openFamilyDataActivity(FBOtherActivity.this, IntentConstant.FamilyDataActivityType.TYPE_ADMIN, entity.getId());
                        } else {//只是成员
                            IMUIHelper.openFamilyDataActivity(FBOtherActivity.this, IntentConstant.FamilyDataActivityType.TYPE_MEMBER, entity.getId());
                        }
                        break;
                }
                break;
        }
    }
    //IsMember
    //type 0：不是成员 1：是成员
    private int MEMBER_TYPE = 0;


}
