/*
 * Shows a three-page typed-text guide over the screen. If the user chooses to enter, two chained
 * server requests check whether they may join the official group chat for a fixed story. Each page
 * is typed by TypeTextView, and taps do nothing until typing ends. A tap on the content area
 * advances pageCount from 0 to 2, and when the third page finishes typing the choice menu fades
 * in. Skip, cancel and enter all fade the view out, and the end of that fade is what calls
 * AuthEnterCallBack.cancel() on every exit path.
 */
package com.velrorix.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.newdevelop.JsonBean.EnterOfficialPermissionJsonBean;
import com.velrorix.newdevelop.JsonBean.OfficalVlidGroupJsonBean;
import com.velrorix.newdevelop.activity.AuthPlayChatActivity;
import com.velrorix.newdevelop.activity.SceneSelectRoleActivity;
import com.velrorix.qr.utils.TextUtil;
import com.velrorix.ui.widget.TypeTextView;

public class AuthPlayEnterGuideView extends RelativeLayout implements View.OnClickListener, TypeTextView.OnTypeViewListener {

    private RelativeLayout ll_conent;
    private LinearLayout ll_menu;
    private TypeTextView tv_content;
    private TextView tv_cancel;
    private TextView tv_enter;
    private ImageView iv_skip;

    private ImageView iv_accelerate;//加速提示；

    /**
     * Index of the page being typed, from 0 to 2; it never advances past 2.
     */
    private int pageCount = 0;

    /**
     * Called only when the hide animation ends. While it is null, the enter button does nothing.
     */
    private AuthEnterCallBack authEnterCallBack;

    private Context context;
    /**
     * One 1.5 s fade-in shared by the whole view and the menu. The matching fade-out's end
     * triggers the callback.
     */
    private AlphaAnimation showAnim;
    private AlphaAnimation hideAnim;

    /**
     * Built in a field initializer, which runs after the RelativeLayout constructor, so
     * getResources() is available. startGuide and solveClick read indices 0 to 2, so any
     * replacement array needs at least three entries.
     */
    private String[] originStrs = {
            getResources().getString(R.string.guide_enter_auth_01),
            getResources().getString(R.string.guide_enter_auth_02),
            getResources().getString(R.string.guide_enter_auth_03)
    };

    //故事名
    private String mstoryTitle = "圣卢卡斯学院";
    //故事ID
    private String mstoryId = "1";

    public AuthPlayEnterGuideView(Context context) {
        super(context);
        initView(context);
    }

    public AuthPlayEnterGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AuthPlayEnterGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors end here, so the child views, listeners and animations exist however
     * the view is created. The layout is attached to this view itself.
     */
    private void initView(Context context) {

        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_guide_main, this, true);
        ll_conent = (RelativeLayout) findViewById(R.id.ll_guide_content);
        ll_menu = (LinearLayout) findViewById(R.id.ll_select_enter_play);
        tv_content = (TypeTextView) findViewById(R.id.tv_guide_content);
        tv_cancel = (TextView) findViewById(R.id.tv_guide_cancel);
        tv_enter = (TextView) findViewById(R.id.tv_guide_enter_auth_play);
        iv_skip = (ImageView) findViewById(R.id.iv_guide_skip);
        iv_accelerate = (ImageView) findViewById(R.id.iv_guide_accelerate);

        // The content area, skip and the two menu buttons share onClick, which dispatches by view
        // id.
        ll_conent.setOnClickListener(this);
        iv_skip.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_enter.setOnClickListener(this);
        tv_content.setOnTypeViewListener(this);

        showAnim = new AlphaAnimation(0, 1);
        showAnim.setDuration(1500);
        hideAnim = new AlphaAnimation(1, 0);
        hideAnim.setDuration(1500);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (authEnterCallBack != null) {
                    authEnterCallBack.cancel();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Must be called to begin: it fades the view in and types page 0. Calling it again retypes
     * page 0 without resetting pageCount.
     */
    public void startGuide() {
        startAnimation(showAnim);
        tv_content.start(originStrs[0]);
    }

    @Override
    public void onClick(View v) {
        // Taps while a page is still typing are ignored for every view, skip included, so the
        // guide can't be left mid-page.
        if (tv_content.isTypeOver()) {
            switch (v.getId()) {
                case R.id.ll_guide_content:
                    solveClick();
                    break;
                case R.id.iv_guide_skip:
                case R.id.tv_guide_cancel:
                    startAnimation(hideAnim);
                    break;
                case R.id.tv_guide_enter_auth_play:
                    if (authEnterCallBack != null) {
                        // With a callback set, the group request starts and the fade-out begins at
                        // once. The fade does not wait for the response, and its end calls
                        // cancel() as on the other exits.
                        RequestValidGroup(mstoryId,mstoryTitle);
                        startAnimation(hideAnim);
                    }
                    break;
            }
        }
    }

    /**
     * Advances 0→1 and 1→2, hiding the speed-up hint when the last page starts. At 2 a tap does
     * nothing, which leaves the menu as the only way on.
     */
    private void solveClick() {
        switch (pageCount) {
            case 0:
                pageCount++;
                tv_content.start(originStrs[1]);
                break;
            case 1:
                pageCount++;
                iv_accelerate.setVisibility(INVISIBLE);
                tv_content.start(originStrs[2]);
                break;

        }
    }

    /**
     * Replaces the page texts. Call it before startGuide and supply at least three.
     */
    public void setOriginStrs(String[] originStrs) {
        this.originStrs = originStrs;
    }

    public void setAuthEnterCallBack(AuthEnterCallBack authEnterCallBack) {
        this.authEnterCallBack = authEnterCallBack;
    }

    @Override
    public void onTypeStart() {

    }

    @Override
    public void onTypeOver() {
        // Only the end of the last page shows the menu; earlier pages wait for a tap.
        if (pageCount == 2) {
            ll_menu.setVisibility(VISIBLE);
            ll_menu.startAnimation(showAnim);
        }
    }

    public interface AuthEnterCallBack {
        void cancel();
    }


    //请求查询有没有官方群
    private void RequestValidGroup(final String officalStoryId,final String title) {
        // First of the chained requests. An empty story id stops the chain before any request is
        // sent, and the title is passed through to the response handler.
        if (TextUtil.isEmpty(officalStoryId)) {
            return;
        }
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(getContext()));
        params.addParams("token", "110");
        params.addParams("storyid", officalStoryId);
        params.addParams("isofficial", "1");
        // Sends the login uid and isofficial "1". An error ends the chain with no message shown.
        OkHttpClientManager.postAsy("http://api.app.example:10001/ChooseValidGroup", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String result) {
                onReceiveValidGroupData(result,title);
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    private void onReceiveValidGroupData(String jsonData,String title) {
        String storyTitle = title;
        // storyId comes from mstoryId, not from the id passed to RequestValidGroup. The only call
        // passes mstoryId, so the two match.
        String storyId = mstoryId;
        try {
            OfficalVlidGroupJsonBean jsonBean = new Gson().fromJson(jsonData, OfficalVlidGroupJsonBean.class);
            // Only result "100" continues. A missing status or validgroup object throws a
            // NullPointerException, which the catch absorbs with no message.
            if (jsonBean!=null&&jsonBean.getStatus().getResult().equals("100")){
                String groupId = jsonBean.getValidgroup().getGroupid();
                //已加入
                if (jsonBean.getValidgroup().getIsmember().equals("1")){
                    //先申请进入权限，再进入聊天页面
                    getEnterPermission(storyId,groupId,storyTitle);
                }else {//未加入，选择角色
                    // A non-member with a group id goes to role selection. The cast needs the
                    // view's context to be an Activity; otherwise the catch ends the handling.
                    if (!TextUtil.isEmpty(groupId)){
                        SceneSelectRoleActivity.openSelf((Activity)context,storyId,groupId,storyTitle);
                    }
                }
            }
        }catch (Exception e){

        }
    }


    /**
     * Second request: asks whether this user may enter the given group, and an empty story id
     * skips it. The ids and title go unchanged to onReceivePermission.
     */
    private void getEnterPermission(final String storyId, final String groupId, final String storyTitle){
        if (TextUtil.isEmpty(storyId)){
            return;
        }
        OkHttpClientManager.RequestParams requestParams = new OkHttpClientManager.RequestParams();
        requestParams.addParams("uid",LoginManager.getInstance().getLoginUid(getContext()));
        requestParams.addParams("storyid",storyId);
        requestParams.addParams("groupid",groupId);
        OkHttpClientManager.postAsy("http://api.app.example:10001/getEnterOfficialStoryPermission", requestParams.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String result) {
                onReceivePermission(result,storyId,groupId,storyTitle);
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    /**
     * Opens the chat only for result "100" with iscanenter "1". Any other result, or a parse
     * failure, shows a toast, while a null bean shows nothing.
     */
    private void onReceivePermission(String json,String storyId,String groupId,String storyTitle){
        try {
            EnterOfficialPermissionJsonBean permissionJsonBean = new Gson().fromJson(json, EnterOfficialPermissionJsonBean.class);
            if (permissionJsonBean!=null){
                String result = permissionJsonBean.getStatus().getResult();
                if (result.equals("100")){
                    String canenter = permissionJsonBean.getIscanenter();
                    if (canenter.equals("1")){
                        //有权限进入
                        AuthPlayChatActivity.openSelf(context, storyId, groupId, storyTitle);
                    }else {
                        Toast.makeText(context,"您没有权限进入",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(context,"请求数据失败",Toast.LENGTH_SHORT).show();
                }
            }
        }catch (Exception e){
            Toast.makeText(context,"请求数据失败",Toast.LENGTH_SHORT).show();
        }
    }
}
