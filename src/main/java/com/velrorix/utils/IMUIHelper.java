/*
 * Static navigation helpers: each method builds an explicit Intent for one screen, packs its
 * arguments as string-keyed extras, and starts that screen either plainly or for a result with a
 * fixed request code that the calling Activity must match in onActivityResult. A few screens get
 * their input through shared static or singleton state, YXRNComDetail.mCurrentTheaterId or
 * SquareCommentManager, which must be set before the launch. openLink maps yuxi-scheme links onto
 * these same helpers, and openTopicActivity puts a screen behind an asynchronous server check. Two
 * helpers do no navigation: one picks a default avatar, the other loads images through Universal
 * Image Loader.
 */
package com.velrorix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.im.activitys.FragmentModelAct;
import com.im.activitys.FragmentWdAct;
import com.im.basemng.FriendGroupManager;
import com.im.basemng.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.BookDetailResult;
import com.velrorix.JsonBean.FG_GroupJsonBean;
import com.velrorix.R;
import com.velrorix.config.IntentConstant;
import com.velrorix.imservice.entity.ImageMessage;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.SquareCommentManager;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.rn.RnDetailActivity;
import com.velrorix.rn.RnMainActivity;
import com.velrorix.rn.components.YXRNComDetail;
import com.velrorix.ui.activity.add.BindMobileActivity;
import com.velrorix.ui.activity.add.CreateFamilyActivity;
import com.velrorix.ui.activity.add.PersonCardActivity;
import com.velrorix.ui.activity.add.ReleaseTopicActivity;
import com.velrorix.ui.activity.chat.AddOrEditDoActivity;
import com.velrorix.ui.activity.chat.EditFriendGroupActivity;
import com.velrorix.ui.activity.chat.EditRemarkNameActivity;
import com.velrorix.ui.activity.chat.FamilyDataActivity;
import com.velrorix.ui.activity.chat.FriendGroupManagerActivity;
import com.velrorix.ui.activity.chat.FriendSearchActivity;
import com.velrorix.ui.activity.chat.FriendSettingActivity;
import com.velrorix.ui.activity.chat.GroupMessageSettingActivity;
import com.velrorix.ui.activity.chat.SearchFamilyActivity;
import com.velrorix.ui.activity.home.FriendListActivity;
import com.velrorix.ui.activity.home.HisFamilyE;
import com.velrorix.ui.activity.home.Hisfamily;
import com.velrorix.ui.activity.home.Hisplay;
import com.velrorix.ui.activity.home.OtherHomeActivity;
import com.velrorix.ui.activity.newchat.DramaGroupAct;
import com.velrorix.ui.activity.newchat.GroupMemberAct;
import com.velrorix.ui.activity.other.FavorOrCollectActivity;
import com.velrorix.ui.activity.other.GroupMemberInviteActivity;
import com.velrorix.ui.activity.other.InvitedGroupMembersActivity;
import com.velrorix.ui.activity.other.LoginMobileActivity;
import com.velrorix.ui.activity.other.ModifyFamilyPersonInfoActivity;
import com.velrorix.ui.activity.other.ModifyMyStoryActivity;
import com.velrorix.ui.activity.other.PreviewReadImgActivity;
import com.velrorix.ui.activity.other.ReportActivity;
import com.velrorix.ui.activity.other.SplashActivity;
import com.velrorix.ui.activity.other.WebViewFragmentActivity;
import com.velrorix.ui.activity.square.ReportCommentActivity;
import com.velrorix.ui.activity.square.ResponseFloorActivity;
import com.velrorix.ui.activity.square.SquareCommentActivity;
import com.velrorix.ui.activity.story.AddGroupAnnouncementActivity;
import com.velrorix.ui.activity.story.ApplyRoleActivity;
import com.velrorix.ui.activity.story.CopyRightActivity;
import com.velrorix.ui.activity.story.GroupAnnouncementActivity;
import com.velrorix.ui.activity.story.ReadRightSettingActivity;
import com.velrorix.ui.activity.story.StoryEditActivity;
import com.velrorix.ui.activity.story.StoryPersonSettingModuleActivity;
import com.velrorix.ui.activity.story.ZiXiDetailsActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责Activity之间的跳转
 */
public class IMUIHelper {

    /**
     * Starts login in a fresh task: NEW_TASK together with CLEAR_TASK removes every Activity
     * already in the task, so Back from login cannot return to the screens of the previous
     * session. setFlags replaces any flags rather than adding to them.
     */
    public static void openLoginActivity(Context ctx) {
        Intent intent = new Intent(ctx, LoginMobileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ctx.startActivity(intent);
    }

    /**
     * Generic launcher for screens that need no extras; cls must be an Activity declared in the
     * manifest, or startActivity throws ActivityNotFoundException.
     */
    public static void openActivity(Context ctx, Class<?> cls){
        Intent intent = new Intent(ctx, cls);
        ctx.startActivity(intent);
    }

    /**
     * Hands off to the React Native host with mode 1, the same mode openLink uses for createStory;
     * openCreateZiXiActivity uses mode 3.
     */
    public static void openCreateStoryActivity_New(Context ctx){
        RnMainActivity.startRnActivity(ctx, 1);
    }

    public static void openCreateFamilyActivity(Context ctx){
        Intent intent = new Intent(ctx, CreateFamilyActivity.class);
        ctx.startActivity(intent);
    }

    public static void openFamilySearchActivity(Context ctx){
        Intent intent = new Intent(ctx, SearchFamilyActivity.class);
        ctx.startActivity(intent);
    }
    public static void openHisfamilyActivity(Context ctx){
        Intent intent = new Intent(ctx, Hisfamily.class);
        ctx.startActivity(intent);
    }
    public static void openHisplayActivity(Context ctx){
        Intent intent = new Intent(ctx, Hisplay.class);
        ctx.startActivity(intent);
    }
    public static void openCopyRightActivity(Context ctx , String storyId ,String copyRightUrl){
        Intent intent = new Intent(ctx, CopyRightActivity.class);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("CORY_RIGHT_URL", copyRightUrl);
        ctx.startActivity(intent);
    }
    public static void openGroupMessageSettingActivity(Context ctx , String sessionKey){
        Intent intent = new Intent(ctx, GroupMessageSettingActivity.class);
        intent.putExtra("SESSION_KEY", sessionKey);
        ctx.startActivity(intent);
    }

    /**
     * The announcement list and the add-announcement screen below take the same GROUP_ID and
     * GROUP_CHAT extras.
     */
    public static void openGroupAnnouncementActivity(Context ctx , String groupId ,boolean chat){
        Intent intent = new Intent(ctx, GroupAnnouncementActivity.class);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("GROUP_CHAT", chat);
        ctx.startActivity(intent);
    }
    public static void openAddGroupAnnouncementActivity(Context ctx , String groupId ,boolean chat){
        Intent intent = new Intent(ctx, AddGroupAnnouncementActivity.class);
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("GROUP_CHAT", chat);
        ctx.startActivity(intent);
    }
    /**
     * Casts ctx to Activity to start for a result with request code 222, so ctx must really be an
     * Activity or a ClassCastException is thrown; the caller's onActivityResult must check for
     * 222.
     */
    public static void openReadRightSettingActivity(Context ctx , String storyId , String permission){
        Intent intent = new Intent(ctx, ReadRightSettingActivity.class);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("PERMISSION", permission);
        ((Activity) ctx).startActivityForResult(intent, 222);
    }

    /**
     * Carries four string extras; note that relation uses a lower-case key while the others are
     * upper case.
     */
    public static void openStoryEditActivity(Context context, String storyId, String creatorId, String relation, String permission) {
        Intent intent = new Intent(context, StoryEditActivity.class);
        intent.putExtra("CREATOR_ID", creatorId);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("relation", relation);
        intent.putExtra("PERMISSION", permission);
        context.startActivity(intent);
    }

    public static void openFriendSearchActivity(Context ctx) {
        Intent intent = new Intent(ctx, FriendSearchActivity.class);
        ctx.startActivity(intent);
    }

    public static void openFeedActivity(Context ctx , String feedId , String textId){
        Intent intent = new Intent(ctx, FragmentModelAct.class);
        intent.putExtra("FLAG_FEED_ID",feedId);
        intent.putExtra("FLAG_FEED_COMMENT_ID",textId);
        ctx.startActivity(intent);
    }


    /**
     * This overload takes an Activity and starts for a result with the caller's own request code;
     * the enum type travels as a Serializable extra, which every Java enum is.
     */
    public static void openFamilyDataActivity(Activity ctx, IntentConstant.FamilyDataActivityType type, String familyid,int requestcode) {
        Intent intent = new Intent(ctx, FamilyDataActivity.class);
        intent.putExtra("FamilyDataActivity_Type", type);
        intent.putExtra("family_id",familyid);
        ctx.startActivityForResult(intent,requestcode);
    }

    /**
     * This overload works from any Context, adds FAMILY_TYPEID and expects no result.
     */
    public static void openFamilyDataActivity(Context ctx, IntentConstant.FamilyDataActivityType type, String familyid,String typeId) {
        Intent intent = new Intent(ctx, FamilyDataActivity.class);
        intent.putExtra("FamilyDataActivity_Type", type);
        intent.putExtra("family_id",familyid);
        intent.putExtra("FAMILY_TYPEID", typeId);
        ctx.startActivity(intent);
    }

    /**
     * addFlags with NEW_TASK lets this start from a non-Activity Context such as a service or the
     * application context, and keeps any other flags.
     */
    public static void openFamilyDataActNew(Context ctx, IntentConstant.FamilyDataActivityType type, String familyid) {
        Intent intent = new Intent(ctx, FamilyDataActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FamilyDataActivity_Type", type);
        intent.putExtra("family_id", familyid);
        ctx.startActivity(intent);
    }

    public static void openModifyFamilyPersonInfoActivity(Context ctx, IntentConstant.ModifyFamilyPersonInfoActivityTYPE type, String familyid) {
        Intent intent = new Intent(ctx, ModifyFamilyPersonInfoActivity.class);
        intent.putExtra("ModifyFamilyPersonInfoActivity_TYPE", type);
        intent.putExtra("family_id",familyid);
        ctx.startActivity(intent);
    }

// 开启群成员邀请页面
    public static void openGroupMemberInviteActivity(Context ctx ,String groupid, ArrayList<String> members) {
        // The member id list travels as a String ArrayList extra under the key members.
        Intent intent = new Intent(ctx,GroupMemberInviteActivity.class);
        intent.putExtra("groupid", groupid);
        intent.putStringArrayListExtra("members", members);
        ctx.startActivity(intent);
    }
    //已邀请的剧组成员页面
    public static void openInvitedGroupMembersActivity(Context ctx , String groupid ,String storyid,String shenheId){
        // Only groupid and storyid are put on the intent for the invited-members screen.
        Intent intent = new Intent(ctx,InvitedGroupMembersActivity.class);
        intent.putExtra("groupid", groupid);
        intent.putExtra("storyid", storyid);
        ctx.startActivity(intent);
    }

    //创建自戏
    public static void openCreateZiXiActivity(Context context) {
        // Mode 3 is the same mode openLink uses for createSelfStory.
        RnMainActivity.startRnActivity(context, 3);
    }

    //创建话题
    public static void openTopicActivity(final Context context) {
        // Asks the server whether a topic may be created before opening the editor. The call is
        // asynchronous, so this method returns at once and the editor opens, if at all, from the
        // callback; the captured context must still be usable when the response arrives.
        OkHttpClientManager.getAsyn("http://star.example/api/v3/topic/check", new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                // A null or empty body is ignored and the user gets no feedback.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // A body that is not valid JSON, or a result that is not a number, throws
                        // JSONException, which is caught and dropped, so nothing is shown.
                        JSONObject object = new JSONObject(response);
                        // Only result equal to 1 opens ReleaseTopicActivity; for example
                        // {"result":0,"describe":"..."} shows the describe text as a short toast,
                        // and a body with neither field shows nothing.
                        if (object.has("result") && object.getInt("result") == 1) {
                            Intent intent = new Intent(context, ReleaseTopicActivity.class);
                            context.startActivity(intent);
                        } else {
                            if (object.has("describe")) {
                                Toast.makeText(context, object.getString("describe"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                // Transport failures show a fixed retry toast instead.
                Toast.makeText(context, "网络错误，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //编辑自戏
    public static void openZiXiModifyActivityForResult(Context context, String storyid, BookDetailResult.DetatilsEntity bookDetailResult){
        // Starts for a result with request code 1 through a cast, so context must be an Activity;
        // the entity goes on the intent under hisbook_entity, so its type must be one that
        // putExtra accepts.
        Intent intent = new Intent(context, ModifyMyStoryActivity.class);
        intent.putExtra("STORY_ID",storyid);
        intent.putExtra("hisbook_entity", bookDetailResult);
        ((Activity) context).startActivityForResult(intent, 1);

    }

    //举报界面
    public static void openReportActivity(Context context, String storyId, String type) {
        // Generic report screen with a type chosen by the caller.
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("REPORT_TYPE", type);
        context.startActivity(intent);
    }
    //举报人的界面
    public static void openReportPersonActivity(Context context, String personId) {
        // Same screen with REPORT_TYPE fixed to PERSON_ID and the id stored under that same key,
        // so the receiver can branch on REPORT_TYPE.
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("REPORT_TYPE", "PERSON_ID");
        intent.putExtra("PERSON_ID", personId);
        context.startActivity(intent);
    }
    //编辑备注界面
    public static void openEditRemarkNameActivity(Context context, String uid,String remark_name) {
        // Request code 56 through an Activity cast; the caller must handle 56 to get the edited
        // remark.
        Intent intent = new Intent(context, EditRemarkNameActivity.class);
        intent.putExtra("UID",uid);
        intent.putExtra("REMARK_NAME",remark_name);
        ((Activity) context).startActivityForResult(intent, 56);
    }
    //好友设置界面
    public static void openFriendSettingActivity(Context context, String personId) {
        // Request code 57 through an Activity cast, so context must be an Activity.
        Intent intent = new Intent(context, FriendSettingActivity.class);
        intent.putExtra("PERSON_ID", personId);
        ((Activity) context).startActivityForResult(intent, 57);
    }
    //编辑好友分类
    public static void openEditFriendGroupActivity(Context context, String uid) {
        // Looks up the friend's current group in the FriendGroupManager singleton; if uid belongs
        // to no group the lookup returns null and nothing opens, with no message. Otherwise the
        // screen starts with request code 58 and context must be an Activity.
        FG_GroupJsonBean groupBean=FriendGroupManager.getInstance().getGroupByUid(uid);
        if(groupBean!=null){
        Intent intent = new Intent(context, EditFriendGroupActivity.class);
        intent.putExtra("GROUP_ID",groupBean.getGroupid());
        intent.putExtra("UID", uid);
        ((Activity) context).startActivityForResult(intent, 58);
    }}

    public static void openFriendGroupManagerActivity(Context context) {
        Intent intent = new Intent(context, FriendGroupManagerActivity.class);
        context.startActivity(intent);
    }

    public static void openHisFamilyEActivity(Context context, String uid) {
        Intent intent = new Intent(context, HisFamilyE.class);
        intent.putExtra("UID", uid);
        context.startActivity(intent);
    }

    public static void openAddOrEditDoActivity(Context context, String title,String content,String type) {
        Intent intent = new Intent(context, AddOrEditDoActivity.class);
        intent.putExtra("TITLE",title);
        intent.putExtra("CONTENT",content);
        intent.putExtra("TYPE",type);
        context.startActivity(intent);
    }

    /**
     * TYPE is a string code; openLink passes "0" for likes and "1" for collections.
     */
    public static void openFavorOrCollectActivity(Context context, String type,String fromUser) {
        Intent intent = new Intent(context, FavorOrCollectActivity.class);
        intent.putExtra("TYPE",type);
        intent.putExtra("FROMUSER",fromUser);
        context.startActivity(intent);
    }

    //我的角色的详情
    public static void openHisGroupCardActivity(Context context, String uid,String storyId,String createrId ,String portrait) {
        // Same extras as openHisGroupCardForResult, but this one starts without expecting a
        // result.
        Intent intent = new Intent(context, PersonCardActivity.class);
        intent.putExtra("UID", uid);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("portrait",portrait);
        intent.putExtra("CREATOR_ID",createrId);
        context.startActivity(intent);
    }

    //我的角色的详情
    public static void openHisGroupCardForResult(Activity act, String uid, String storyId, String createrId, String portrait) {
        // Takes an Activity directly, so no cast is needed, and uses request code 3.
        Intent intent = new Intent(act, PersonCardActivity.class);
        intent.putExtra("UID", uid);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("portrait",portrait);
        intent.putExtra("CREATOR_ID",createrId);
        act.startActivityForResult(intent, 3);
    }

    //戏属群列表
    public static void openStoryGroupDetailsActivity(Context context, String title, String playGroup, String chatGroup) {
        // Passes the title, play group id and chat group id under FLAG_GROUP_* keys.
        Intent i = new Intent(context,DramaGroupAct.class);
         i.putExtra("FLAG_GROUP_TITLE", title);
         i.putExtra("FLAG_GROUP_MAIN", playGroup);
         i.putExtra("FLAG_GROUP_CHAT", chatGroup);
         context.startActivity(i);
    }
  //群成员界面
    public static void openGroupMember(Activity context, String title, String creatId, String group,boolean isMember,int type) {
        // Starts for a result with request code 9103; the member flag is a boolean and type an int
        // extra.
        Intent i = new  Intent(context,GroupMemberAct.class);
        i.putExtra("FLAG_GROUP_TITLE", title);
        i.putExtra("FLAG_GROUP_CREATOR", creatId);
        i.putExtra("FLAG_GROUP_MAIN", group);
        i.putExtra("FLAG_GROUP_BEMEMBER",isMember);
        i.putExtra("FLAG_GROUP_TYPE", type);
        context.startActivityForResult(i,9103);
    }
    //参演设置
    public static void openStoryPersonSettingModuleActivity(Context context,String storyId) {
        Intent intent = new Intent(context,StoryPersonSettingModuleActivity.class);
        intent.putExtra("STORY_ID",storyId);
        context.startActivity(intent);
    }


    //图片预览查看
    public static void OpenPreviewReadImaActivity(Context context, ArrayList<ImageMessage> message, String position) {
        // Wraps the data in a Bundle with putSerializable; ArrayList is Serializable, but its
        // ImageMessage elements must be too for the Bundle to be marshalled. position is a String
        // here, not an int index.
        Intent intent = new Intent(context, PreviewReadImgActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("CUR_MESSAGE",message);
        bundle.putSerializable("POSITION",position);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //回复楼层
    public static void openResponseFloorActivity(Context context,String floorNum,String userName,String userId,String commentid ,String childCommentId) {
        // Reply-to-floor screen fed with five string extras from the comment being answered.
        Intent intent=new Intent(context, ResponseFloorActivity.class);
        intent.putExtra("FLOOR_NUMBER",floorNum);
        intent.putExtra("FLOOR_USERNAME",userName);
        intent.putExtra("FLOOR_USERID",userId);
        intent.putExtra("FLOOR_COMMENTID",commentid);
        intent.putExtra("FLOOR_CHILD_TOPICID",childCommentId);
        context.startActivity(intent);
    }

    //通知栏回复楼层
    public static void openResponseFloorActivity(Context context, SquareCommentActivity.SquareCommentType squareCommentType,String passId,String commentid) {
        // Notification variant: the comment type and id are passed through the
        // SquareCommentManager singleton, and only the comment id and a notice flag go on the
        // intent.
        Intent intent=new Intent(context, ResponseFloorActivity.class);
        // The enum is stored by its name string, the same form openLink uses for topic links.
        SquareCommentManager.getInstance().setType(squareCommentType.toString());
        // Only the story and topic types set an id here; this switch sets no id for any other
        // SquareCommentType.
        switch (squareCommentType){
            case FLOOR_TYPE_STORY://剧本
                SquareCommentManager.getInstance().setStoryId(passId);
                break;
            case FLOOR_TYPE_TOPIC:
                SquareCommentManager.getInstance().setTopicId(passId);
                break;
        }
        intent.putExtra("FLOOR_COMMENTID",commentid);
        // FLOOR_IS_NOTICE true, with no floor number or user extras, marks this path apart from
        // the overload above.
        intent.putExtra("FLOOR_IS_NOTICE",true);
        context.startActivity(intent);
    }

    //举报回复楼层
    public static void openReportCommentActivty(Context context,String reportId,String type){
        // The report id key is spelled FlOOR_REPORTID with a lower-case l; the receiver must read
        // that exact string.
        Intent intent=new Intent(context, ReportCommentActivity.class);
        intent.putExtra("FlOOR_REPORTID",reportId);
        intent.putExtra("FLOOR_REPORTTYPE",type);
        context.startActivity(intent);
    }
    /**
     * EVENT_ID is only added when it is non-empty, so the receiver finds it missing rather than
     * empty. The invited boolean is stored under the CREATOR_ID key, and the screen starts with
     * request code 0 on the given Activity.
     */
    public static void openRoleApplyActivity(Activity context,String storyId,String eventId,boolean invited){
        Intent intent=new Intent(context,ApplyRoleActivity.class);
        intent.putExtra("STORY_ID",storyId);
        if(!TextUtils.isEmpty(eventId))
        intent.putExtra("EVENT_ID",eventId);
        intent.putExtra("CREATOR_ID",invited);
        context.startActivityForResult(intent,0);
    }
    public static void openMyRoleAuditActivity(Context context){
        Intent intent=new Intent(context,FriendListActivity.class);
        context.startActivity(intent);
    }
    /**
     * 打开手机绑定页面
     * @param context
     */
    public static void openBindMobileActivity(Context context){
        Intent intent=new Intent(context, BindMobileActivity.class);
        context.startActivity(intent);
    }

    /**
     * setFlags with NEW_TASK lets this start from any Context, including the one openLink
     * receives; it replaces any other flags.
     */
    public static void openUserInfo(Context context, String personId) {
        Intent i = new Intent(context, OtherHomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("PERSON_ID",personId);
        context.startActivity(i);
    }

    /**
     * The story id goes through the shared static YXRNComDetail.mCurrentTheaterId rather than an
     * extra, so it must be assigned before startActivity, and each call overwrites the value the
     * last caller set.
     */
    public static void openStoryDetail(Context context, String storyId) {
        YXRNComDetail.mCurrentTheaterId = storyId;
        Intent intent1 = new Intent(context, RnDetailActivity.class);
        context.startActivity(intent1);
    }

    /**
     * Same as openStoryDetail, plus NEW_TASK so it can start from a non-Activity Context.
     */
    public static void openStoryDetailNew(Context context, String storyId) {
        YXRNComDetail.mCurrentTheaterId = storyId;
        Intent intent1 = new Intent(context, RnDetailActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent1);
    }

    public static void openSplashActivity(Context ctx) {
        Intent intent = new Intent(ctx, SplashActivity.class);
        ctx.startActivity(intent);
    }
    /**
     * 根据会话类型返回默认头像
     */
    public static int getDefaultAvatarResId(int sessionType) {
        // Maps 1 to friend_headimg and 2 to head_img; any other value, such as 0 or 3, returns
        // friend_headimg, the initial value.
        int defaultAvatarId = R.drawable.friend_headimg;
        if (sessionType == 1) {
            defaultAvatarId = R.drawable.friend_headimg;
        } else if (sessionType == 2) {
            defaultAvatarId = R.drawable.head_img;
        }else{
            if (sessionType == 2) {
                defaultAvatarId = R.drawable.discussion_group_default;
            }
        }
        return defaultAvatarId;
    }

    /**
     * 1. 最好给默认的值
     * 2. 给出合适的宽高，不要太大，否则可能会出现OOM
     * 3. resourceUri形如 ： "file://" + 本地图片路径
     */
    public static void displayImage(ImageView imageView,String resourceUri,int defeaultResourceId,int roundPixel){
        // Logs the request before validation, so calls that are rejected still show up in the log.
        Logger logger = Logger.getLogger(IMUIHelper.class);
        logger.d("displayimage#displayImage resourceUri:%s, defeaultResourceId:%d", resourceUri, defeaultResourceId);
        // Turns null into an empty string so the emptiness check and the loader both get a
        // non-null URI.
        if(resourceUri == null) resourceUri = "";
        // Resource ids of zero or below count as no default image.
        boolean showDefault = defeaultResourceId > 0;
        // Example: a null URI with default id 0 logs an error and returns, leaving whatever the
        // ImageView already shows.
        if(TextUtils.isEmpty(resourceUri)&&!showDefault){
            logger.e("displayimage#, unable to display image");
            return;
        }
        DisplayImageOptions options;
        // With a default, one resource serves for loading, empty URI and failure; for example an
        // empty URI with head_img shows head_img. RoundedBitmapDisplayer rounds corners by
        // roundPixel, EXACTLY scales to the target view, and RGB_565 uses 2 bytes per pixel
        // instead of 4 for ARGB_8888, halving bitmap memory.
        if(showDefault){
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defeaultResourceId) // 设置图片在下载期间显示的图片
                    .showImageForEmptyUri(defeaultResourceId)// 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(defeaultResourceId)   // 设置图片加载或解码过程中发生错误显示的图片
                    .cacheInMemory(true)				  // 设置下载的图片是否缓存在内存中
                    .cacheOnDisk(true)					 // 设置下载的图片是否缓存在SD卡中
                    .considerExifParams(true) 			    // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                    .displayer(new RoundedBitmapDisplayer(roundPixel))	//是否设置为圆角，弧度为多少
                    .imageScaleType(ImageScaleType.EXACTLY)  // 设置图片以如何的编码方式显示
                    .bitmapConfig(Bitmap.Config.RGB_565)     // 设置图片的解码类型
                    .build();
        }else{
            // Without a default only caching is set, so there is no placeholder and the view keeps
            // its previous content until the load ends.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        // The ImageLoader singleton must have been set up with a configuration before its first
        // use, or displayImage throws; no loading listener is attached.
        ImageLoader.getInstance().displayImage(resourceUri, imageView,options,null);
    }


    /**
     * 处理 yuxi 协议的链接，跳转到对应页面
     *
     * @param intent
     * @param context
     * @return 链接是否已被处理
     */
    public static boolean openLink(Intent intent, Context context) {
        // The logged-in uid is only used to build the level page URL further down.
        String uid = LoginManager.getInstance().getLoginUid(context);
        // A null context or intent returns false, so the caller can see the link was not handled.
        if (context == null || intent == null) {
            return false;
        }
        String scheme = intent.getScheme();
        // TextUtils.equals is null-safe, so an intent with no scheme also returns false here.
        if (!TextUtils.equals(scheme, "yuxi")) {
            return false;
        }
        Uri uri = intent.getData();
        String host = uri.getHost();
        String path = uri.getPath();
        if (!TextUtils.isEmpty(host)) {
            String id = "0";
            if (!TextUtils.isEmpty(path)
                    && path.length() > 1) {
                id = path.substring(1);
            }
            // This shared Intent is only used by the story case; the wd cases replace it with a
            // new one.
            Intent i = new Intent();
            switch (host) {
                case "person":
                    openUserInfo(context, id);
                    break;
                case "story":
                    YXRNComDetail.mCurrentTheaterId = id;
                    i.setClass(context, RnDetailActivity.class);
                    context.startActivity(i);
                    break;
                case "topic":
                    // Sets the comment type in the singleton before opening the topic, as the
                    // notification variant of openResponseFloorActivity does.
                    SquareCommentManager.getInstance().setType(SquareCommentActivity.SquareCommentType.FLOOR_TYPE_TOPIC.toString());
                    SquareCommentActivity.openSelf(context, id);
                    break;
                case "selfstory":
                    ZiXiDetailsActivity.openSelf(context, id, "");
                    break;
                case "officialStory":
                    YXAuthPlayManager.instance().enterAuthPlay(context, id, "");
                    break;
                case "createTopic":
                    // Goes through the asynchronous server check, so true is returned before it is
                    // known whether the editor will open.
                    IMUIHelper.openTopicActivity(context);
                    break;
                case "createStory":
                    RnMainActivity.startRnActivity(context, 1);
                    break;
                case "createSelfStory":
                    RnMainActivity.startRnActivity(context, 3);
                    break;
                // friend is accepted and returns true but opens nothing.
                case "friend":
                    break;
                case "family":
                    IMUIHelper.openHisFamilyEActivity(context, id);
                    break;
                case "wdCreate":
                    //唔的编辑器
                    i = new Intent(context, FragmentWdAct.class);
                    context.startActivity(i);
                    break;
                case "wdEdit":
                    //唔的编辑器
                    i = new Intent(context, FragmentWdAct.class);
                    i.putExtra("Wd_Novel_Edit", id);
                    context.startActivity(i);
                    break;
                case "like"://点赞
                    // Likes use type "0" and collections use "1", passing the link id as the
                    // source user.
                    IMUIHelper.openFavorOrCollectActivity(context, "0", id);
                    break;
                case "collection"://收藏
                    IMUIHelper.openFavorOrCollectActivity(context, "1", id);
                    break;
                case "friendList":
                    Intent intentA = new Intent(context, FriendListActivity.class);
                    context.startActivity(intentA);
                    break;
                case "level":
                    Intent intentL = new Intent(context, WebViewFragmentActivity.class);
                    // The uid from above is appended as a query parameter; it is used as returned,
                    // with no check.
                    intentL.putExtra("WEBVIEW_URL", "http://star.example/2d/how_to_upgrade.html?userId=" + uid);
                    context.startActivity(intentL);
                    break;
                // An unknown host returns false instead of opening anything.
                default:
                    return false;
            }
            // Every host matched above, friend included, reports the link as handled.
            return true;
        }
        // A yuxi link with an empty host is not handled.
        return false;
    }



}
