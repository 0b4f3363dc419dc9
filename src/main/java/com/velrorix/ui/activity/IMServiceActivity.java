/*
 * Base activity that turns incoming friend-request traffic from the IM service into UI. Once the
 * service connects, the activity registers with EventBus as a sticky subscriber. An AddFriendEvent
 * records the request on the server as type "1" and asks the user to accept or reject it. An
 * AddFriendConfirmEvent records the answer as type "2" and shows it in a toast. Both paths report
 * through updateServerState, and replies go back through the service's message manager.
 */
package com.velrorix.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.imservice.event.AddFriendConfirmEvent;
import com.velrorix.imservice.event.AddFriendEvent;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.protobuf.IMMessage;

import de.greenrobot.event.EventBus;

public class IMServiceActivity extends Activity {

    public IMService imService;
    /**
     * The connector is public so subclasses can connect and read the service. Registration happens
     * only after a non-null service is obtained, so no events arrive before that point. Because
     * the registration is sticky, the last sticky event of each subscribed type that was posted
     * earlier is also delivered.
     */
    public IMServiceConnector imServiceConnector = new IMServiceConnector(){
        @Override
        public void onIMServiceConnected() {
            imService = imServiceConnector.getIMService();
            if(imService!=null){
                EventBus.getDefault().registerSticky(IMServiceActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected() {
            // The check is needed because registration only took place if a service was obtained.
            if(EventBus.getDefault().isRegistered(IMServiceActivity.this)){
                EventBus.getDefault().unregister(IMServiceActivity.this);
            }
        }
    };

    public void onEventMainThread(AddFriendEvent event){
        IMMessage.IMMsgAddFriendNotify addFriendNotifyInfo=(IMMessage.IMMsgAddFriendNotify)event.object;
        // For a new request the other party is the sender, so fromid is its session id and toid is
        // the signed-in user. The confirm handler below swaps these roles.
        String fromid ="" + addFriendNotifyInfo.getSessionId();
        String toid = "" + IMLoginManager.instance().getLoginId();

        updateServerState(fromid,toid,"1");//1 表示新的好友请求 2表示请求有回应
        dialog(event);
    }

    private void dialog( AddFriendEvent event){

        IMMessage.IMMsgAddFriendNotify addFriendNotifyInfo=(IMMessage.IMMsgAddFriendNotify)event.object;
        final int oid=addFriendNotifyInfo.getSessionId();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("同意"+oid+"的好友请求？");
        builder.setTitle("提示：新的好友请求" );
        builder.setPositiveButton("同意",

                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // The second argument carries the answer: 1 to accept, 0 to reject. Both
                        // buttons capture oid, which is the requester's session id.
                        imService.getMessageManager().sendAddFriendConfirmReq(oid,1);
                        dialog.dismiss();

                    }
                });
        builder.setNegativeButton("拒绝",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        imService.getMessageManager().sendAddFriendConfirmReq(oid,0);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }


    public void onEventMainThread(AddFriendConfirmEvent event){
        IMMessage.IMMsgAddFriendConfirmNotify addFriendConfirmNotifyInfo = (IMMessage.IMMsgAddFriendConfirmNotify) event.object;

        String fromid =  "" + IMLoginManager.instance().getLoginId();
        String toid = "" + addFriendConfirmNotifyInfo.getSessionId();

        updateServerState(fromid,toid,"2");//1 表示新的好友请求 2表示请求有回应


        // The toast joins the responder's user id and its result value directly, e.g. "1001的1".
        Toast.makeText(this,addFriendConfirmNotifyInfo.getUserId()+"的"+addFriendConfirmNotifyInfo.getResult(),Toast.LENGTH_SHORT).show();

    }

    private void updateServerState(String fromid,String toid,final String type)
    {
        // uid is always the signed-in user, while fromid and toid depend on the type. The server
        // therefore receives both the reporting user and the pair involved.
        String uid = "" + IMLoginManager.instance().getLoginId();

        RequestParams params = new RequestParams();
        params.addBodyParameter("uid",uid);
        params.addBodyParameter("fromid",fromid);
        params.addBodyParameter("toid",toid);
        params.addBodyParameter("type",type);
        params.addBodyParameter("token", "TOKEN_PLACEHOLDER");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/UpdateNotifyState", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // responseInfo.result.toString() throws if the body is null, and the catch
                        // keeps that exception from leaving the callback.
                        try {
                            Toast.makeText(IMServiceActivity.this,"成功type:"+type+responseInfo.result.toString(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                        Toast.makeText(IMServiceActivity.this,"失败type:"+type+msg, Toast.LENGTH_LONG).show();
                    }
                });

    }
}
