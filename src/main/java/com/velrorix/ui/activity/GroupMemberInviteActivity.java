/*
 * Shows the signed-in user's friends in a checkable list and sends a request adding the checked
 * ones to the group whose id arrives in the "groupid" intent extra. onCreate binds to the IM
 * service and sets up the title bar. Each onResume reads the group id and fetches the friend list
 * over HTTP, and the response callback builds the adapter. The add button depends on both steps:
 * it needs a loaded adapter with checked ids and the connected service's message manager.
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velrorix.JsonBean.FriendGroups;
import com.velrorix.JsonBean.FriendsJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.adapter.GroupMemberInviteAdapter;
import com.velrorix.ui.base.TTBaseActivity;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.Set;

/**
 * 群成员邀请界面（主动）
 */
public class GroupMemberInviteActivity extends TTBaseActivity {

    private View curView;

    @ViewInject(R.id.memberslist)
    private  ListView lvGroupMemberlist;
    private List<FriendGroups> friendGroups = null;

    private GroupMemberInviteAdapter adapter;
    private IMService imService;
    private String groupid;

    /**
     * The add button's request is sent through the service stored here, so this callback must have
     * run before the user taps add.
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            logger.d("login#onIMServiceConnected");
            imService = imServiceConnector.getIMService();

        }

        @Override
        public void onServiceDisconnected() {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        imServiceConnector.disconnect(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imServiceConnector.connect(this);
        // The layout is inflated into the base class's topContentView, and injection is then
        // scoped to that view. Injection must therefore run after inflation, or the annotated list
        // field stays unset.
        curView = View.inflate(this,R.layout.activity_group_member_invite,topContentView);
        ViewUtils.inject(this,topContentView);

        initRes();
    }

    private void initRes(){

        setTitle("邀请群成员");
        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("添加");

        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null adapter means the friend list has not loaded yet. In that case, as with
                // an empty selection, only a toast is shown and the screen stays open.
                if(adapter == null || adapter.getCheckListSet().size()<=0){
                    showToast("请选择添加成员");
                }else {
                    Set<Integer> checkSet = adapter.getCheckListSet();
                    // The first argument is always 0 here. groupid must be a decimal string
                    // because Integer.valueOf parses it, e.g. "12" becomes 12.
                    imService.getMessageManager().sendMsgGroupAddMemberReq(0,Integer.valueOf(groupid),checkSet);
                    showToast("邀请已经发出,请主人稍等!");
                    finish();
                }
            }

        });




    }

    @Override
    protected void onResume() {
        super.onResume();

        // The id and the friend list are both refreshed on every resume. The new adapter replaces
        // the old one, so checks made before leaving the screen are lost.
        groupid = getIntent().getStringExtra("groupid");
        GetFriendList();
    }

     /*
     * 好友列表
     * */
    private void GetFriendList() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", "" + IMLoginManager.instance().getLoginId());

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/GetFriendList", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The load counts as a success only when the parsed result field equals
                        // "1". Any other value, or a failed request, leaves the current list
                        // untouched.
                        FriendsJsonBean friendsBean =new Gson().fromJson(responseInfo.result,FriendsJsonBean.class);
                        if(friendsBean.getResult().equals("1")){
                            friendGroups = friendsBean.getGroups();
                            adapter = new GroupMemberInviteAdapter(GroupMemberInviteActivity.this,friendGroups);
                            lvGroupMemberlist.setAdapter(adapter);
                        }

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }


}
