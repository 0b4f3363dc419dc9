/*
 * Shows another user's profile. onCreate reads the peer id, finds the views, and then posts a
 * request with the login uid and that peer id. When the result is 1, the callback fills in
 * nickname, id and liked stories and loads the portrait. Any other result leaves the screen
 * silent, while a transport failure shows a toast. The views must be looked up before the request
 * starts, because the callback writes into them.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.widget.CircularImage;

import org.json.JSONObject;

public class PersonDataActivity extends TTBaseActivity {
    private TextView name,tv_mem_id,tv_mem_like;
    /** 头像视图 */
    private CircularImage friendHeadImg;

    private String friendid;
    private View view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = View.inflate(this,R.layout.activity_friend_data,topContentView);

        // Sent to the server as pid.
        friendid=getIntent().getStringExtra("peerid");

        // Must come before getFriendInfo, since the response callback writes into these views.
        initFindView();
        getFriendInfo();
        setLeftButton(R.drawable.back_default_btn);
    }
    private void initFindView() {
        name=(TextView)view.findViewById(R.id.tv_mem_name);
        tv_mem_id=(TextView)view.findViewById(R.id.tv_mem_id);
        friendHeadImg = (CircularImage) view.findViewById(R.id.friendHeadImg1);
        tv_mem_like =(TextView)view.findViewById(R.id.tv_mem_like);
    }

    private void getFriendInfo() {
        String uid = LoginManager.getInstance().getLoginUid(this);
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid",uid);
        params.addBodyParameter("pid",friendid);
        params.addBodyParameter("token","0");
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetPersonInfo",params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                        try {
                            JSONObject object = new JSONObject(stringResponseInfo.result);
                            // Any result other than 1 leaves the views at their layout defaults
                            // and shows no message.
                            if(object.getString("result").equals("1")){
                                JSONObject ob = object.getJSONObject("personinfo");

                                // A new loader is made for each response; if the portrait fails to
                                // load, the default head image is shown.
                                BitmapUtils bitmapUtils = new BitmapUtils(PersonDataActivity.this);
                                bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head_img);
                                bitmapUtils.display(friendHeadImg,ob.getString("portrait"));

                                name.setText(ob.getString("nickname"));
                                tv_mem_id.setText(ob.getString("id"));
                                tv_mem_like.setText(ob.getString("likeStorys"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(PersonDataActivity.this,s,Toast.LENGTH_LONG).show();
                    }
                });
    }
}
