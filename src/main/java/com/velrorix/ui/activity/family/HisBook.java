/*
 * Story detail screen that loads one story for the id passed in the intent and shows its author,
 * time, title, text, image and praise count. From it the user can praise or withdraw praise,
 * report the story, share it and open its comment group chat. onCreate binds the views, reads the
 * extras, wires the click handlers and then posts a detail request; the reply fills entity. The
 * praise, comment and chat actions all read entity, so they work only after that reply has
 * arrived. Opening comments is a small state machine: startFlg marks a pending request, group
 * events from EventBus resume it, and membership decides between joining the group and launching
 * the chat.
 */
package com.velrorix.ui.activity.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.DB.entity.GroupEntity;
import com.velrorix.JsonBean.BookDetailResult;
import com.velrorix.JsonBean.DeleteStoryResult;
import com.velrorix.R;
import com.velrorix.imservice.event.GroupEvent;
import com.velrorix.imservice.manager.IMGroupManager;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.activity.TopicMessageActivity;
import com.velrorix.ui.widget.CircularImage;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ShareUtil;
import com.velrorix.utils.T;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HisBook extends Activity implements View.OnClickListener {
    @InjectView(R.id.topicBlack)
    ImageView topicBlack;
    @InjectView(R.id.iv_book_head_img)
    CircularImage ivBookHeadImg;
    @InjectView(R.id.tv_top_topic_create)
    TextView tvTopTopicCreate;
    @InjectView(R.id.tv_topic_time)
    TextView tvTopicTime;
    @InjectView(R.id.iv_top_fave)
    ImageView ivTopFave;
    @InjectView(R.id.tv_fave_num)
    TextView tvFaveNum;
    @InjectView(R.id.img_more)
    ImageView imgMore;
    @InjectView(R.id.tv_book_title)
    TextView tvBookTitle;
    @InjectView(R.id.rl_jubao_btn)
    RelativeLayout rlJubaoBtn;
    @InjectView(R.id.iv_content_img)
    ImageView ivContentImg;
    @InjectView(R.id.tv_content)
    TextView tvContent;
    @InjectView(R.id.fragment_layout_btn)
    ImageView fragmentLayoutBtn;

    private String storyid;
    private String createid;
    private String loginId;
    private int behavior;
    /**
     * Story detail from the last successful load, null until then. A successful praise request
     * updates it in place, so the count and the praised flag stay in step with the screen.
     */
    private BookDetailResult.DetatilsEntity entity;
    private String bookTitle;
    private String content;
    private BookPopupWindow popupWindow;
    /**
     * Comment group id parsed from the detail; 0, which is also its value before loading, means
     * comments are unavailable.
     */
    private int commentGroupId;
    private IMService imService;
    private String storyimg;
    /**
     * Equals START_FLG_SET while a comment-chat request waits on group info or membership; only in
     * that state do GROUP_INFO_UPDATED events rerun the membership check.
     */
    private int startFlg;
    private final int START_FLG_SET = 1;
    private final int START_FLG_NO_SET = 0;


    /**
     * imService is filled when the service binds; connect and disconnect are paired in onCreate
     * and onDestroy.
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        public void onIMServiceConnected() {
            imService = imServiceConnector.getIMService();
        }

        public void onServiceDisconnected() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imServiceConnector.connect(HisBook.this);
        // Subscribes before any request is sent, so group events caused by this screen reach
        // onEventMainThread; onDestroy undoes both registrations.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_hisbook_content);
        // Views are bound after setContentView and before initExtra, which uses them. The detail
        // request comes last because it needs storyid and loginId.
        ButterKnife.inject(this);
        initExtra();
        GetSelfStoryDetail();


    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        imServiceConnector.disconnect(HisBook.this);
        super.onDestroy();
    }

    private void initExtra() {
        storyid = getIntent().getStringExtra("STORY_ID");
        createid = getIntent().getStringExtra("CREATOR_ID");
        loginId = IMLoginManager.instance().getLoginId() + "";
        imgMore.setVisibility(View.VISIBLE);
        imgMore.setOnClickListener(this);
        rlJubaoBtn.setOnClickListener(this);
        // The creator id decides whether the popup offers delete, so it is read before the popup
        // is built.
        popupWindow = new BookPopupWindow(this, createid);
        // Clears the more button's selected state however the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgMore.setSelected(false);
            }
        });

        topicBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HisBook.this.finish();
            }
        });

        fragmentLayoutBtn.setOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     // commentGroupId is still 0 when the detail has not
                                                     // loaded or the story has no group; in both cases a
                                                     // toast is shown and nothing else happens.
                                                     if (commentGroupId == 0) {
                                                         Toast.makeText(HisBook.this, "该剧岁数比较大，不能评论。谢谢", Toast.LENGTH_SHORT).show();
                                                         return;
                                                     }
                                                     // Set before either path, so a group-info event that
                                                     // later arrives for this group continues the flow.
                                                     startFlg = START_FLG_SET;
                                                     GroupEntity groupEntity = IMGroupManager.instance().findGroup(commentGroupId);
                                                     if (groupEntity == null) {
                                                         // The group is not cached locally, so its details
                                                         // are requested and the GROUP_INFO_UPDATED case in
                                                         // onEventMainThread carries on.
                                                         IMGroupManager.instance().reqGroupDetailInfo(commentGroupId);
                                                     } else {
                                                         checkExistAndStartChat(groupEntity);
                                                     }
                                                 }
                                             }

        );

    }

    /**
     * Sends the current behavior (1 to praise, 0 to withdraw, as chosen by the heart's click
     * handler). On a result of "1" it moves the shown count and entity by one in that direction.
     * For example, praisenum "4" with behavior 1 shows and stores "5" and marks the story praised;
     * with behavior 0 it becomes "3". Failures and results other than "1" leave the screen
     * unchanged.
     */
    private void requestPraise() {

        RequestParams param = new RequestParams();
        param.addBodyParameter("uid", loginId);
        param.addBodyParameter("storyid", storyid);
        param.addBodyParameter("behavior", behavior + "");
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:10001/PraiseStory", param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String content = responseInfo.result;
                try {
                    JSONObject object = new JSONObject(content);
                    String result = object.getString("result");
                    if ("1".equals(result)) {
                        String num;
                        if (behavior == 1) {
                            tvFaveNum.setText(num = (Integer.parseInt(entity.getPraisenum()) + 1) + "");
                            entity.setIspraisedbyuser("1");
                            ivTopFave.setSelected(true);
                        } else {
                            // The count never goes below zero: withdrawing from "0" returns before
                            // the count, the praised flag or the heart change.
                            if (entity.getPraisenum().equals("0")) {
                                return;
                            } else {
                                tvFaveNum.setText(num = (Integer.parseInt(entity.getPraisenum()) - 1) + "");
                            }
                            entity.setIspraisedbyuser("0");
                            ivTopFave.setSelected(false);
                        }
                        // num is assigned on both branches that reach here, so entity always holds
                        // the count just displayed.
                        entity.setPraisenum(num);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    //opens the comment chat if already a member, otherwise asks to join the group
    private void checkExistAndStartChat(GroupEntity groupEntity) {
        String userList = groupEntity.getUserList();
        String userid = IMLoginManager.instance().getLoginId() + "";
        // Matches userid as a whole number within the list, because the lookarounds reject
        // neighbouring digits. For userList "12,345" the id "34" does not match while "345" does;
        // (?s) lets .* span line breaks.
        if (userList.matches("(?s).*(?<!\\d)" + userid + "(?!\\d).*")) {
            startCommentGroupChat();
        } else {
            // Not a member, so only the current user is added. startFlg stays set, so a later
            // GROUP_INFO_UPDATED for this group runs this check again, while a failed or timed-out
            // change clears the flag in onEventMainThread.
            Set<Integer> set = new HashSet<Integer>();
            set.add(IMLoginManager.instance().getLoginId());
            IMGroupManager.instance().reqAddGroupMember(commentGroupId, set);
        }
    }

    private void startCommentGroupChat() {
        // Clearing the flag first keeps further group events from launching the chat a second
        // time.
        startFlg = START_FLG_NO_SET;
        Intent i = new Intent(HisBook.this, TopicMessageActivity.class);
        // The session key is "2_" followed by the comment group id. The other extras pass the
        // story's portrait, title, author name and time to the chat screen.
        i.putExtra("chat_session_key", "2_" + entity.getCommentgroupid());
        i.putExtra("url", entity.getPortrait());
        i.putExtra("title", entity.getTitle());
        i.putExtra("name", entity.getCreatorname());
        i.putExtra("time", entity.getCreatetime());
        startActivity(i);
    }

    /**
     * Posts uid and storyid and hands the raw reply to onReceiveBookDetail. A failed request is
     * ignored, which leaves the views at their layout defaults and entity null.
     */
    private void GetSelfStoryDetail() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", loginId);
        params.addBodyParameter("storyid", storyid);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/GetSelfStoryDetail",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        onReceiveBookDetail(responseInfo.result);
                    }
                });
    }

    private void onReceiveBookDetail(String result) {
        Gson gson = new Gson();
        // The whole reply is parsed into BookDetailResult, and only a result of "1" fills the
        // screen; any other result leaves it untouched.
        BookDetailResult bookData = gson.fromJson(result, BookDetailResult.class);

        if (bookData.getResult().equals("1")) {
            entity = bookData.getDetatils();
            String dateTime = entity.getCreatetime();
            content = entity.getContent();
            tvTopTopicCreate.setText(entity.getCreatorname() + getString(R.string.de_zi_xi));
            // createtime must be an integer string; it is parsed and then formatted by
            // DateUtil.getSessionTime.
            tvTopicTime.setText(DateUtil.getSessionTime(Integer.parseInt(dateTime)));
            bookTitle = entity.getTitle();
            // A null or empty praise count is stored as "0", so the Integer.parseInt calls in
            // requestPraise can use it.
            if (TextUtils.isEmpty(entity.getPraisenum())) {
                entity.setPraisenum("0");
            }
            tvFaveNum.setText(entity.getPraisenum());
            tvBookTitle.setText(bookTitle);
            tvContent.setText(content);
            storyimg = entity.getStoryimg();
            // A nonzero group id enables the comment button; "0" keeps it showing the toast.
            commentGroupId = Integer.valueOf(entity.getCommentgroupid());

            if (entity.getIspraisedbyuser().equals("1")) {
                ivTopFave.setSelected(true);

            } else {
                ivTopFave.setSelected(false);
            }
            // Tapping the author's portrait opens that author's home page with the creator id.
            ivBookHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(HisBook.this, UserHomePage.class);
                    i.putExtra("PERSION_ID", entity.getCreatorid());
                    startActivity(i);
                }
            });

            BitmapUtils utils = new BitmapUtils(this);
            // An empty image url hides the content image; otherwise BitmapUtils loads the image
            // into the view.
            if (storyimg.equals("")) {
                ivContentImg.setVisibility(View.GONE);
            } else {
                utils.display(ivContentImg, storyimg);
            }
            utils.display(ivBookHeadImg, entity.getPortrait());

            // The heart is wired only once the detail has loaded. Each tap picks the opposite of
            // the current praised flag, so repeated taps alternate between praise and withdrawal
            // as replies come back.
            ivTopFave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (entity != null) {
                        if (entity.getIspraisedbyuser().equals("1")) {
                            behavior = 0;
                        } else {
                            behavior = 1;
                        }
                        requestPraise();
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_jubao_btn:
                IMUIHelper.openReportActivity(this, storyid);
                break;
            case R.id.img_more:
                // Flips the more button's selected state, then show toggles the popup; the dismiss
                // listener resets the state when the popup closes.
                if (imgMore.isSelected()) {
                    imgMore.setSelected(false);
                } else {
                    imgMore.setSelected(true);
                }
                popupWindow.show(imgMore);
                break;
            default:
                break;
        }
    }

    private void DeleteStoryBook() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", loginId);
        params.addBodyParameter("storyid", storyid);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/DeleteStory",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Gson gson = new Gson();
                        DeleteStoryResult result = gson.fromJson(responseInfo.result, DeleteStoryResult.class);
                        if (result.getResult().equals("1")) {
                            T.showShort(HisBook.this, result.getDescribe());
                            HisBook.this.finish();
                        } else {
                            T.showShort(HisBook.this, result.getDescribe());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }



    /**
     * EventBus calls this on the main thread for group events while the activity is registered. A
     * successful member change is only logged, and the chat opens only through
     * checkExistAndStartChat. A failure or timeout abandons the pending request with a short
     * toast.
     */
    public void onEventMainThread(GroupEvent event) {
        switch (event.getEvent()) {
            case CHANGE_GROUP_MEMBER_SUCCESS:
                Log.d("storyDeatilsActivity", "CHANGE_GROUP_MEMBER_SUCCESS is called");
                break;
            case CHANGE_GROUP_MEMBER_FAIL:
            case CHANGE_GROUP_MEMBER_TIMEOUT:
                startFlg = START_FLG_NO_SET;
                T.showShort(HisBook.this, "暂时不能评论");
                break;
            case GROUP_INFO_UPDATED:
                // Group info updates are ignored unless a comment request is pending and the group
                // is the story's comment group; return and break have the same effect here.
                if (startFlg != START_FLG_SET) {
                    break;
                }
                GroupEntity groupEntity = event.getGroupEntity();
                if (groupEntity.getPeerId() != commentGroupId) {
                    return;
                }
                checkExistAndStartChat(groupEntity);
                break;

        }
    }

    /**
     * Popup menu under the more button with share and, only for the story's creator, delete. The
     * share action reads the activity's storyid, content, bookTitle and storyimg at the moment of
     * the tap, so it shares whatever has been loaded by then.
     */
    class BookPopupWindow implements View.OnClickListener {
        private PopupWindow pop;
        private Context context;
        @InjectView(R.id.tv_share)
        TextView tvShare;
        @InjectView(R.id.tv_delect)
        TextView tvDelect;

        public BookPopupWindow(Context context, String createid) {
            this.context = context;
            View view = LayoutInflater.from(context).inflate(R.layout.pop_book, null);
            ButterKnife.inject(this, view);
            // Wraps the content, takes focus and accepts outside touches; the empty BitmapDrawable
            // gives the window a background.
            pop = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pop.setOutsideTouchable(true);
            pop.setTouchable(true);
            pop.setFocusable(true);
            pop.setBackgroundDrawable((new BitmapDrawable()));

            // Compares the creator id from the intent with the current login id; when they differ,
            // the delete entry is hidden and never gets a listener.
            if (createid.equals(IMLoginManager.instance().getLoginId() + "")) {
                tvShare.setOnClickListener(this);
                tvDelect.setOnClickListener(this);
            } else {
                tvShare.setOnClickListener(this);
                tvDelect.setVisibility(View.GONE);
            }

        }

        public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
            pop.setOnDismissListener(onDismissListener);
        }

        /**
         * Toggles the popup: a call while it is showing dismisses it, and otherwise it drops below
         * the anchor, shifted 158 pixels to the left.
         */
        public void show(View view) {
            if (pop != null) {
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    pop.showAsDropDown(view, -158, 0);
                }
            }
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_share:
                    // Shares the loaded story text, a read link built from storyid, the title and
                    // the story image through ShareUtil.
                    ShareUtil addCustomPlatformsShare = new ShareUtil(context);
                    String shareUrl = "http://203.0.113.2:88/ichees/read?storyid=" + storyid;
                    addCustomPlatformsShare.addCustomPlatforms(content, shareUrl, bookTitle, storyimg);

                    break;
                case R.id.tv_delect:
                    T.showShort(context, "删除");
                    break;
            }

        }
    }
}
