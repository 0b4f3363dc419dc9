/*
 * Shows a person's liked or collected items. TYPE "0" selects likes and any other value selects
 * collections, and FROMUSER names whose list it is. onCreate binds the views, initRes builds the
 * adapter over the shared mlists and sets the title, and getWebList fetches the matching list.
 * Network callbacks never touch views. They post to mHandler, which either swaps in the new items
 * or shows the empty-state text. Tapping that text fetches again.
 */
package com.velrorix.ui.activity.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.HomeInfo;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.adapter.FavorOrCollectAdapter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavorOrCollectActivity extends TTBaseActivity {

    @InjectView(R.id.listview_favor_collect_activity)
    ListView listView;

    @InjectView(R.id.tv_favor_collect_activity)
    TextView tvInfo;
    private FavorOrCollectAdapter favorOrCollectAdapter;
    /**
     * The adapter is built over this same list instance, so the handler changes its contents in
     * place and never replaces the reference.
     */
    List<HomeInfo.PersoninfoEntity.MyHomeEntity> mlists = new ArrayList<HomeInfo.PersoninfoEntity.MyHomeEntity>();
    private String type;
    private String personid;
    private String uid;

    /**
     * Message 0 carries the fetched list in obj and message 1 signals failure. Created during
     * activity construction, this Handler runs handleMessage on the thread that built the
     * activity, where view updates can be made.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:{
                    // A null obj, for example a reply without the expected array, changes no views
                    // and leaves the loading indicator showing.
                    if (msg.obj != null) {
                        List<HomeInfo.PersoninfoEntity.MyHomeEntity> l = (List<HomeInfo.PersoninfoEntity.MyHomeEntity>) msg.obj;
                        if(l!=null&&l.size()>0){
                            listView.setVisibility(View.VISIBLE);
                            tvInfo.setVisibility(View.GONE);
                            // Clearing before addAll replaces the items instead of adding to them:
                            // a refetch that returns 3 items after 5 leaves 3.
                            mlists.clear();
                            mlists.addAll(l);
                            favorOrCollectAdapter.notifyDataSetChanged();
                        }else{
                            listView.setVisibility(View.GONE);
                            tvInfo.setVisibility(View.VISIBLE);
                            if(type.equals("0")) {
                                tvInfo.setText("暂无喜欢内容");
                            }
                            else{
                                tvInfo.setText("暂无收藏内容");
                            }
                        }
                        // The loading indicator is found by id in the activity's layout and hidden
                        // only on this path.
                        findViewById(R.id.pb_default_loading).setVisibility(View.INVISIBLE);

                    }
                    break;
                }
                case 1:
                    // A failure also shows the tappable empty text, so the user can retry from the
                    // same place.
                    listView.setVisibility(View.GONE);
                    tvInfo.setVisibility(View.VISIBLE);
                    if(type.equals("0")) {
                        tvInfo.setText("暂无喜欢内容");
                    }
                    else{
                        tvInfo.setText("暂无收藏内容");
                    }
                    Toast.makeText(getApplicationContext(),"网络异常，请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // uid must be read before initRes, which compares it with personid.
        uid = LoginManager.getInstance().getLoginUid(this);
        View view = getLayoutInflater().inflate(R.layout.activity_favor_or_collect, topContentView);
        ButterKnife.inject(this,view);
        initRes();
        getWebList();
        tvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWebList();
            }
        });
    }

    private void initRes() {
        type = getIntent().getStringExtra("TYPE");
        personid = getIntent().getStringExtra("FROMUSER");
        // The last argument is true only when the logged-in uid equals FROMUSER, which tells the
        // adapter the list belongs to the viewer.
        favorOrCollectAdapter = new FavorOrCollectAdapter(this,type,mlists,uid.equals(personid));
        listView.setAdapter(favorOrCollectAdapter);
        topLeftBtn.setVisibility(View.VISIBLE);
        if(type.equals("0")) {
            setTitle("喜欢");
        }
        else{
            setTitle("收藏");
        }
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getWebList(){
        // The collect endpoint is the default and is swapped for the favor endpoint when type is
        // "0". personid is appended as the uid query value.
        String url = "http://star.host.example/api/v3/user/collect?uid=";
        if(type.equals("0")) {
            url = "http://star.host.example/api/v3/user/favor?uid=";
        }
        ClientManager.getInstance().get(url+personid, new ClientManager.ClientResponse<ReponseCollect>(){

            @Override
            public Type getType() {
                // ClientManager parses the response body into this type.
                return ReponseCollect.class;
            }

            @Override
            public void onSucess(ReponseCollect result) {
               if(result!=null&&result.isResultOk()) {
                   // Sends whichever array matches type; the other array in the response is
                   // ignored.
                   mHandler.obtainMessage(0,type.equals("0")?result.favors:result.collects).sendToTarget();
               }
                else{
                   // A null or non-ok result is handled the same way as a network error.
                   mHandler.sendEmptyMessage(1);
               }
            }

            @Override
            public void onError(int code, String result) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mHandler.sendEmptyMessage(1);
            }
        });
    }
    /**
     * The response shape adds both arrays to the base result fields, and each request uses only
     * one of them.
     */
    class ReponseCollect extends EnResultBase{
         List<HomeInfo.PersoninfoEntity.MyHomeEntity> collects;
        List<HomeInfo.PersoninfoEntity.MyHomeEntity> favors;
    }
}
