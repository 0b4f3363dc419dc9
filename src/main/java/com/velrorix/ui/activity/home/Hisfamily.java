/*
 * Shows the logged-in user's family list in a ListView. onCreate inflates the layout into the base
 * activity's content area and binds an adapter to the shared familylist. It then POSTs the uid to
 * the server. The success callback parses the JSON reply with Gson, refills that same list and
 * refreshes the adapter, or reveals the empty-state text. A network failure only shows a toast.
 */
package com.velrorix.ui.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.DB.entity.FamilyInfoEntity;
import com.velrorix.JsonBean.ResponseFamily;
import com.velrorix.R;
import com.velrorix.ui.adapter.HisfamilyAdapter;
import com.velrorix.ui.activity.base.TTBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class Hisfamily extends TTBaseActivity {

    private ListView hisFamilyView;
    private HisfamilyAdapter adapter;
    private String uid;
    private TextView noFamilyTxt;
    private View curView;
    /**
     * The adapter holds this exact list instance, so the response handler clears and refills it in
     * place instead of replacing it.
     */
    private List<FamilyInfoEntity> familylist=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity reports that a restart is needed, setup stops here, before any
        // layout or request.
        if (isNeedRestart()) {
            return;
        }

        curView = View.inflate(this, R.layout.tt_activity_hisfamily,
                topContentView);

        // The uid is turned into a string because it travels as a form body parameter.
        uid=LoginManager.getInstance().getLoginUid(this)+"";
        hisFamilyView = (ListView) curView.findViewById(R.id.hisFamilyView);
        noFamilyTxt = (TextView) curView.findViewById(R.id.no_family);

        initRes();
        adapter=new HisfamilyAdapter(this,familylist);
        hisFamilyView.setAdapter(adapter);
        // Sent last, because the response handler needs the adapter already bound.
        ReqFamilyList();
    }

    private void initRes() {
        // 设置标题
        setLeftButton(R.drawable.back_default_btn);
        setTitle("家族");
    }

    private void ReqFamilyList() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/GetMyFamilyList", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        onReceiveMyFamilyResponse(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(Hisfamily.this, R.string.network_err, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void onReceiveMyFamilyResponse(String result) {
        // The loading indicator is hidden only on a successful response; on failure it stays
        // visible.
        curView.findViewById(R.id.pb_default_loading).setVisibility(View.GONE);
        familylist.clear();
        Gson gson = new Gson();
        ResponseFamily response=gson.fromJson(result,ResponseFamily.class);
        // Only a result of "1" fills the list; any other value leaves it empty with the no-family
        // text still hidden.
        if (response.getResult().equals("1")) {
            familylist.addAll(response.getFamilylist());
            // An empty server list shows the no-family text instead of refreshing rows.
            if(familylist!=null&&familylist.size()>0){
                adapter.notifyDataSetChanged();
            }else{
                noFamilyTxt.setVisibility(View.VISIBLE);
            }
        }
    }

}
