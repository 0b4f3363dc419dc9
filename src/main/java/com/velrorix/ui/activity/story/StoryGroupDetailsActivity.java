/*
 * Shows a story group's profile: its name, ID, creator, intro and a grid of members with
 * duplicates removed. onCreate binds the views, reads the intent extras and sends one group-info
 * request keyed by the story ID. The request callbacks post to mHandler, which fills the views,
 * compares the logged-in UID with the owner ID to decide creator rights, and wires the
 * announcement and intro clicks. It then builds or refreshes the member adapter and the top-right
 * popup. Child-activity results come back through onActivityResult, and a member result is routed
 * into mHandler as message 2. onDestroy nulls the handler so that late responses are dropped.
 */
package com.velrorix.ui.activity.story;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.GroupData;
import com.velrorix.JsonBean.GroupDataJsonBean;
import com.velrorix.JsonBean.Members;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.activity.other.ReportActivity;
import com.velrorix.ui.adapter.StoryGroupAdapter;
import com.velrorix.ui.customview.GGDialog;
import com.velrorix.ui.widget.GroupManagerGridView;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.Logger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class StoryGroupDetailsActivity extends TTBaseActivity {

    /**
     * Holds the deduplicated members. Each load clears and refills this same list instance rather
     * than replacing it, and the instance is handed to the adapter.
     */
    private List<Members> memberslist = new ArrayList<>();
    private PopupWindow mPopupWindow;
    /**
     * storyId comes from the STORY_ID extra. groupId stays empty until a successful load sets it,
     * and chatId comes from the GROUP_CHAT extra.
     */
    private String storyId = "";
    private String groupId = "";
    private String chatId = "";
    /**
     * Picks the request type: 2 when opened from a chat, otherwise 1.
     */
    private boolean isFromChat;

    /**
     * Request code for a group-name result. Code 2 is the intro editor and 3 is a member result,
     * both handled in onActivityResult.
     */
    private static final int ChangeStoryGroupName = 1;

    @InjectView(R.id.tvGroupMemberNum)
    TextView tvGroupMemberNum;
    @InjectView(R.id.tvGroupName)
    TextView tvGroupName;
    @InjectView(R.id.tvGroupId)
    TextView tvGroupId;
    @InjectView(R.id.tvGroupCreateName)
    TextView tvGroupCreateName;
    @InjectView(R.id.tvGroupIntro)
    TextView tvGroupIntro;
    @InjectView(R.id.gv_family_member)
    GroupManagerGridView gridView;

    @InjectView(R.id.rl_set_group_name)
    RelativeLayout rl_set_group_name;
    @InjectView(R.id.messageCommBtn)
    LinearLayout llmessageComm;
    @InjectView(R.id.rl_message_setting)
    RelativeLayout rl_message_setting;
    @InjectView(R.id.rl_group_announcement)
    RelativeLayout rl_group_announcement;
    @InjectView(R.id.rl_group_announcement_chat)
    RelativeLayout rl_chat_announcement;

    @InjectView(R.id.tvSettingImg)
    ImageView tvSettingImg;
    @InjectView(R.id.settingGroupName)
    ImageView settingGroupName;

    @InjectView(R.id.rlSetting)
    RelativeLayout rlSetting;

    private StoryGroupAdapter adapter;

    private Logger logger;

    private String creatorId;

    /**
     * True when the logged-in UID equals creatorId. It is set in the success branch of mHandler
     * and computed again in initPopupWindow.
     */
    private Boolean isCreated = false;

    private boolean isExitGroup;

    /**
     * Taken from the group data's judgegroupid value and only passed on to the adapter.
     */
    private String shenheId;

    /**
     * Copied from the group data on each load and passed to the adapter.
     */
    private String isplay = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports that a restart is needed, none of this setup runs. The views
        // stay unbound and no request is sent.
        if (!super.isNeedRestart()) {
            logger = Logger.getLogger(StoryGroupDetailsActivity.class);
            View.inflate(this, R.layout.activity_story_family_details, topContentView);
            // Must follow the inflate above, because the views are looked up inside
            // topContentView.
            ButterKnife.inject(this, topContentView);
            setLeftButton(R.drawable.back_default_btn);
            setTitle("资料");
            setRightButton(R.drawable.ic_top_more);
            storyId = getIntent().getStringExtra("STORY_ID");
            isFromChat = getIntent().getBooleanExtra("IS_FROM_CHAT", false);
            // getStringExtra returns null when the extra is absent, which replaces the empty
            // default.
            chatId = getIntent().getStringExtra("GROUP_CHAT");
            rl_message_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads groupId at click time, so a click before the load finishes passes an
                    // empty ID.
                    IMUIHelper.openGroupMessageSettingActivity(StoryGroupDetailsActivity.this, groupId);
                }
            });
            llmessageComm.setVisibility(View.INVISIBLE);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // Pauses image loading while the grid scrolls and while it flings, since both flags
            // are true.
            gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Null items are skipped. For a real member, the member's ID and portrait go
                    // to the card screen together with the story and creator IDs.
                    if (adapter.getItem(position) != null) {
                        Members members = (Members) adapter.getItem(position);
                        IMUIHelper.openHisGroupCardForResult(StoryGroupDetailsActivity.this, members.getId(), storyId, creatorId, members.getPortrait());
                    }
                }
            });
            // Sent once per creation; nothing in onResume reloads the data.
            GetStoryGroupInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void GetStoryGroupInfo() {
        // The URL carries type 1 or 2, from isFromChat, plus the story ID as dramaid. The bean
        // type returned by getType tells the client how to parse the body.
        ClientManager.getInstance().get(String.format("http://star.service.example/api/v3/drama/group/info?type=%s&dramaid=%s", !isFromChat ? 1 : 2, storyId), new ClientManager.ClientResponse<GroupDataJsonBean>() {
            @Override
            public Type getType() {
                return GroupDataJsonBean.class;
            }

            @Override
            public void onSucess(GroupDataJsonBean result) {
                // Results are handed to mHandler so that view updates happen on the thread that
                // created it. The null check drops responses that arrive after onDestroy.
                if (mHandler != null) {
                    mHandler.obtainMessage(0, result).sendToTarget();
                }
            }

            @Override
            public void onError(int code, String result) {
                if (mHandler != null) {
                    // Error responses and transport failures both end in message 1, which shows
                    // the same network toast.
                    mHandler.sendEmptyMessage(1);

                }
            }

            @Override
            public void onFailed(Request request, IOException e) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(1);

                }
            }
        });
    }

    /**
     * 获取成员列表，减去重复人员
     */
    private void getMemberList(List<Members> list) {
        // Keeps the first occurrence of each member ID in input order. For example, IDs [5, 7, 5,
        // 9] give [5, 7, 9]. Each candidate is scanned against the kept list, so the cost grows
        // with the square of the list length. The empty-list branch adds the first item without a
        // check, since nothing can match yet.
        memberslist.clear();
        for (int i = 0; i < list.size(); i++) {
            if (memberslist.size() == 0) {
                memberslist.add(list.get(i));
            } else {
                if (!checkMembers(list.get(i).getId())) {
                    memberslist.add(list.get(i));
                }
            }
        }
    }

    /**
     * 判断列表中是否已经包含该成员
     */
    private boolean checkMembers(String personId) {
        // A linear search by ID equality over the members kept so far.
        for (int i = 0; i < memberslist.size(); i++) {
            if (memberslist.get(i).getId().equals(personId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Message codes: 0 carries a GroupDataJsonBean on success, 1 is request failure, 2 is a member
     * result carrying an ID, and 3 means the kick failed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (msg.obj != null) {
                        GroupDataJsonBean jsonBean = (GroupDataJsonBean) msg.obj;
                        // A response that is not OK leaves every view unchanged and shows no
                        // message.
                        if (jsonBean.isResultOk()) {
                            GroupData data = jsonBean.getGroupData();
                            shenheId = data.getJudgegroupid();
                            tvGroupName.setText(data.getName());
                            tvGroupId.setText(data.getId());
                            groupId = data.getId();
                            tvGroupCreateName.setText(data.getOwnernickname());
                            tvGroupIntro.setText(data.getIntro());
                            creatorId = data.getOwnerid();

                            // The logged-in UID is compared with the owner ID to decide whether
                            // this viewer manages the group.
                            String uid = LoginManager.getInstance().getLoginUid(getApplicationContext());
                            isplay = data.getIsplay();

                            // The settings row is hidden for every viewer, whether or not they are
                            // the creator.
                            rlSetting.setVisibility(View.GONE);
                            if (!uid.equals(creatorId)) {
                                tvSettingImg.setVisibility(View.GONE);
                                settingGroupName.setVisibility(View.GONE);
                                isCreated = false;
                            } else {
                                isCreated = true;
                                // Only the creator gets a clickable intro. It opens
                                // ChangeStoryIntro with request code 2, and the new text is
                                // applied in onActivityResult.
                                tvGroupIntro.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent mIntent = new Intent(StoryGroupDetailsActivity.this, ChangeStoryIntro.class);
                                        mIntent.putExtra("GROUP_ID", groupId);
                                        mIntent.putExtra("CREATOR_ID", creatorId);
                                        startActivityForResult(mIntent, 2);
                                    }
                                });
                            }
                            // Both listeners read isCreated at click time. The group announcement
                            // uses groupId and false, while the chat announcement below uses
                            // chatId and true. The creator gets the edit screen; other viewers get
                            // the read-only one.
                            rl_group_announcement.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isCreated) {
                                        IMUIHelper.openAddGroupAnnouncementActivity(StoryGroupDetailsActivity.this, groupId, false);
                                    } else {
                                        IMUIHelper.openGroupAnnouncementActivity(StoryGroupDetailsActivity.this, groupId, false);
                                    }
                                }
                            });
                            rl_chat_announcement.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isCreated) {
                                        IMUIHelper.openAddGroupAnnouncementActivity(StoryGroupDetailsActivity.this, chatId, true);
                                    } else {
                                        IMUIHelper.openGroupAnnouncementActivity(StoryGroupDetailsActivity.this, chatId, true);
                                    }
                                }
                            });
                            // Duplicates are removed before counting, so the member label reflects
                            // unique IDs only.
                            getMemberList(data.getMembers());     //去除重复性人员
                            if (memberslist == null) {
                                tvGroupMemberNum.setText("0人");
                            } else {
                                tvGroupMemberNum.setText(memberslist.size() + "人");
                            }
                            // The adapter is built on the first successful load; later loads only
                            // replace its list. creatorId is converted to an Integer for the
                            // adapter.
                            if (adapter == null) {
                                adapter = new StoryGroupAdapter(StoryGroupDetailsActivity.this, memberslist, storyId, groupId, isCreated, isplay, shenheId, Integer.valueOf(creatorId));
                                gridView.setAdapter(adapter);
                            } else {
                                adapter.setMemberslist(memberslist);
                            }
                            // Hands mHandler to the adapter on every load.
                            adapter.addKickListener(mHandler);
                            // Rebuilds the popup after each successful load, once creatorId is
                            // known.
                            initPopupWindow();
                        }
                    }
                    break;
                case 1:      //请求失败时执行此分支
                    Toast.makeText(getApplicationContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                // Reached from onActivityResult with request code 3. A null ID is passed to the
                // adapter as an empty string. The label is then refreshed from memberslist's size.
                case 2:
                    if (msg.obj != null) {
                        adapter.kickMember(msg.obj.toString());
                    } else {
                        adapter.kickMember("");
                    }
                    Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                    tvGroupMemberNum.setText(memberslist.size() + "人");
                    break;
                case 3:
                    // Calls removeKickMember on the adapter, then shows a retry toast.
                    adapter.removeKickMember();
                    Toast.makeText(getApplicationContext(), "请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void initPopupWindow() {
        // Builds the top-right menu from the pop_drama layout. It has an exit entry and a report
        // entry.
        View contentView = View.inflate(this, R.layout.pop_drama, null);
        TextView et_exit = (TextView) contentView.findViewById(R.id.tv_exit);
        TextView et_report = (TextView) contentView.findViewById(R.id.popSet);
        contentView.findViewById(R.id.line);
        // Recomputed here because this method reads the logged-in UID on its own.
        isCreated = creatorId.equals(LoginManager.getInstance().getLoginUid(this));
        if (isCreated) {
            // For the creator, the top-right button is hidden and no popup is created, so
            // mPopupWindow stays null.
            topRightBtn.setVisibility(View.GONE);
        } else {
            et_report.setVisibility(View.VISIBLE);
            // The exit entry opens a two-button confirmation dialog whose text is chosen by
            // isCreated. It then closes the popup.
            et_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String hintText = null;
                    if (isCreated) {
                        hintText = (String) getResources().getText(R.string.dialog_family_dismiss_content);
                    } else {
                        hintText = (String) getResources().getText(R.string.dialog_family_exit_content);
                    }
                    GGDialog ggd = new GGDialog();
                    ggd.showTwoSelcetDialog(StoryGroupDetailsActivity.this, (String) getResources().getText(R.string.dialog_normal_title), hintText, new GGDialog.OnDialogButtonClickedListenered() {
                        @Override
                        public void onConfirmClicked() {}

                        @Override
                        public void onCancelClicked() {}
                    });
                    mPopupWindow.dismiss();
                }
            });
            et_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 举报
                    Intent intent = new Intent(StoryGroupDetailsActivity.this, ReportActivity.class);
                    // Tells the report screen that the reported item is a story, and passes its
                    // ID.
                    intent.putExtra("REPORT_TYPE", "STORY_ID");
                    intent.putExtra("STORY_ID", storyId);
                    startActivity(intent);
                }
            });
            // The window is focusable (last argument true) and outside-touchable, and it has a
            // background drawable. Together these let a tap outside close it; 0x0000 is a fully
            // transparent color.
            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Hides the shadow overlay that the top-right click shows, so it never
                    // outlives the popup.
                    findViewById(R.id.iv_main_shadow).setVisibility(View.GONE);
                }
            });
            setRightButton(R.drawable.ic_top_more);
            topRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 举报/退出剧圈
                    findViewById(R.id.iv_main_shadow).setVisibility(View.VISIBLE);
                    // The shadow is shown first, then the popup is anchored below the top-right
                    // button.
                    mPopupWindow.showAsDropDown(topRightBtn);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound view fields through the generated injector's reset.
        ButterKnife.reset(this);
        // Pending messages are removed first, then the field is nulled so that every callback's
        // null check drops later results.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only when they are OK and carry data; a cancelled screen changes
        // nothing.
        if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case ChangeStoryGroupName:
                    String content = data.getStringExtra("GROUP_NAME");
                    tvGroupName.setText(content);
                    break;
                case 2:           //修改简介
                    String storyIntro = data.getStringExtra("GROUP_INTRO");
                    // An empty or missing intro keeps the current text.
                    if (!TextUtils.isEmpty(storyIntro)) {
                        tvGroupIntro.setText(storyIntro);
                    }
                    break;
                case 3:
                    // The member ID is forwarded as message 2 so that the kick and the count
                    // update run in mHandler. The message is skipped once the handler is gone.
                    String id = data.getStringExtra("id");
                    if (mHandler != null) {
                        mHandler.obtainMessage(2, id).sendToTarget();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 删除剧
     */
    private void deleteStory(String storyId) {
        // Posts the logged-in UID and the story ID as form parameters to the delete endpoint. The
        // request runs asynchronously, and both the response and any error are ignored.
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("storyid", storyId);
        OkHttpClientManager.postAsy("http://api.service.example:10001/DeleteStory", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String content) {

            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }
}
