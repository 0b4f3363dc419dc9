/*
 * Shows a story's summary page. onCreate reads the story id, creator id and relation from the
 * hosting activity's intent, starts the IM service connection and posts a story-info request. The
 * response fills the header views, the praise state, storyEntity and the group list. onCreateView
 * decides from relation and creator id whether the viewer is the admin, a member or an outsider,
 * and wires the buttons to match. Most buttons wait for storyEntity, which exists only after a
 * successful response. The join and praise buttons send further requests.
 */
package com.velrorix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.DB.entity.GroupsEntity;
import com.velrorix.DB.entity.StoryEntity;
import com.velrorix.R;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.imservice.service.IMService;
import com.velrorix.imservice.support.IMServiceConnector;
import com.velrorix.ui.activity.story.MainPersonActivity;
import com.velrorix.ui.activity.story.MainStoryActivity;
import com.velrorix.ui.activity.story.ReadRightSettingActivity;
import com.velrorix.ui.activity.story.RuleStoryActivity;
import com.velrorix.ui.activity.story.StoryGroupActivity;
import com.velrorix.ui.activity.story.StoryIntroActivity;
import com.velrorix.ui.customview.GGDialog;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ShareUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * story的概要简介页面
 */
public class StoryPlotFragment extends Fragment {
    /**
     * Stays null until the info response reports "0" or "1", and while it is null the fave button
     * ignores clicks. In both initData and the click handler, false goes with the
     * action_icon_faved image and true with action_icon_fave.
     */
    private Boolean isPraised;
    private ScrollView mScrollView;
    private View chatView;
    /**
     * relation and creatorId come from the intent extras; onCreateView replaces a missing value
     * with "none".
     */
    private String storyId, creatorId, relation, portrait;
    private String storyimg;
    private TextView tv_title, tv_creatorName, tv_createTime, tv_intro;
    private ImageView action_fave, iv_apply_play, storyInfoImg;
    private String title, introContent;
    /**
     * Built only when the info response has result "1". The intro, main, person, rule and join
     * buttons treat null as still loading and show a wait toast instead.
     */
    private StoryEntity storyEntity;
    /**
     * Assigned when the connector reports the service is connected; the join handler reads it to
     * get the login id and to send the add-member request.
     */
    private IMService imService;
    /**
     * Filled from the response's "groups" array with each group's id, title and isplay flag; the
     * join handler chooses its target group from this list.
     */
    private ArrayList<GroupsEntity> arr_group = new ArrayList<>();
    /**
     * True when relation is "owner" or the creator id matches the login id. It is passed on to
     * every child screen and to the group-select screen.
     */
    private boolean IS_ADMIN = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imServiceConnector.connect(getActivity());
        // The extras are read in onCreate, before any view exists, because initData needs storyId
        // right away to build its request.
        storyId = getActivity().getIntent().getStringExtra("STORY_ID");
        creatorId = getActivity().getIntent().getStringExtra("CREATOR_ID");
        relation = getActivity().getIntent().getStringExtra("relation");
        // The request starts here, but its callback writes into views and into storyInfoList,
        // which are created in onCreateView. It therefore depends on the view being built before
        // the response arrives; otherwise the resulting exception is caught and only printed.
        initData();
    }

    private ArrayList<StoryEntity> storyInfoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        storyInfoList = new ArrayList<StoryEntity>();
        chatView = inflater.inflate(R.layout.fragment_about_play_new, container, false);
        // The login id is turned into a string so it can be compared with the string creatorId
        // taken from the intent.
        final String myId = "" + IMLoginManager.instance().getLoginId();
        initView();
        // Defaulting to "none" keeps the equals calls below off null and matches neither "owner"
        // nor "member", so a missing relation falls into the join branch.
        if (relation == null) {
            relation = "none";
        }
        if (creatorId == null) {
            creatorId = "none";
        }
        // An "owner" relation or a matching creator id is enough for admin rights: it reveals the
        // group-management entry and the read-permission entry.
        if (relation.equals("owner") || creatorId.equals(myId)) {//表明自己已经是该剧的主人
            IS_ADMIN = true;
            chatView.findViewById(R.id.storyGroup).setVisibility(View.VISIBLE);
            chatView.findViewById(R.id.storyGroup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), StoryGroupActivity.class);
                    i.putExtra("STORY_ID", storyId);
                    startActivity(i);
                }
            });

            chatView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            chatView.findViewById(R.id.isRead).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//读剧权限设置
                    Intent i = new Intent(getActivity(), ReadRightSettingActivity.class);
                    i.putExtra("STORY_ID", storyId);
                    startActivity(i);
                }
            });
        }
        //{申请加入该剧;  表明该用户尚未成为该剧成员}
        if (relation.equals("owner") || relation.equals("member")) {
            chatView.findViewById(R.id.action_chat).setVisibility(View.VISIBLE);
            chatView.findViewById(R.id.action_join).setVisibility(View.GONE);
            chatView.findViewById(R.id.action_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IMUIHelper.openStoryGroupSelectActivity(getActivity(), storyId, IS_ADMIN);
                }
            });

        } else {
            iv_apply_play = (ImageView) chatView.findViewById(R.id.iv_apply_play);
            iv_apply_play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (storyEntity == null) {
                        Toast.makeText(getActivity(), "正在请求数据，请稍候", Toast.LENGTH_SHORT).show();
                    } else {
                        String adminId = storyEntity.getCreatorid();

                        String groupId = "";
                        // If the story's creator is the current user, it only shows an "already a
                        // member" dialog and sends no request.
                        if (Integer.valueOf(adminId) == imService.getLoginManager().getLoginId()) {
                            new GGDialog().showOneSelectDialog(getActivity(), "您已经是该剧成员");
                        } else {
                            // Scans every group and keeps the id of the last one whose isPlay is
                            // "0". For example, with flags "1", "0", "0" the third group's id is
                            // used.
                            for (int i = 0; i < arr_group.size(); i++) {
                                if (arr_group.get(i).getIsPlay().equals("0")) {
                                    groupId = arr_group.get(i).getGroupId();
                                }
                            }
                            // With no qualifying group it returns silently, and the button stays
                            // clickable.
                            if (groupId.isEmpty()) {
                                return;
                            }
                            Set<Integer> memberIds = new HashSet<Integer>();
                            // Sends an add-member request addressed to the creator's id and the
                            // chosen group, with an empty member set. Both ids are parsed from
                            // strings, so a non-numeric value throws NumberFormatException.
                            imService.getMessageManager().sendMsgGroupAddMemberReq(Integer.valueOf(adminId), Integer.valueOf(groupId), memberIds);

                            //弹出框
                            new GGDialog().showOneSelectDialog(getActivity(), "申请加入:" + title);
                            //不可点击
                            iv_apply_play.setClickable(false);
                        }
                    }
                }
            });
        }

        mScrollView = (ScrollView) chatView.findViewById(R.id.scroll);
        return chatView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the connect call in onCreate.
        imServiceConnector.disconnect(getActivity());
    }

    private IMServiceConnector imServiceConnector = new IMServiceConnector() {

        @Override
        public void onServiceDisconnected() {
        }

        @Override
        public void onIMServiceConnected() {
            imService = imServiceConnector.getIMService();
        }
    };

    /**
     * Looks up the header views that the info response fills and attaches the button handlers. It
     * must run before that response is handled, because the callback writes into these fields.
     */
    private void initView() {
        tv_title = (TextView) chatView.findViewById(R.id.title);
        tv_creatorName = (TextView) chatView.findViewById(R.id.creatorname);
        tv_createTime = (TextView) chatView.findViewById(R.id.createtime);
        tv_intro = (TextView) chatView.findViewById(R.id.intro);
        storyInfoImg = (ImageView) chatView.findViewById(R.id.storyInfoImg);
        action_fave = (ImageView) chatView.findViewById(R.id.action_fave);

        chatView.findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // introContent, title and storyimg stay null until the info response succeeds. The
                // share link is built only from storyId.
                new ShareUtil(getActivity()).addCustomPlatforms(introContent, "http://203.0.113.2:88/ichees/read?storyid=" + storyId, title, storyimg);

            }
        });

        action_fave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPraised == null) {
                    return;
                }
                // Flips the state and swaps the image first, then sends the new state. The
                // request's outcome never changes the icon or the flag back.
                if (isPraised) {//如果已经点赞, 取消点赞
                    action_fave.setImageResource(R.drawable.action_icon_faved);
                    isPraised = false;
                    PraiseStory(isPraised);
                } else {
                    action_fave.setImageResource(R.drawable.action_icon_fave);
                    isPraised = true;
                    PraiseStory(isPraised);
                }
            }
        });

        /**
         *intro
         */
        chatView.findViewById(R.id.storyIntro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intro button forwards storyEntity's intro text, so it has to wait for the
                // info response.
                if (storyEntity == null) {
                    Toast.makeText(getActivity(), "正在请求数据，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(getActivity(), StoryIntroActivity.class);
                    i.putExtra("IS_ADMIN", IS_ADMIN);
                    i.putExtra("storyid", storyId);
                    i.putExtra("intro", storyEntity.getIntro());
                    startActivity(i);
                }
            }
        });
        /**
         * main
         */
        chatView.findViewById(R.id.storyMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storyEntity == null) {
                    Toast.makeText(getActivity(), "正在请求数据，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(getActivity(), MainStoryActivity.class);
                    i.putExtra("creatorid", creatorId);
                    i.putExtra("storyid", storyId);
                    i.putExtra("IS_ADMIN", IS_ADMIN);
                    startActivity(i);
                }
            }
        });
        /**
         * mian person
         */
        chatView.findViewById(R.id.mianPerson).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storyEntity == null) {
                    Toast.makeText(getActivity(), "正在请求数据，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(getActivity(), MainPersonActivity.class);
                    i.putExtra("creatorid", creatorId);
                    i.putExtra("storyid", storyId);
                    i.putExtra("IS_ADMIN", IS_ADMIN);
                    startActivity(i);
                }
            }
        });
        /**
         * rule
         */
        chatView.findViewById(R.id.storyRule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storyEntity == null) {
                    Toast.makeText(getActivity(), "正在请求数据，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    // The rule screen gets the rule text from storyEntity, along with the admin
                    // flag and the story id.
                    Intent i = new Intent(getActivity(), RuleStoryActivity.class);
                    i.putExtra("IS_ADMIN", IS_ADMIN);
                    i.putExtra("storyid", storyId);
                    i.putExtra("rule", storyEntity.getRule());
                    startActivity(i);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Posts the login id as uid and the story id as id. The login id comes from IMLoginManager
        // directly, not from imService, because the service may not be connected yet.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", IMLoginManager.instance().getLoginId() + "");
        params.addBodyParameter("id", storyId);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/GetStoryInfo",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // This is the only place storyInfoList is touched after onCreateView
                        // creates it.
                        storyInfoList.clear();
                        JSONObject msg;
                        try {
                            msg = new JSONObject(responseInfo.result);
                            String result = msg.getString("result");
                            // Only result "1" fills anything. Any other value leaves the views
                            // empty and storyEntity null.
                            if (result.equals("1")) {
                                SimpleDateFormat dateformat = new SimpleDateFormat("MM-dd HH:mm");
                                String datemills = msg.get("createtime").toString();
                                // createtime is in seconds, so it is multiplied by 1000 to get
                                // milliseconds. For example, 60 becomes 60000 ms, one minute past
                                // the epoch, formatted in the device's time zone as "MM-dd HH:mm".
                                String time = dateformat.format(new Date(Long.parseLong(datemills) * 1000));
                                tv_creatorName.setText(msg.get("creatorname").toString());
                                tv_createTime.setText(time);
                                introContent = msg.get("intro").toString();
                                title = msg.get("title").toString();

                                String isPraiseUser = msg.get("ispraisedbyuser").toString();
                                // Only "0" or "1" set isPraised. Any other value leaves it null,
                                // which disables the fave button.
                                if (isPraiseUser.equals("0")) {
                                    action_fave.setImageResource(R.drawable.action_icon_faved);
                                    isPraised = false;
                                } else if (isPraiseUser.equals("1")) {
                                    action_fave.setImageResource(R.drawable.action_icon_fave);
                                    isPraised = true;
                                }

                                tv_title.setText(title);
                                portrait = msg.get("portrait").toString();
                                storyimg = msg.get("storyimg").toString();

                                storyEntity = new StoryEntity();
                                // The numeric id field is parsed from its string form. A
                                // non-numeric id throws, and the catch below abandons the rest of
                                // the parsing, including the groups and the image.
                                storyEntity.setId(Integer.valueOf(msg.get("id").toString()));
                                storyEntity.setTitle(title);
                                storyEntity.setPortrait(portrait);
                                storyEntity.setPraisenum(msg.get("praisenum").toString());
                                storyEntity.setIntro(introContent);
                                storyEntity.setCreatetime(msg.get("createtime").toString());
                                storyEntity.setCreatorid(msg.get("creatorid").toString());
                                storyEntity.setIspraisedByUser(msg.get("ispraisedbyuser").toString());
                                storyEntity.setRule(msg.get("rule").toString());


                                // Groups are appended to arr_group in response order; the join
                                // handler later takes the last one with isplay "0".
                                JSONArray arr = msg.getJSONArray("groups");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject group_obj = (JSONObject) arr.getJSONObject(i);
                                    GroupsEntity grp = new GroupsEntity();
                                    grp.setGroupId(group_obj.getString("groupid"));
                                    grp.setTitle(group_obj.getString("title"));
                                    grp.setIsPlay((group_obj.getString("isplay")));
                                    arr_group.add(grp);
                                }

                                // The same default story background is shown while the cover image
                                // loads and if loading fails.
                                BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
                                bitmapUtils.configDefaultLoadingImage(R.drawable.default_cont_story_bg);
                                bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_cont_story_bg);
                                bitmapUtils.display(storyInfoImg, storyimg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request is ignored, so storyEntity stays null and the gated buttons
                    // keep showing the wait toast.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }
                });
    }

    /**
     * 对Story点赞
     */
    private void PraiseStory(Boolean isPraised) {
        // Sends behavior "1" when the new state is praised and "0" when it is cancelled, together
        // with the login id and the story id.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", IMLoginManager.instance().getLoginId() + "");
        params.addBodyParameter("storyid", storyId);
        if (isPraised) {
            params.addBodyParameter("behavior", "1");
        } else {
            params.addBodyParameter("behavior", "0");
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                "http://203.0.113.1:10001/PraiseStory",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        JSONObject msg;
                        try {
                            msg = new JSONObject(responseInfo.result);
                            String result = msg.getString("result");
                            // The same toast is shown for result "1" whether the request praised
                            // or cancelled. Any other result shows nothing.
                            if (result.equals("1")) {
                                Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed request is ignored, and the icon and flag keep the value set before
                    // the request was sent.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }
                });
    }

}
