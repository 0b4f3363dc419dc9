/*
 * Manages one friend, identified by the PERSON_ID extra: it shows the stored remark name, opens
 * the remark editor, confirms and performs friend deletion, and opens a report screen. An edited
 * name comes back through onActivityResult, which sets isChanged; the back button and the top-left
 * button then return it to the caller as REMARK_NAME. Deletion runs the confirm dialog, then the
 * deleteFriend request, then message 0 on mHandler, which clears the local friend data, sets a
 * DELETE_FRIEND result and finishes.
 */
package com.velrorix.ui.activity.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.apiutils.ClientManager;
import com.im.basemng.FriendGroupManager;
import com.im.entity.EnResultBase;
import com.squareup.okhttp.Request;
import com.velrorix.DB.DBInterface;
import com.velrorix.R;
import com.velrorix.imservice.event.FriendEvent;
import com.velrorix.imservice.manager.http.RemarkNameManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * 添加/修改 好友备注名
 * 删除好友
 */
public class FriendSettingActivity extends TTBaseActivity implements View.OnClickListener {
    @InjectView(R.id.rel_nickname_more_friendsetting)
    RelativeLayout rel_nickname;

    @InjectView(R.id.rel_group_more_friendsetting)
    RelativeLayout rel_group;

    @InjectView(R.id.tv_nickname_more_friendsetting)
    TextView tv_remarkName;

    private String remarkName = "";
    private String personid;
    private boolean isChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(super.isNeedRestart()){
            return ;
        }else{
            // The layout is inflated into the base class's topContentView, so ButterKnife binds
            // against that inflated view rather than the whole window.
            View view = getLayoutInflater().inflate(R.layout.activity_more_fridendsetting , topContentView) ;
            ButterKnife.inject(this, view) ;
            initView();
        }
    }

    private void initView(){
        setTitle("更多");
        topLeftBtn.setVisibility(View.VISIBLE);
        topLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an edit no result is set, so the caller gets the default canceled
                // result; this mirrors onBackPressed.
                if (isChanged){
                    Intent intent = new Intent();
                    intent.putExtra("REMARK_NAME",remarkName);
                    FriendSettingActivity.this.setResult(RESULT_OK,intent);
                }
                FriendSettingActivity.this.finish();
            }
        });

        righTitleTxt.setText("举报");
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMUtils.markClickEvent(FriendSettingActivity.this , "9_friend_reportSucceed");
                IMUIHelper.openReportPersonActivity(FriendSettingActivity.this, personid);
            }
        });

        personid = getIntent().getStringExtra("PERSON_ID");
        // personid is read before the name lookup, so the label starts with whatever remark name
        // RemarkNameManager holds for this user.
        remarkName = RemarkNameManager.getInstance().getNickNameByUserId(personid);
        tv_remarkName.setText(remarkName);
        rel_nickname.setOnClickListener(this);
        rel_group.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_nickname_more_friendsetting :
                IMUIHelper.openEditRemarkNameActivity(this, personid, remarkName);
                UMUtils.markClickEvent(this, "9_friend_remark");
                break;
            case R.id.rel_group_more_friendsetting :
                UMUtils.markClickEvent(this, "9_friend_delete");
                showDeleteFriAlert() ;
                break;
        }
    }


    private void showDeleteFriAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定删除该好友吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the confirm button sends the request; the cancel listener does nothing, and
                // either button closes the dialog.
                deleteFriend() ;
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

    }

    private void deleteFriend(){
        // The format fills uid with personid, and the type parameter is then completed with the
        // literal all.
        String url = String.format("http://star.app.example/api/v3/user/friend/del?uid=%s&type=", personid) + "all";
        ClientManager.getInstance().get(url, new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onSucess(EnResultBase result) {
                // A null or not-ok result sends no message, so the screen stays as it is; onError
                // and onFailed send message 1.
                if (result != null && result.isResultOk()) {
                    mHandler.sendEmptyMessage(0);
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
     * ClientManager callbacks only post messages here, so the UI and cache updates run on the
     * thread that created this handler, which is the main thread during construction.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The toast uses remarkName before the caches holding it are cleared.
                    showToast("小主，"+remarkName+"已被打入冷宫");
                    //清空好友缓存
                    FriendGroupManager.getInstance().deleteFriend(personid);
                    //清空备注名缓存
                    RemarkNameManager.getInstance().removeNickName(personid);
                    //清空数据库
                    DBInterface.instance().deleteInfoConEntity(personid);
                    Intent intent = new Intent();
                    intent.putExtra("DELETE_FRIEND", true);
                    // A remark edited earlier in this session is returned alongside the deletion
                    // flag, so the caller gets both.
                    if (isChanged)
                        intent.putExtra("REMARK_NAME",remarkName);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 1:
                    // Failures take no action here, leaving the activity open.
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (isChanged){
            Intent intent = new Intent();
            intent.putExtra("REMARK_NAME",remarkName);
            setResult(RESULT_OK,intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled or failed edit returns here, leaving isChanged and the shown name untouched.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            // On an OK result for request 56, the new name is kept for the result intent, shown in
            // the label, and announced through an EventBus FriendEvent of type TYPE_REMARK for
            // personid.
            case 56 :
                isChanged = true;
                remarkName = data.getStringExtra("REMARK_NAME");
                tv_remarkName.setText(remarkName);
                EventBus.getDefault().post(new FriendEvent(FriendEvent.Event.TYPE_REMARK, personid));
                break;
        }
    }
}
