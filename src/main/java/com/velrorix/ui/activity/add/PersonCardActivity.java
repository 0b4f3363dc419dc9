/*
 * Shows a member's card within a drama and lets the drama's creator remove that member. onCreate
 * binds the views, reads the UID, STORY_ID, portrait and CREATOR_ID extras to choose between the
 * own-card layout (title and modify button) and another member's (bottom bar only for the
 * creator), then requests the member's role data. Each network callback and each PCardCallBack
 * notification from the card views is turned into a message on mHandler, which builds
 * PersonCard1View when the role is a drama role, or reports errors, saved edits and removal
 * results. fraPosition records which card view is shown and decides how the modify button behaves.
 */
package com.velrorix.ui.activity.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.UserRoleInfoInStoryJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.event.DramaNoticeEvent;
import com.velrorix.ui.activity.base.TTBaseNewFragmentActivity;
import com.velrorix.ui.fragment.other.PersonCard1View;
import com.velrorix.ui.fragment.other.PersonCard2View;
import com.velrorix.ui.helper.KeyBoardObserver;
import com.velrorix.utils.DialogHelper;
import com.velrorix.utils.T;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public class PersonCardActivity extends TTBaseNewFragmentActivity implements View.OnClickListener,PersonCard1View.PCardCallBack{

    private RelativeLayout rl_base;
    private TextView tv_title;
    private ImageView iv_back;
    private TextView tv_modify;
    private RelativeLayout rl_bottom;
    private String uid;
    private String storyId;
    private RelativeLayout rl_fras;
    private ProgressBar pb;//加载数据转动
    private PersonCard1View personCard1View;
    private PersonCard2View personCard2View;
    private UserRoleInfoInStoryJsonBean userRoleInfo;
    private boolean isClickable = true;//Request网络数据 点击锁
    private boolean isCanModify = false;//是否可修改名片
    private boolean isEditMode = false;//编辑模式
    private int fraPosition = -1;//当前名片视图：0为PersonCard1View，1为PersonCard2View
    private View viewLine;
    private String portrait;//头像
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_card);
        // initRes must come first because initExtras changes the visibility of the views it finds,
        // and initExtras must come before requestData, which puts storyId and uid into the query.
        initRes();
        initExtras();
        requestData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private void initRes(){
        rl_base = (RelativeLayout) findViewById(R.id.rl_base_view_person_card);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_person_card_bottom);
        rl_fras = (RelativeLayout) findViewById(R.id.rl_person_card_fragments);
        iv_back = (ImageView) findViewById(R.id.iv_back_person_card);
        tv_title = (TextView) findViewById(R.id.tv_title_person_card);
        tv_modify = (TextView) findViewById(R.id.tv_modify_person_card);
        viewLine = findViewById(R.id.view_person_card);
        pb = (ProgressBar) findViewById(R.id.progress_bar);
        pb.setVisibility(View.VISIBLE);

        rl_bottom.setVisibility(View.GONE);
        viewLine.setVisibility(View.GONE);
        tv_modify.setVisibility(View.GONE);
        iv_back.setOnClickListener(this);
        tv_modify.setOnClickListener(this);
        // The observer is given the root and the bottom bar and is not kept in a field.
        KeyBoardObserver keyBoardObserver=new KeyBoardObserver();
        keyBoardObserver.setBaseRootAndView(rl_base, rl_bottom);
    }
    private void initExtras(){
        // The UID extra is required, since it is compared with the login uid right away;
        // CREATOR_ID is compared only when the card belongs to another member.
        uid = getIntent().getStringExtra("UID");
        storyId = getIntent().getStringExtra("STORY_ID");
        portrait = getIntent().getStringExtra("portrait");
        String creatorId = getIntent().getStringExtra("CREATOR_ID");
        // Another member's card: the bottom bar stays visible only when the current user is the
        // creator, and it then holds the delete button bt_one from the inflated layout.
        if (!uid.equals(LoginManager.getInstance().getLoginUid(this))){
            rl_bottom.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            if (creatorId.equals(LoginManager.getInstance().getLoginUid(this))){//群主
                View view=LayoutInflater.from(this).inflate(R.layout.activity_his_group_card_bottom_admin_one_delete,rl_bottom);
                view.findViewById(R.id.bt_one).setOnClickListener(this);
            }else {
                rl_bottom.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
            }
        }else {//我自己的名片
            tv_title.setText("我的名片");
            isCanModify = true;
            tv_modify.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_one://剔除群
                // The button stays disabled until message 1 reports a failed removal; a successful
                // removal closes the activity.
                findViewById(R.id.bt_one).setClickable(false);
               requestKickMember();
                break;
            case R.id.bt_two:
                Set<Integer> memberSet=new HashSet<>();
                memberSet.add(Integer.valueOf(uid));
                T.show(this,"移动成功！！",Toast.LENGTH_SHORT);
                findViewById(R.id.bt_two).setClickable(false);
                finish();
                break;
            case R.id.bt_three://添加好友
                // Integer.valueOf throws NumberFormatException if uid is not numeric.
                DialogHelper.showAddFriendDialog(this,Integer.valueOf(uid));
                findViewById(R.id.bt_three).setClickable(false);
                break;
            case R.id.iv_back_person_card://返回
                finish();
                break;
            case R.id.tv_modify_person_card://修改
                // On PersonCard1View the first tap enters edit mode and relabels the button, and
                // the next tap submits through handlerModify; on PersonCard2View every tap
                // submits. With no card shown (fraPosition -1) the tap does nothing.
                if (fraPosition == 0 && personCard1View!= null){
                    if (isEditMode){//编辑模式
                        personCard1View.handlerModify(storyId);
                    }else {
                        tv_modify.setText("完成");
                        personCard1View.enableEdit(true);
                        isEditMode = true;
                    }
                }else if (fraPosition == 1 && personCard2View != null){
                    personCard2View.handleModify(storyId);
                }
                break;
        }

    }

    /**
     * 是否为好友
     * @return
     */
    private boolean isFriend(){

        return false;
    }
    /**
     * Only a non-null result with an ok flag is forwarded. Other results, errors and failures
     * become what 10, which hides the progress bar and shows a message.
     */
    private void requestData(){
        ClientManager.getInstance().get(String.format("http://star.example/api/v3/drama/role/getRoleInDrama?dramaId=%s&uid=%s",storyId,uid),
                new ClientManager.ClientResponse<UserRoleInfoInStoryJsonBean>() {
                    @Override
                    public Type getType() {
                        return UserRoleInfoInStoryJsonBean.class;
                    }

                    @Override
                    public void onSucess(UserRoleInfoInStoryJsonBean result) {
                        if (result != null && result.isResultOk()){
                            mHandler.obtainMessage(20,result).sendToTarget();
                        }else {
                            mHandler.sendEmptyMessage(10);
                        }
                    }

                    @Override
                    public void onError(int code, String result) {
                        mHandler.sendEmptyMessage(10);
                    }

                    @Override
                    public void onFailed(Request request, IOException e) {
                        mHandler.sendEmptyMessage(10);
                    }
                });
    }
    /**
     * Clears the card container and parses the raw response with Gson. A successful parse only
     * resets the container margins for the own card and adds no view; a null result hides the
     * progress bar and reports a parse error. When parsing throws, the raw text is shown in a
     * PersonCard2View instead and fraPosition becomes 1.
     */
    private void onReceiveHttpData(String httpResult){
        rl_fras.removeAllViews();
        try {
            userRoleInfo = new Gson().fromJson(httpResult,UserRoleInfoInStoryJsonBean.class);
            if (userRoleInfo == null){
                Toast.makeText(getApplicationContext(),"数据解析异常",Toast.LENGTH_LONG).show();
                pb.setVisibility(View.GONE);
            }else if (uid.equals(LoginManager.getInstance().getLoginUid(this))){//我自己
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_fras.getLayoutParams();
                layoutParams.setMargins(0,0,0,0);
                rl_fras.setLayoutParams(layoutParams);
            }
        }catch (Exception e){
            pb.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            if (uid.equals(LoginManager.getInstance().getLoginUid(this))){//我自己
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_fras.getLayoutParams();
                layoutParams.setMargins(0,0,0,0);
                rl_fras.setLayoutParams(layoutParams);
            }
            personCard2View = new PersonCard2View(this,httpResult,uid,portrait,this);
            rl_fras.addView(personCard2View);
            fraPosition = 1;
            e.printStackTrace();
        }

    }

    /**
     * Card-view notifications become mHandler messages 10, 11 (with the text) and 12, so the
     * resulting UI changes run on the handler's thread.
     */
    @Override
    public void handlerError() {
        mHandler.sendEmptyMessage(10);
    }

    @Override
    public void handlerMessage(String message) {
        mHandler.obtainMessage(11,message).sendToTarget();
    }

    @Override
    public void handlerSuccess() {
        mHandler.sendEmptyMessage(12);
    }

    /**
     * Unlike the other callbacks, this one acts directly: it hides the progress bar and, for
     * PersonCard1View, enters edit mode the same way the first modify tap does.
     */
    @Override
    public void handlerNone() {
        pb.setVisibility(View.GONE);
        if (fraPosition == 0 && personCard1View!= null){
            personCard1View.enableEdit(true);
            isEditMode = true;
            tv_modify.setText("完成");
        }
    }

    /**
     * 处理请求结果
     */
    private Handler mHandler=new Handler(){
        // Messages 0 and 1 come from requestKickMember, 10 from failed loads and the error
        // callback, 11 and 12 from the card views, and 20 carries the loaded role data.
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0://移除成员成功
                    Toast.makeText(getApplicationContext(),"移除成功",Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent();
                    intent.putExtra("id",uid);
                    // The removed member's uid goes back to the starting activity under "id" with
                    // RESULT_OK.
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                    break;
                case 1://移除失败
                    findViewById(R.id.bt_one).setClickable(true);
                    Toast.makeText(getApplicationContext(),"请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
                case 10:
                    T.show(PersonCardActivity.this, "发生未知错误", Toast.LENGTH_LONG);
                    pb.setVisibility(View.GONE);
                    isClickable = true;
                    break;
                case 11:
                    T.show(PersonCardActivity.this, msg.obj.toString(), Toast.LENGTH_LONG);
                    pb.setVisibility(View.GONE);
                    isClickable = true;
                    break;
                case 12:
                    pb.setVisibility(View.GONE);
                    isClickable = true;
                    // After a saved edit, a DramaNoticeEvent of TYPE_JOIN for storyId is posted on
                    // the default EventBus before the screen closes.
                    EventBus.getDefault().post(new DramaNoticeEvent(DramaNoticeEvent.Event.TYPE_JOIN, storyId));
                    T.show(PersonCardActivity.this, "修改成功", Toast.LENGTH_LONG);
                    finish();
                    break;
                case 20:
                   if (msg.obj!=null){
                       userRoleInfo = (UserRoleInfoInStoryJsonBean) msg.obj;
                       // Only isDrama "1" builds PersonCard1View and sets fraPosition 0; any other
                       // value leaves the container empty and shows the not-set toast.
                       if (userRoleInfo.getIsDrama().equals("1")) {
                           fraPosition = 0;
                           personCard1View = new PersonCard1View(PersonCardActivity.this,uid,portrait,userRoleInfo,PersonCardActivity.this);
                           rl_fras.addView(personCard1View);
                       }else {Toast.makeText(getApplicationContext(),
                               "该成员未设置皮表",Toast.LENGTH_LONG).show();}
                       // The progress bar is hidden in both inner cases, but not when obj is null.
                       pb.setVisibility(View.GONE);
                   }else Toast.makeText(getApplicationContext(),"该成员未设置皮表",Toast.LENGTH_LONG).show();
                    break;
            }
        };
    };
    /**
     * 请求服务器T人
     */
    private void requestKickMember(){
        // Sends the removal as a GET with storyId and uid in the query; only a non-null ok result
        // gives message 0, and anything else gives 1, which re-enables bt_one.
        ClientManager.getInstance().get(String.format("http://star.example/api/v3/drama/kick?dramaId=%s&uid=%s",storyId,uid),
                new ClientManager.ClientResponse<EnResultBase>() {
                    @Override
                    public Type getType() {
                        return EnResultBase.class;
                    }

                    @Override
                    public void onSucess(EnResultBase result) {
                        if (result!=null&&result.isResultOk())
                            mHandler.sendEmptyMessage(0);
                        else mHandler.sendEmptyMessage(1);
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

class RoleData extends EnResultBase{
}
}
