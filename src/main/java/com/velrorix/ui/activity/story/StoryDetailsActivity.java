/*
 * Shows one story's details: it loads the story over HTTP by the id taken from its intent, fills
 * the header, collection state, word count and categories, and swaps four tab fragments in one
 * shared container. The parsed reply, sdb, is the shared state that clicks, tabs and popups read,
 * so clicks do nothing until it arrives. Role membership is fetched on each start into a static
 * field that gates the chat and join buttons. Collection changes, deletion and closing are
 * reported back through broadcasts and EventBus events, and the cached details are cleared when
 * the activity is destroyed.
 */
package com.velrorix.ui.activity.story;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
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
import com.im.basemng.ConversationManager;
import com.im.basemng.LoginManager;
import com.im.entity.YxConversation;
import com.im.utils.ActLauncher;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.StoryDetailsBean;
import com.velrorix.R;
import com.velrorix.imservice.entity.ImageMessage;
import com.velrorix.imservice.event.SquareCommentEvent;
import com.velrorix.imservice.event.http.StoryManagerEvent;
import com.velrorix.imservice.manager.http.JsonBeanManager;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.YXStoryManager;
import com.velrorix.rn.RnDetailActivity;
import com.velrorix.rn.RnMainActivity;
import com.velrorix.rn.components.YXRNComDetail;
import com.velrorix.rn.components.YXRNCommponent;
import com.velrorix.ui.activity.base.TTBaseNewCompatActivity;
import com.velrorix.ui.activity.home.UserHomePageActivity;
import com.velrorix.ui.customview.CustomHeadImage;
import com.velrorix.ui.customview.GGDialog;
import com.velrorix.ui.customview.SaveImagePopupWindow;
import com.velrorix.ui.customview.StoryDetailsPopupWindow;
import com.velrorix.ui.fragment.other.Select1Fragment;
import com.velrorix.ui.fragment.other.Select2Fragment;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.Logger;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剧详情
 */
public class StoryDetailsActivity extends TTBaseNewCompatActivity implements View.OnClickListener {

    /**
     * Intent extra keys; openSelf and onNewIntent write and read the same literals, so all of them
     * must change together.
     */
    private static final String STORY_ID = "STORY_ID";
    private static final String STORY_TYPE = "STORY_TYPE";

    private Logger logger = Logger.getLogger(StoryDetailsActivity.class);

    @InjectView(R.id.left_btn)
    ImageView leftBtn;
    @InjectView(R.id.img_icon)
    CustomHeadImage imgIcon;
    @InjectView(R.id.tv_name)
    TextView tvName;
    @InjectView(R.id.tv_time)
    TextView tvTime;
    @InjectView(R.id.img_collection)
    ImageView imgCollection;
    @InjectView(R.id.tv_cellection)
    TextView tvCellection;
    @InjectView(R.id.img_more)
    ImageView imgMore;
    @InjectView(R.id.img_bg)
    ImageView imgBg;

    @InjectView(R.id.rl_pic_bg)
    RelativeLayout rlImg;

    @InjectView(R.id.tv_update_time)
    TextView tvUpdateTime;
    @InjectView(R.id.tv_words_num)
    TextView tvWordsNum;
    @InjectView(R.id.tv_select_1)
    TextView tvSelect1;
    @InjectView(R.id.tv_select_2)
    TextView tvSelect2;
    @InjectView(R.id.tv_select_3)
    TextView tvSelect3;
    @InjectView(R.id.tv_select_4)
    TextView tvSelect4;
    @InjectView(R.id.img_chat)
    ImageView imgChat;
    @InjectView(R.id.tv_class)
    TextView tvClass;
    @InjectView(R.id.tv_type)
    TextView tvType;
    @InjectView(R.id.tv_title)
    TextView tvTitle;
    @InjectView(R.id.img_shenqin)
    ImageView imgShenqin;
    @InjectView(R.id.img_read)
    ImageView imgRead;
    @InjectView(R.id.img_jinqun)
    ImageView imgJinqun;

    /**
     * Tag of the tab fragment now shown, "0" to "3" matching the tab index; null until the first
     * changeFragment. setData(Fragment) and setFragmentData switch on it to choose the cast and
     * the data.
     */
    private String curTag;

    private StoryDetailsPopupWindow pop;

    /**
     * Tab labels in tab order, so an index here equals the position passed to changeFragment and
     * setTextSelector.
     */
    private List<TextView> list_text = new ArrayList<>();

    /**
     * hasPraise is the collection state shown by imgCollection; behavior is the state last sent to
     * the server, 1 to collect and 0 to remove.
     */
    private boolean hasPraise;
    private int behavior;
    private String storyid;

    private SaveImagePopupWindow saveImagePopupWindow;
    /**
     * One image message reused for the background picture; setData sets its URL and adds it to
     * list_mess for the save popup.
     */
    private ImageMessage img = new ImageMessage();

    private ArrayList<ImageMessage> list_mess = new ArrayList<>();

    /**
     * behaviorInint keeps the server's initial collection flag and isCollectTemp the initial
     * isCollect; onDestroy compares each pair with its current value to decide on the home
     * refresh.
     */
    private int behaviorInint;
    private boolean isCollect;
    private boolean isCollectTemp;

    private boolean Is_Admin;
    private boolean isSearchPass = false;

    private StoryDetailsBean sdb;

    /**
     * Does not open this activity: it stores the id in a static field and starts RnDetailActivity,
     * which takes it from there.
     */
    public static void openSelf(Context context, String storyId) {
        YXRNComDetail.mCurrentTheaterId = storyId;
        context.startActivity(new Intent(context, RnDetailActivity.class));
    }

    public static void openSelf(Context context, String storyId, boolean isSearchPass) {
        Intent i = new Intent(context, StoryDetailsActivity.class);
        // NEW_TASK lets a non-activity context start this screen.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("STORY_ID", storyId);
        i.putExtra("STORY_TYPE", isSearchPass);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class asks for a restart, nothing below runs, so there are no bound views,
        // no EventBus registration and no request.
        if (super.isNeedRestart()) {
            return;
        }
        setContentView(R.layout.activity_story_details);
        // Views must be bound before initView touches them, and the save popup must exist before
        // setData fills its list.
        ButterKnife.inject(this);
        EventBus.getDefault().register(this);
        saveImagePopupWindow = new SaveImagePopupWindow(this);

        // initView reads the story id from the intent, so it has to run before request sends that
        // id.
        initView();
        request();

        // A NO_ROLE extra sends the user on to the role screen on top of this one right away.
        if (getIntent().getBooleanExtra("NO_ROLE", false)) {
            goAddRole();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this instance for another story: the id and flag are replaced, then details and
        // role status are fetched again.
        storyid = intent.getStringExtra("STORY_ID");
        isSearchPass = intent.getBooleanExtra("STORY_TYPE", false);
        request();
        getRoleStatus();
        super.onNewIntent(intent);
    }

    /**
     * EventBus calls this on the main thread; deleting the story's topic elsewhere closes this
     * screen.
     */
    public void onEventMainThread(SquareCommentEvent event) {
        switch (event.eventType) {
            case TYPE_DELETE_STORY_TOPIC:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bean cached in setData is dropped here so it does not outlive this screen.
        JsonBeanManager.getInstance().clearStoryDetailBean();
        // Example: loaded uncollected (behaviorInint 0), then tapped collect (behavior 1), so the
        // refresh broadcast goes out. The second test covers a change reported by the more popup
        // through isCollect.
        if (behaviorInint != behavior || isCollectTemp != isCollect) {
            Intent it = new Intent();
            it.setAction("broadcase_refresh_home");
            sendBroadcast(it);
        }
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // Reads and writes back the same params; the cast requires rlImg's parent to be a
        // LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlImg.getLayoutParams();
        rlImg.setLayoutParams(lp);

        tvSelect1.setOnClickListener(this);
        tvSelect2.setOnClickListener(this);
        tvSelect3.setOnClickListener(this);
        tvSelect4.setOnClickListener(this);

        // Added in tab order so the list index equals the tab position.
        list_text.add(tvSelect1);
        list_text.add(tvSelect2);
        list_text.add(tvSelect3);
        list_text.add(tvSelect4);

        imgBg.setOnClickListener(this);
        imgCollection.setOnClickListener(this);
        tvCellection.setOnClickListener(this);
        imgMore.setOnClickListener(this);
        imgShenqin.setOnClickListener(this);
        imgRead.setOnClickListener(this);
        imgChat.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        imgIcon.setOnClickListener(this);
        imgJinqun.setOnClickListener(this);
        // Shows the first tab before any details exist; setData(Fragment) skips it while sdb is
        // null, and setFragmentData fills it once the reply arrives.
        changeFragment(0, Select1Fragment.class);
        setTextSelector(0);
        storyid = getIntent().getStringExtra(STORY_ID);
        isSearchPass = getIntent().getBooleanExtra(STORY_TYPE, false);
        setPOP();
    }

    private void setPOP() {
        pop = new StoryDetailsPopupWindow(this);
        // Dismissing the popup clears the selected state that onClick gave the more icon.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgMore.setSelected(false);
            }
        });

        pop.setDelStoryInterface(new StoryDetailsPopupWindow.IsDelStoryInterface() {
            @Override
            public void isDel(boolean isDel) {
                if (isDel) {

                    // The same intent, carrying the story id, goes out twice: first under the
                    // delete action, then under the home refresh action.
                    Intent intent = new Intent();
                    intent.putExtra("id", sdb.getId());
                    intent.setAction("com.yuxi.delstory");
                    sendBroadcast(intent);
                    intent.setAction("broadcase_refresh_home");
                    sendBroadcast(intent);

                    //删除剧成功，删除剧相关群组和session
                    handleDelete();

                    finish();
                }
            }

            @Override
            public void isCollect(boolean ic) {
                // Records a collection change made from the popup; onDestroy compares it with
                // isCollectTemp.
                isCollect = ic;
            }

        });
    }

    /**
     * Creator id from the last reply; while empty, the apply button does nothing.
     */
    private String adminId;

    /**
     * storyid must parse as an int. SUCCESS is posted only after the groups' conversations are
     * removed.
     */
    private void handleDelete() {
        Set<Integer> groupIds = getRelationGroups(Integer.valueOf(storyid));
        removeSessions(groupIds);
        EventBus.getDefault().post(new StoryManagerEvent(StoryManagerEvent.Type.SUCCESS));
    }

    /**
     * Asks YXStoryManager for the story's group ids of types 0, 1 and 2; the parameter shadows the
     * storyid field.
     */
    private Set<Integer> getRelationGroups(int storyid) {
        List<Integer> list = new ArrayList<>();
        list.add(0);
        list.add(1);
        list.add(2);
        return YXStoryManager.instance().getGroupIdsByStoryIdAndGroupTypes(storyid, list);

    }

    private void removeSessions(Set<Integer> groupIds) {
        // Each id becomes a GROUP conversation with an empty title, used only to name the
        // conversation to remove.
        for (Integer groupId : groupIds) {
            ConversationManager.getInstance().removeConversation(YxConversation.obtain(
                    Conversation.ConversationType.GROUP, String.valueOf(groupId), ""));
        }
    }

    /**
     * Posts uid and storyid; the reply replaces sdb even when its result is not "1".
     */
    private void request() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("storyid", storyid);
        OkHttpClientManager.postAsy("http://203.0.113.1:10001/GetStoryInfo",
                params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String response) {
                        String content = response;
                        try {
                            // setData runs inside this try, so any exception from it, such as a
                            // non-numeric create time, is logged and shown as the load-failure
                            // toast after part of the screen is already filled.
                            sdb = new Gson().fromJson(content, StoryDetailsBean.class);
                            // A result of "1" means found; any other non-empty result means
                            // missing or deleted; a null bean or empty result is a load failure.
                            if (sdb != null && !TextUtils.isEmpty(sdb.getResult())) {
                                if (sdb.getResult().equals("1")) {
                                    setData();
                                } else {
                                    Toast.makeText(StoryDetailsActivity.this, "该剧不存在或已删除", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(StoryDetailsActivity.this, "获取剧详情失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            logger.e(e.toString());
                            Toast.makeText(StoryDetailsActivity.this, "获取剧详情失败", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        com.velrorix.utils.T.show(StoryDetailsActivity.this, "获取剧详情失败", Toast.LENGTH_LONG);
                    }
                });
    }

    private void getRoleStatus() {
        YXRNCommponent.mNoRoleStatus = -1; //请求返回前先重置，避免使用旧的状态
        // The status lives in a static field shared with the React Native screens; until this
        // reply arrives, or for good if it fails, it stays -1 and the chat and join buttons do
        // nothing.
        String roleUrl = String.format("http://api.example/api/v2/drama/%s/role/member?uid=%s", storyid, LoginManager.getInstance().getLoginUid(this));
        OkHttpClientManager.getAsyn(roleUrl, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // isMember is stored as sent; onClick treats 1 as a cue to open the role
                        // screen instead of the chat. A malformed body leaves -1.
                        YXRNCommponent.mNoRoleStatus = object.getInt("isMember");
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    private void setData() {
        if (sdb != null) {
            // Cached for other screens while this one is open; onDestroy clears it.
            JsonBeanManager.getInstance().setStoryDetailsBean(sdb);
            ImageLoader imageLoader = ImageLoaderUtil.getImageLoaderInstance();

            imgIcon.setVipSize(12);
            imgIcon.loadImage(sdb.getPortrait());
            adminId = sdb.getCreatorid();
            // Is_Admin is only updated when a creator id exists; otherwise it keeps its previous
            // value.
            if (!TextUtils.isEmpty(adminId)) {
                Is_Admin = adminId.equals(LoginManager.getInstance().getLoginUid(this));
            }
            // Without a creator id nothing else on the screen is filled, only the toast is shown.
            if (TextUtils.isEmpty(adminId)) {
                Toast.makeText(getApplicationContext(), "该剧不存在或已删除或阅读权限已关闭", Toast.LENGTH_LONG).show();
            } else {
                if (sdb.getIsCollectedByUser().equals("1")) {
                    isCollect = true;
                    isCollectTemp = true;
                }
                tvName.setText(sdb.getCreatorname());
                if (!TextUtils.isEmpty(sdb.getCreatetime()) && !sdb.getCreatetime().equals("")) {
                    tvTime.setText(DateUtil.getDateWithOutYear(Integer.parseInt(sdb.getCreatetime())));//不带年
                }

                //是否收藏
                if (!TextUtils.isEmpty(sdb.getIsCollectedByUser())) {
                    // Both start equal, so onDestroy broadcasts only after a collect tap changes
                    // behavior. Integer.valueOf throws on a non-numeric flag, which ends in
                    // request's catch.
                    behaviorInint = behavior = Integer.valueOf(sdb.getIsCollectedByUser());
                }
                if (sdb.getIsCollectedByUser().equals("1")) {
                    imgCollection.setSelected(true);
                    hasPraise = true;
                } else {
                    imgCollection.setSelected(false);
                    hasPraise = false;
                }
                // The collection text is hidden, though its click listener stays set.
                tvCellection.setVisibility(View.GONE);


                // The background view gets the URL with a suffix appended, while the save popup
                // and YXStoryManager get the bare URL.
                imageLoader.displayImage(sdb.getStoryimg() + "!w900", imgBg);
                tvTitle.setText(sdb.getTitle());
                if (!TextUtils.isEmpty(sdb.getUpdatetime())) {
                    tvUpdateTime.setText("创建时间： " + DateUtil.returnDateWithDayAndTime(Integer.parseInt(sdb.getCreatetime())));
                }

                if (!TextUtils.isEmpty(sdb.getWordcount())) {
                    // Example: 12345 becomes 1.2w, 1500 becomes 1.5k and 999 stays 999; %.1f keeps
                    // one decimal.
                    float numWord = Float.parseFloat(sdb.getWordcount());
                    if (numWord >= 10000) {
                        numWord = numWord / 10000;
                        tvWordsNum.setText("字数：" + String.format("%.1f", numWord) + "w");
                    } else if (numWord >= 1000) {
                        numWord = numWord / 1000;
                        tvWordsNum.setText("字数：" + String.format("%.1f", numWord) + "k");
                    } else {
                        tvWordsNum.setText("字数：" + (int) numWord);
                    }
                }

                // Fills whichever tab is showing now, since the first tab was added before sdb
                // existed.
                setFragmentData();
                setCategory(sdb.getCategory());

                img.setUrl(sdb.getStoryimg());
                // Added on every successful load, so each reload adds one more entry to the save
                // popup's list.
                list_mess.add(img);
                saveImagePopupWindow.setList(list_mess);

                // 设置当前剧图片
                YXStoryManager.instance().setCurrentStoryImage(sdb.getStoryimg());
            }
        }
    }

    /**
     * Shows categories only when both views are bound and the text is non-empty. For "原创,A,B",
     * tvClass reads "类别：原创" and tvType "类目：A,B"; "原创" without a comma fills only tvClass; text
     * with neither keyword is handled inside checkCategory.
     */
    private void setCategory(String category) {
        if (tvClass != null && tvType != null) {
            if (!TextUtils.isEmpty(category)) {
                if (checkCategory(category)) {
                    tvClass.setVisibility(View.VISIBLE);
                    if (category.contains(",")) {
                        tvType.setVisibility(View.VISIBLE);
                        String[] types = category.split("[,]");
                        StringBuilder className = new StringBuilder();
                        StringBuilder typeName = new StringBuilder();
                        for (int i = 0; i < types.length; i++) {
                            if (i == 0) {
                                className.append("类别：" + types[0]);
                            }
                            if (i == 1) {
                                typeName.append("类目：" + types[1]);
                            }
                            if (i >= 2) {
                                typeName.append("," + types[i]);
                            }
                        }
                        tvClass.setText(className.toString());
                        tvType.setText(typeName.toString());
                    } else {
                        tvClass.setText("类别：" + category);
                    }
                }
            }
        }
    }

    /**
     * Besides answering, the false branch already shows the whole text in tvClass and hides
     * tvType, so the caller has nothing left to do in that case.
     */
    private boolean checkCategory(String category) {//排除原创和同人
        if (category.contains("原创") || category.contains("同人")) {
            return true;
        } else {
            tvClass.setVisibility(View.VISIBLE);
            tvType.setVisibility(View.GONE);
            tvClass.setText("类目：" + category);
            return false;
        }
    }

    private void setFragmentData() {
        // Finds the fragment under curTag and hands it its data: the intro for tab 0, the rule for
        // tab 3, and only the tag for tabs 1 and 2.
        if (sdb != null && !TextUtils.isEmpty(curTag)) {
            switch (curTag) {
                case "0":
                    Select1Fragment select1Fragment = ((Select1Fragment) getSupportFragmentManager().findFragmentByTag(curTag));
                    if (select1Fragment != null && sdb.getIntro() != null) {
                        select1Fragment.setData(sdb.getIntro());
                    }
                    break;
                case "1":
                    Select2Fragment select2Fragment = ((Select2Fragment) getSupportFragmentManager().findFragmentByTag(curTag));
                    select2Fragment.setData(curTag);
                    break;
                case "2":
                    Select2Fragment select2Fragment1 = ((Select2Fragment) getSupportFragmentManager().findFragmentByTag(curTag));
                    select2Fragment1.setData(curTag);
                    break;
                case "3":
                    Select1Fragment select1Fragment1 = ((Select1Fragment) getSupportFragmentManager().findFragmentByTag(curTag));
                    if (select1Fragment1 != null) {
                        select1Fragment1.setData(sdb.getRule());
                    }
                    break;
            }
        }
    }

    /**
     * 切换Fragment
     *
     * @param c
     */
    private void changeFragment(int position, Class<? extends Fragment> c) {
        // Choosing the tab already shown does nothing, not even reselecting its label.
        if (curTag != null && curTag.equals(position + "")) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(position + "");
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // First visit to a tab: hide the current one, set curTag before setData(Fragment) so its
        // switch picks the new tab, then add a new instance under that tag. newInstance needs a
        // public no-argument constructor; a failure is only printed and the transaction still
        // commits.
        if (fragment == null) {
            try {
                if (!TextUtils.isEmpty(curTag)) {
                    Fragment curFragment = fm.findFragmentByTag(curTag);
                    if (curFragment != null) {
                        ft.hide(curFragment);
                    }
                }
                curTag = position + "";

                fragment = c.newInstance();

                setData(fragment);

                ft.add(R.id.frame_content, fragment, curTag);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            // Returning to a tab: curTag changes and the two fragments swap only if the current
            // one is found.
            Fragment curFragment = fm.findFragmentByTag(curTag);
            if (curFragment != null) {
                curTag = position + "";
                setData(fragment);
                ft.hide(curFragment);
                ft.show(fragment);
            }
        }
        // commit runs later on the main thread, so a fragment added just now may not yet be found
        // by tag; the call 300 ms later lets setFragmentData reach it.
        ft.commit();
        setTextSelector(position);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setFragmentData();
            }
        }, 300);
    }

    /**
     * Exactly one label ends up selected; position must be 0 to 3, within list_text.
     */
    private void setTextSelector(int position) {
        for (int i = 0; i < list_text.size(); i++) {
            list_text.get(i).setSelected(false);
        }
        list_text.get(position).setSelected(true);
    }


    /**
     * Records an analytics click for the tab and passes its data. The casts rely on tabs 0 and 3
     * being Select1Fragment and tabs 1 and 2 Select2Fragment, as onClick chooses.
     */
    private void setData(Fragment fragment) {
        if (fragment != null && sdb != null) {
            switch (curTag) {
                case "0":
                    UMUtils.markClickEvent(this, "4_details_resume");
                    ((Select1Fragment) fragment).setData(sdb.getIntro());
                    break;
                case "1": //帖子
                    UMUtils.markClickEvent(this, "4_details_therad");
                    ((Select2Fragment) fragment).setData(curTag);
                    break;
                case "2":
                    UMUtils.markClickEvent(this, "4_details_actor");
                    ((Select2Fragment) fragment).setData(curTag);
                    break;
                case "3":
                    UMUtils.markClickEvent(this, "4_details_rule");
                    ((Select1Fragment) fragment).setData(sdb.getRule());
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Until the details load, every click here, the back arrow included, is ignored.
        if (sdb != null) {
            switch (view.getId()) {
                case R.id.left_btn:
                    finish();
                    break;
                case R.id.img_collection:
                case R.id.tv_cellection:
                    UMUtils.markClickEvent(this, "4_title_good");
                    // behavior is set to the opposite of the shown state before requestPraise
                    // sends it; example: shown as collected, so 0 is sent.
                    if (hasPraise) {
                        behavior = 0;
                    } else {
                        behavior = 1;
                    }
                    requestPraise();
                    break;
                case R.id.img_icon:
                    UMUtils.markClickEvent(this, "4_title_homepage");
                    UserHomePageActivity.openSelf(this, sdb.getCreatorid());
                    break;
                case R.id.img_more:
                    if (imgMore.isSelected()) {
                        imgMore.setSelected(false);
                    } else {
                        imgMore.setSelected(true);
                    }
                    // The popup receives the full details bean; its dismiss listener undoes this
                    // selection.
                    pop.show(imgMore, sdb);
                    break;
                case R.id.img_bg:
                    saveImagePopupWindow.showPop(imgBg, img);
                    break;
                case R.id.tv_select_1:
                    changeFragment(0, Select1Fragment.class);
                    break;
                case R.id.tv_select_2:
                    changeFragment(1, Select2Fragment.class);
                    break;
                case R.id.tv_select_3:
                    changeFragment(2, Select2Fragment.class);
                    break;
                case R.id.tv_select_4:
                    changeFragment(3, Select1Fragment.class);
                    break;
                case R.id.img_shenqin:
                    // Nothing happens without a creator id; the creator gets a dialog instead of
                    // an application.
                    if (TextUtils.isEmpty(adminId)) {
                        break;
                    }
                    String groupId = "";
                    if (adminId.equals(LoginManager.getInstance().getLoginUid(this))) {
                        new GGDialog().showOneSelectDialog(this, "您已经是该剧成员");
                    } else {
                        // If several groups have isplay "0", the last one wins.
                        for (int i = 0; i < sdb.getGroups().size(); i++) {
                            if (sdb.getGroups().get(i).getIsplay().equals("0")) {//审核群的id
                                groupId = sdb.getGroups().get(i).getGroupid();
                            }
                        }
                        // Nothing is asked unless such a group was found. Joining is asked for by
                        // a role application, which the role screen sends and reports.
                        if (!groupId.equals("")) {
                            IMUIHelper.openRoleApplyActivity(this, storyid, "", false);
                        }
                    }

                    break;
                case R.id.img_jinqun:
                    // Both chat buttons wait for the role status: -1 does nothing, 1 opens the
                    // role screen, any other value goes on to the chat.
                    if (YXRNCommponent.mNoRoleStatus > -1) {
                        if (YXRNCommponent.mNoRoleStatus == 1) {
                            goAddRole();
                            break;
                        }
                        // isSearchPass only chooses which analytics event is recorded.
                        if (isSearchPass) {
                            UMUtils.markClickEvent(this, "7_add_film_2");
                        } else {
                            UMUtils.markClickEvent(this, "4_bottom_join");
                        }
                        if (sdb.getGroups() != null && sdb.getGroups().size() > 0) {
                            // A single group that has no title or the title "审核群" is taken as the
                            // chat group being gone; with no groups at all nothing happens.
                            if (sdb.getGroups().size() == 1 && (TextUtils.isEmpty(sdb.getGroups().get(0).getTitle()) || sdb.getGroups().get(0).getTitle().equals("审核群"))) {
                                com.velrorix.utils.T.show(getApplicationContext(), "该剧群可能已被删除", Toast.LENGTH_SHORT);
                            } else {
                                openDramaChat();
                            }
                        }
                    }
                    break;
                case R.id.img_chat:
                    if (YXRNCommponent.mNoRoleStatus > -1) {
                        if (YXRNCommponent.mNoRoleStatus == 1) {
                            goAddRole();
                            break;
                        }
                        UMUtils.markClickEvent(this, "4_bottom_comment");
                        openDramaChat();
                    }
                    break;
                case R.id.img_read:
                    UMUtils.markClickEvent(this, "4_bottom_read");
                    // Reading is allowed when the read authority is set and not "0"; otherwise a
                    // dialog shows whose two buttons only close it.
                    if (!TextUtils.isEmpty(sdb.getReadautority()) && !sdb.getReadautority().equals("0")) {
                        Intent i = new Intent(this, ReadActivity.class);
                        i.putExtra("STORY_ID", storyid);
                        startActivity(i);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("提示");
                        builder.setMessage("哎哟，剧的主人没有开通阅读权限呢！");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                    }
                    break;
            }
        }
    }


    /**
     * The story's group chat (play and chat pages), opened as the story page opens it.
     */
    private void openDramaChat() {
        // storyid serves both as the group conversation id and as a separate argument; the story
        // title names the conversation.
        ActLauncher.openGroupNewActivity(this, YxConversation.obtain(Conversation.ConversationType.GROUP,
                storyid, sdb.getTitle()), storyid, "", true);
    }

    /**
     * Sends the pending behavior. On result "1" the shown state flips from hasPraise, not from
     * behavior, and the bean's flag follows; other results show a failure toast chosen by
     * behavior; bad JSON or a network error show a server-error toast.
     */
    private void requestPraise() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("storyid", storyid);
        params.addParams("behavior", behavior + "");
        OkHttpClientManager.postAsy("http://203.0.113.1:10001/CollectStory", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                String content = response;
                try {
                    JSONObject root = new JSONObject(content);
                    String result = root.getString("result");
                    if ("1".equals(result)) {
                        if (!hasPraise) {
                            hasPraise = true;
                            imgCollection.setSelected(true);
                            sdb.setIsCollectedByUser("1");
                        } else {
                            hasPraise = false;
                            imgCollection.setSelected(false);
                            sdb.setIsCollectedByUser("0");
                        }
                    } else if (behavior == 1) {
                        com.velrorix.utils.T.showShort(StoryDetailsActivity.this, "收藏失败");
                    } else {
                        com.velrorix.utils.T.showShort(StoryDetailsActivity.this, "取消失败");
                    }
                } catch (JSONException e) {
                    com.velrorix.utils.T.showShort(StoryDetailsActivity.this, "服务器错误");
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                com.velrorix.utils.T.showShort(StoryDetailsActivity.this, "服务器错误");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetched on every start, so coming back from the role screen picks up a fresh membership
        // status.
        getRoleStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refresh request from a child screen flips the read authority locally without
        // refetching: "1" becomes "0", and anything else, null included, becomes "1".
        if (resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("STORY_DETAIL_NEED_REFRESH", false)) {
                if (sdb != null) {
                    if ("1".equals(sdb.getReadautority())) {
                        sdb.setReadautority("0");
                    } else {
                        sdb.setReadautority("1");
                    }
                }
            }
        }
    }

    private void goAddRole() {
        // The static id must be set before the start call, since the React Native screen reads it
        // from there.
        YXRNCommponent.mCurrentTheaterId = storyid;
        RnMainActivity.startRnActivity(this, 2);
    }
}
