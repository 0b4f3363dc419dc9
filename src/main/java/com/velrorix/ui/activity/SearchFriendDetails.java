/*
 * Shows another user's profile, whose id arrives as the "preeid" intent extra, and lets the viewer
 * start a chat or send a friend request. Each time the screen resumes, the profile is fetched
 * again from the GetPersonInfo endpoint. The callback then fills the injected views and decides
 * which action row to show, using the server's "isfriend" flag. The top-right button opens a popup
 * that offers only the report action for this same id.
 */
package com.velrorix.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.im.entity.YxConversation;
import com.im.utils.ActLauncher;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.DialogHelper;
import com.velrorix.utils.IMUIHelper;

import io.rong.imlib.model.Conversation;

import org.json.JSONObject;

public class SearchFriendDetails extends TTBaseActivity {
    @ViewInject(R.id.friendImg)
    private ImageView friendImg;//好友头像
    @ViewInject(R.id.gender)
    private TextView gender;      //性别
    @ViewInject(R.id.tv_friend_mame)
    private TextView tv_friend_mame;//好友姓名
    @ViewInject(R.id.tv_mem_info)
    private TextView tv_mem_info;//mem info
    @ViewInject(R.id.tv_friend_id)
    private TextView tv_friend_id; //好友id号
    @ViewInject(R.id.tv_like_num)
    private TextView tv_like_num; //赞过的故事数
    @ViewInject(R.id.tv_zixi_num)
    private TextView tv_zixi_num; //创作故事数
    @ViewInject(R.id.tv_create_word_numm)
    private TextView tv_create_word_numm; //创作文字数
    @ViewInject(R.id.searchReq)
    private RelativeLayout searchReq; //好友请求
    @ViewInject(R.id.searchChat)
    private RelativeLayout searchChat;//请求对话
    /**
     * Rebuilt on every onResume; its listeners read preeid, so they always act on the id from the
     * current intent.
     */
    private PopupWindow mPopupWindow;
    private View curView;
    private String preeid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated into the base class's topContentView, and injection runs against
        // that view so the @ViewInject fields can be found inside it.
        curView = View.inflate(this, R.layout.activity_friend_details, topContentView);
        ViewUtils.inject(this,topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setRightButton(R.drawable.icon_more);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read here rather than in onCreate, so returning to the screen (for example from the
        // report page) fetches the profile again.
        preeid = getIntent().getStringExtra("preeid");
        GetPersonInfoReq(preeid);

        // 一个自定义的布局，作为显示的内容
 View contentView = View.inflate(SearchFriendDetails.this,R.layout.pop_report,null);
        // The last argument makes the popup focusable, so it takes touches and key events while it
        // is shown.
        mPopupWindow=new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // 设置点击窗口外边窗口消失
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        topRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.showAsDropDown(topRightBtn);
            }
        });
       // Of the shared pop_report layout, only the report entry (popSet) is left usable on this
       // screen.
       contentView.findViewById(R.id.popDel).setVisibility(View.GONE);
              // 对popupwindow选项的点击事件进行监听;
              contentView.findViewById(R.id.popSet).setOnClickListener(new View.OnClickListener() {
                  public void onClick(View v) {
                      IMUIHelper.openReportPersonActivity(SearchFriendDetails.this, preeid);
                      mPopupWindow.dismiss();
                  }
              });
       }
//获取好友身份信息
    private void GetPersonInfoReq(final String preeid) {
        // The server gets the logged-in user as uid and the viewed user as pid; groupid is always
        // sent as "0" from here.
        String uid = LoginManager.getInstance().getLoginUid(this);
        RequestParams params=new RequestParams();
        params.addBodyParameter("uid",uid);
        params.addBodyParameter("pid",preeid);
        params.addBodyParameter("groupid","0");
        HttpUtils http=new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/GetPersonInfo", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String s = preeid;
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    // Views are only filled when result is "1"; any other result leaves them as
                    // they were, with no message.
                    if (object.getString("result").equals("1")){
                        JSONObject ob = object.getJSONObject("personinfo");
                        tv_friend_mame.setText(ob.getString("nickname"));
                        tv_friend_id.setText(ob.getString("id"));
                        tv_like_num.setText(ob.getString("likeStorys"));
                        tv_zixi_num.setText(ob.getString("storycount"));
                        tv_create_word_numm.setText(ob.getString("wordcount"));
                        // A missing key makes getString throw, which jumps to the catch below, so
                        // any fields already set stay filled and the rest stay blank.
                        tv_mem_info.setText(ob.getString("intro"));
                        BitmapUtils bit=new BitmapUtils(SearchFriendDetails.this);
                        bit.configDefaultLoadFailedImage(R.drawable.tt_default_user_portrait_corner);
                        // If the portrait URL fails to load, the default corner portrait is shown
                        // instead.
                        bit.display(friendImg, ob.getString("portrait"));
                        // Only "1" shows 男; every other value shows 女.
                        if (ob.getString("gender").equals("1")){
                            gender.setText("男");
                        }else {
                            gender.setText("女");
                        }
                        // Friends get the chat row; anyone else gets the request row. The chat row
                        // is made INVISIBLE rather than GONE, so it still takes up its layout
                        // space.
                        if (ob.getString("isfriend").equals("1")){
                               // 发起聊天请求
                            searchChat.setVisibility(View.VISIBLE);
                            // findViewById also checks the view's own id, so this call returns
                            // searchReq itself.
                            searchReq.findViewById(R.id.searchReq).setVisibility(View.GONE);
                            searchChat.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens a private conversation keyed by preeid, titled with
                                    // the nickname currently shown on screen.
                                    ActLauncher.openChatActivity(SearchFriendDetails.this, YxConversation.obtain(Conversation.ConversationType.PRIVATE, preeid, tv_friend_mame.getText().toString()));
                                }
                            });
                        }else{
                                searchChat.setVisibility(View.INVISIBLE);
                                searchReq.findViewById(R.id.searchReq).setVisibility(View.VISIBLE);
                              //发起好友请求
                                 searchReq.setOnClickListener(new View.OnClickListener() {
                                @Override
                                    public void onClick(View v) {
                                        // Requires preeid to be a decimal integer string. This
                                        // runs in the click handler, outside the try block above.
                                        DialogHelper.showAddFriendDialog(SearchFriendDetails.this, Integer.valueOf(preeid));

                                    }
                                });
                        }

            }


        }catch (Exception e){
            e.printStackTrace();
        }}
            @Override
            public void onFailure(HttpException error, String msg) {
                // Shows the message text that the HTTP library passes to the failure callback.
                Toast.makeText(SearchFriendDetails.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
