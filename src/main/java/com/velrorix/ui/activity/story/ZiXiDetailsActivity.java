/*
 * Shows one story loaded from the server by the story id in the launching intent. The user can
 * collect it, open its comments, view or save its image, and share, report, edit or delete it from
 * a drop-down menu. onCreate binds the views, reads the extras and starts the async detail
 * request. onReceiveBookDetail then fills the views, records the starting collect state and builds
 * the menu, which needs the creator id from that response. EventBus events re-fetch the detail
 * after an edit or close the screen after a delete, and onDestroy broadcasts a home refresh when
 * the collect state moved.
 */
package com.velrorix.ui.activity.story;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.velrorix.JsonBean.BookDetailResult;
import com.velrorix.JsonBean.DeleteStoryResult;
import com.velrorix.R;
import com.velrorix.imservice.entity.ImageMessage;
import com.velrorix.imservice.event.SquareCommentEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.imservice.manager.http.SquareCommentManager;
import com.velrorix.ui.activity.base.TTBaseNewActivity;
import com.velrorix.ui.activity.square.SquareCommentActivity;
import com.velrorix.ui.customview.CustomHeadImage;
import com.velrorix.ui.customview.SaveImagePopupWindow;
import com.velrorix.utils.DateUtil;
import com.velrorix.utils.FileUtil;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.ImageLoaderUtil;
import com.velrorix.utils.Logger;
import com.velrorix.utils.ShareUtil;
import com.velrorix.utils.T;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class ZiXiDetailsActivity extends TTBaseNewActivity implements View.OnClickListener {
    private Logger logger = Logger.getLogger(ZiXiDetailsActivity.class);

    /**
     * Intent extra keys. STORY_ID is also passed as a plain argument to openReportActivity in the
     * menu.
     */
    private static final String STORY_ID = "STORY_ID";
    private static final String CREATOR_ID = "CREATOR_ID";

    /**
     * Read in initExtra and sent as "uid" with every request, so it must be set before
     * GetSelfStoryDetail runs.
     */
    private String loginId;
    private String storyid;

    /**
     * Stays null until a detail response succeeds, which is why the more-button handler checks it
     * first.
     */
    private BookPopupWindow popupWindow;
    private ImageLoader imageLoader;

    @InjectView(R.id.iv_top_fave)
    ImageView ivTopFave;
    @InjectView(R.id.tv_book_title)
    TextView tvBookTitle;
    @InjectView(R.id.iv_content_img)
    ImageView ivContentImg;
    @InjectView(R.id.tv_book_textnum)
    TextView tvBookNum;
    @InjectView(R.id.tv_comment)
    TextView tv_comment;
    @InjectView(R.id.tv_content)
    TextView tvBookDetail;
    @InjectView(R.id.tv_fave_num)
    TextView tvFaveNum;
    @InjectView(R.id.tv_book_create)
    TextView tvBookCreate;
    @InjectView(R.id.iv_book_head)
    CustomHeadImage ivBookHeadImg;
    @InjectView(R.id.topicBlack)
    ImageView topicBlack;
    @InjectView(R.id.img_more)
    ImageView imgMore;

    /**
     * Null until a successful response. The comment and fave handlers ignore clicks while it is
     * null.
     */
    private BookDetailResult.DetatilsEntity entity;
    private String storyimg;
    private String content;
    private int commentGroupId;
    /**
     * The collect action last requested from the fave icon: 1 collects and 0 uncollects.
     * behaviorTemp keeps the value loaded from the server so onDestroy can tell whether it moved.
     */
    private int behavior;
    private String bookTitle;
    private int behaviorTemp;
    /**
     * Flipped by collectSelfplay after a successful reply. isCollectTemp keeps the loaded value
     * for the same check in onDestroy.
     */
    private boolean isCollect;
    private boolean isCollectTemp;
    private float density;

    /**
     * getFilterContent returns a Matcher or null. Title and body matches are replaced with "**"
     * before display.
     */
    private FileUtil mFilterHelper = new FileUtil();

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context. It also logs an
     * analytics event keyed by the story id.
     */
    public static void openSelf(Context context, String STORY_ID, String CREATOR_ID) {
        Intent intent = new Intent(context, ZiXiDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ZiXiDetailsActivity.STORY_ID, STORY_ID);
        intent.putExtra(ZiXiDetailsActivity.CREATOR_ID, CREATOR_ID);
        context.startActivity(intent);

        MobclickAgent.onEvent(context, "selfread", STORY_ID);
    }

    /**
     * The context is cast to Activity, so any other context throws ClassCastException. The request
     * code is always 1.
     */
    public static void openSelfForResult(Context context, String STORY_ID, String CREATOR_ID) {
        Intent intent = new Intent(context, ZiXiDetailsActivity.class);
        intent.putExtra(ZiXiDetailsActivity.STORY_ID, STORY_ID);
        intent.putExtra(ZiXiDetailsActivity.CREATOR_ID, CREATOR_ID);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class asks for a restart, none of the setup runs and no view is bound.
        if (!super.isNeedRestart()) {
            density = getResources().getDisplayMetrics().density;
            // Registration is required for onEventMainThread to receive events, and onDestroy
            // undoes it.
            EventBus.getDefault().register(this);
            setContentView(R.layout.activity_hisbook_content);
            // Views must be injected before initExtra, which sets listeners on them.
            ButterKnife.inject(this);
            initPopWindow();
            initExtra();
            // Must follow initExtra, because the request reads storyid and loginId set there.
            GetSelfStoryDetail();
            imageLoader = ImageLoaderUtil.getImageLoaderInstance();

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivContentImg.getLayoutParams();
            // The image height is 3/5 of the width left after both side margins. For example, a
            // 1080 px wide screen with 30 px margins gives (1080 − 60) × 3 / 5 = 612.
            lp.height = (getResources().getDisplayMetrics().widthPixels - (lp.leftMargin * 2)) * 3 / 5;
            ivContentImg.setLayoutParams(lp);

        }
    }

    private SaveImagePopupWindow saveImagePopupWindow;

    /**
     * The popup is created empty and receives its image list only in onReceiveBookDetail.
     */
    private void initPopWindow() {
        saveImagePopupWindow = new SaveImagePopupWindow(this);
    }

    private void initExtra() {

        storyid = getIntent().getStringExtra(STORY_ID);
        if (!TextUtils.isEmpty(getIntent().getStringExtra(CREATOR_ID))) {

        }
        loginId = LoginManager.getInstance().getLoginUid(this);
        // The more button is live at once, but clicks do nothing until popupWindow exists.
        imgMore.setVisibility(View.VISIBLE);
        imgMore.setOnClickListener(this);

        ivContentImg.setOnClickListener(this);

        topicBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens the story's comment floor only after the detail has loaded, then marks the comment
        // manager as working on a story.
        tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMUtils.markClickEvent(ZiXiDetailsActivity.this, "5_comment_1");
                if (entity != null) {
                    SquareCommentActivity.openSelf(ZiXiDetailsActivity.this, entity.getTitle(), entity.getId(), SquareCommentActivity.SquareCommentType.FLOOR_TYPE_STORY);
                    SquareCommentManager.getInstance().setIsStory(true);
                }
            }
        });
    }

    /**
     * Posts the pending behavior for this story. When the server answers result "1", it mirrors
     * the action into entity's collected flag and the fave icon's selected state, so the next
     * click sends the opposite action. Errors and other results leave the icon as it was.
     */
    private void requestPraise() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", loginId);
        params.addParams("storyid", storyid);
        params.addParams("behavior", behavior + "");
        OkHttpClientManager.postAsy("http://api.storyapp.example:10001/CollectStory", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                String content = response;
                try {
                    JSONObject js = new JSONObject(content);
                    String result = js.getString("result");
                    if ("1".equals(result)) {
                        if (behavior == 1) {
                            entity.setIsCollectedByUser("1");
                            ivTopFave.setSelected(true);
                        } else {
                            entity.setIsCollectedByUser("0");
                            ivTopFave.setSelected(false);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, with no message to the user.
                    logger.e(e.toString());
                }
            }
        });
    }


    /**
     * Fetches the story detail for uid and storyid. onError only hides the loading spinner; any
     * response goes to onReceiveBookDetail. This also runs again when a modify event arrives.
     */
    private void GetSelfStoryDetail() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", loginId);
        params.addParams("storyid", storyid);

        OkHttpClientManager.postAsy("http://api.storyapp.example:10001/GetSelfStoryDetail", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                findViewById(R.id.pb_default_loading).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onResponse(String response) {
                onReceiveBookDetail(response);
            }
        });
    }


    private final int START_FLG_SET = 1;
    private final int START_FLG_NO_SET = 0;

    /**
     * Any exception in here lands in the catch at the end and shows the generic failure toast.
     * That covers Gson failures, a non-numeric createtime or commentgroupid, and a null storyimg.
     * The spinner is hidden first, so success and failure both clear it.
     */
    private void onReceiveBookDetail(String result) {
        findViewById(R.id.pb_default_loading).setVisibility(View.INVISIBLE);
        try {
            BookDetailResult bookData = new Gson().fromJson(result, BookDetailResult.class);
            // "1" marks success; any other result goes to the not-found and failure branch.
            if (bookData.getResult().equals("1")) {
                entity = bookData.getDetatils();
                content = entity.getContent();
                tvBookCreate.setText(entity.getCreatorname() + getString(R.string.de_zi_xi));

                bookTitle = entity.getTitle();
                // An empty praise count is normalised to "0" on the entity.
                if (TextUtils.isEmpty(entity.getPraisenum())) {
                    entity.setPraisenum("0");
                }

                Matcher matcher = mFilterHelper.getFilterContent(bookTitle);
                if (matcher != null) {
                    tvBookTitle.setText(matcher.replaceAll("**"));
                } else {
                    tvBookTitle.setText(bookTitle);
                }
                matcher = mFilterHelper.getFilterContent(content);
                if (matcher != null) {
                    tvBookDetail.setText(matcher.replaceAll("**"));
                } else {
                    tvBookDetail.setText(content);
                }


                // createtime is parsed as an int for DateUtil.getSessionTime. Four spaces and the
                // word count with a "字" suffix follow it.
                tvBookNum.setText(DateUtil.getSessionTime(Integer.parseInt(entity.getCreatetime())) + "    " + entity.getWordcount() + "字");
                storyimg = entity.getStoryimg();
                commentGroupId = Integer.valueOf(entity.getCommentgroupid());
                tvFaveNum.setVisibility(View.GONE);
                // Both fields start equal, for example 1 and 1 for a collected story. onDestroy
                // then broadcasts only if a later fave click changes behavior.
                behavior = behaviorTemp = Integer.parseInt(entity.getIsCollectedByUser());
                if (entity.getIsCollectedByUser().equals("1")) ivTopFave.setSelected(true);
                else ivTopFave.setSelected(false);
                ivBookHeadImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UMUtils.markClickEvent(ZiXiDetailsActivity.this, "5_title_homepage");
                        IMUIHelper.openUserInfo(ZiXiDetailsActivity.this, entity.getCreatorid());
                    }
                });
                // Values other than "0" and "1" leave isCollect and isCollectTemp at their
                // previous values.
                if (entity.getIsCollectedByUser().equals("0")) {
                    isCollect = isCollectTemp = false;
                } else if (entity.getIsCollectedByUser().equals("1")) {
                    isCollect = isCollectTemp = true;
                }
                // An empty image URL hides the image view. Otherwise the image is loaded with a
                // fixed suffix appended to the URL.
                if ((storyimg).equals("")) {
                    ivContentImg.setVisibility(View.GONE);
                } else {
                    ivContentImg.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(storyimg + "!/both/700x420", ivContentImg);
                }
                ivBookHeadImg.setVipSize(12);
                ivBookHeadImg.loadImage(entity.getPortrait());

                // Picks the action opposite to the entity's current flag: "1" sends 0 and anything
                // else sends 1. requestPraise then applies it.
                ivTopFave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UMUtils.markClickEvent(ZiXiDetailsActivity.this, "5_good");
                        if (entity != null) {
                            if (entity.getIsCollectedByUser().equals("1")) {
                                behavior = 0;
                            } else {
                                behavior = 1;
                            }

                            requestPraise();
                        }
                    }
                });
                // Built here because ownership depends on the creator id from the response. Each
                // successful load replaces the menu.
                popupWindow = new BookPopupWindow(ZiXiDetailsActivity.this, entity.getCreatorid());
                // Dismissal clears the more button's selected state and hides the shadow view that
                // show() displays.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        imgMore.setSelected(false);
                        findViewById(R.id.iv_main_shadow).setVisibility(View.GONE);
                    }
                });

                // img is the same object the content-image click passes to the save popup, so it
                // now carries this story's URL.
                img.setUrl(storyimg);
                list_mess.add(img);
                saveImagePopupWindow.setList(list_mess);
            } else {
                // When the detail has an empty id, the story is treated as gone. The not-found
                // view appears, comment and more are hidden, and a toast explains. Any other
                // failure only shows the retry toast.
                if (TextUtils.isEmpty(bookData.getDetatils().getId())) {
                    findViewById(R.id.iv_none).setVisibility(View.VISIBLE);
                    tv_comment.setVisibility(View.INVISIBLE);
                    tv_comment.setVisibility(View.INVISIBLE);
                    imgMore.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), "该自戏不存在或已删除", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getApplicationContext(), "获取信息失败,请稍后重试", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "获取信息失败,请稍后重试", Toast.LENGTH_LONG).show();
        }

    }

    private ImageMessage img = new ImageMessage();
    private ArrayList<ImageMessage> list_mess = new ArrayList<>();

    /**
     * Handles only the content image and the more button. Other clickable views have their own
     * anonymous listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.iv_content_img:
                saveImagePopupWindow.showPop(ivContentImg, img);
                break;
            case R.id.img_more:

                if (popupWindow != null) {
                    // Toggles the button's selected look to match the menu. The menu's dismiss
                    // listener resets it when the menu closes by itself.
                    if (imgMore.isSelected()) {
                        imgMore.setSelected(false);
                    } else {
                        imgMore.setSelected(true);
                    }
                    popupWindow.show(imgMore);
                }
                break;

        }
    }

    /**
     * Deletes the story on the server. On result "1" it shows the server's describe text, posts
     * TYPE_DELETE_STORY_TOPIC so any subscriber can react (including this screen's
     * onEventMainThread), and finishes. Other results only show describe. onError does nothing.
     */
    private void DeleteStoryBook() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", loginId);
        params.addParams("storyid", storyid);

        OkHttpClientManager.postAsy("http://api.storyapp.example:10001/DeleteStory", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                DeleteStoryResult result = new Gson().fromJson(response, DeleteStoryResult.class);
                if (result.getResult().equals("1")) {
                    T.showShort(ZiXiDetailsActivity.this, result.getDescribe());
                    SquareCommentEvent squareCommentEvent = new SquareCommentEvent();
                    squareCommentEvent.eventType = SquareCommentEvent.EventType.TYPE_DELETE_STORY_TOPIC;
                    EventBus.getDefault().post(squareCommentEvent);
                    finish();
                } else {
                    T.showShort(ZiXiDetailsActivity.this, result.getDescribe());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus. A refresh broadcast is sent when behavior or isCollect
        // differs from its loaded value.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (behavior != behaviorTemp || isCollectTemp != isCollect) {
            Intent intent = new Intent();
            intent.setAction("broadcase_refresh_home");
            sendBroadcast(intent);
        }
    }

    /**
     * Drop-down menu with share, report-or-edit and delete entries. The layout is fixed at
     * construction from whether the creator id equals the logged-in uid.
     */
    class BookPopupWindow implements View.OnClickListener {
        @InjectView(R.id.iv_top_report)
        ImageView ivR;
        @InjectView(R.id.tv_share)
        View tvShare;
        @InjectView(R.id.tv_report)
        View tvReport;
        @InjectView(R.id.tv_delete)
        View tvDelect;
        @InjectView(R.id.tv_top_report)
        TextView tvR;
        @InjectView(R.id.view_del1)
        View viewLine;

        private PopupWindow pop;
        private Context context;
        private boolean isMine;


        public BookPopupWindow(Context context, String createid) {
            this.context = context;
            View view = LayoutInflater.from(context).inflate(R.layout.pop_book, null);
            ButterKnife.inject(this, view);
            // Inflated without a parent and wrapped in a content-sized PopupWindow. ButterKnife
            // binds the menu's views to this object, not to the activity.
            pop = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Focusable, touchable, outside-touchable and given a background, so a tap outside the
            // menu dismisses it.
            pop.setOutsideTouchable(true);
            pop.setTouchable(true);
            pop.setFocusable(true);
            pop.setBackgroundDrawable(new BitmapDrawable());

            tvShare.setOnClickListener(this);
            tvDelect.setOnClickListener(this);
            tvReport.setOnClickListener(this);

            // For the owner, the report entry is relabelled as edit. For anyone else, the delete
            // entry and its divider are hidden.
            if (createid.equals(LoginManager.getInstance().getLoginUid(context))) {// 自己的自戏
                isMine = true;
                ivR.setImageResource(R.drawable.ic_top_edit);
                tvR.setText("编辑");
            } else {// 别人的自戏
                isMine = false;
                tvDelect.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
            }
        }

        public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
            pop.setOnDismissListener(onDismissListener);
        }

        /**
         * Toggles the menu. The shadow view behind it is shown or hidden in step with it.
         */
        public void show(View view) {
            if (pop != null) {
                if (pop.isShowing()) {
                    pop.dismiss();
                    findViewById(R.id.iv_main_shadow).setVisibility(View.GONE);
                } else {
                    showPopWindow(view);
                    findViewById(R.id.iv_main_shadow).setVisibility(View.VISIBLE);
                }
            }
        }

        private void showPopWindow(View view) {
            // Anchored below the given view, offset 4 px downward.
            pop.showAsDropDown(view, 0, 4);
        }

        @Override
        public void onClick(View view) {
            // Share logs two analytics events around building the share with the story's body,
            // link, title and image. Delete asks for confirmation first.
            switch (view.getId()) {
                case R.id.tv_share:
                    MobclickAgent.onEvent(context, "selfread", storyid);
                    new ShareUtil(context).addCustomPlatforms(content, "http://reader.storyapp.example/selfstory?storyid=" + storyid,
                            bookTitle, storyimg, getUMSnsListener());
                    MobclickAgent.onEvent(getApplicationContext(), "selfshare", storyid);
                    break;
                case R.id.tv_delete:
                    showDelAlert();
                    break;
                // The same entry edits for the owner and reports for everyone else. The menu is
                // dismissed in both cases.
                case R.id.tv_report:
                    if (isMine) {
                        IMUIHelper.openZiXiModifyActivityForResult(ZiXiDetailsActivity.this, storyid, entity);
                    } else {
                        IMUIHelper.openReportActivity(ZiXiDetailsActivity.this, storyid, STORY_ID);
                    }
                    pop.dismiss();
                    break;
            }
        }

        /**
         * Confirmation dialog. Confirming starts the async delete and broadcasts the home refresh
         * at once, before the server has answered. Cancel does nothing.
         */
        private void showDelAlert() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("警告");
            builder.setMessage("确定要删除该故事吗");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DeleteStoryBook();

                    Intent intent = new Intent();
                    intent.setAction("broadcase_refresh_home");
                    sendBroadcast(intent);

                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.create().show();
        }

        /**
         * Sends collection type "0" with the behavior opposite to isCollect. On result "1" it
         * flips isCollect and shows the matching toast; otherwise it shows the server's describe
         * text. The menu is dismissed whenever the reply parses.
         */
        private void collectSelfplay() {
            OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
            params.addParams("uid", LoginManager.getInstance().getLoginUid(getApplicationContext()));
            params.addParams("storyid", storyid);
            params.addParams("type", "0");

            if (isCollect) {
                params.addParams("behavior", "0");
            } else {
                params.addParams("behavior", "1");
            }
            OkHttpClientManager.postAsy("http://api.storyapp.example:10001/CollectStory", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("result").equals("1")) {
                            if (!isCollect) {
                                Toast.makeText(context, "收藏成功", Toast.LENGTH_LONG).show();
                                isCollect = true;
                            } else {
                                Toast.makeText(context, "取消收藏成功", Toast.LENGTH_LONG).show();
                                isCollect = false;
                            }
                        } else {
                            Toast.makeText(context, jsonObject.getString("describe"), Toast.LENGTH_LONG).show();
                        }
                        pop.dismiss();
                    } catch (JSONException e) {
                        logger.e(e.toString());
                    }
                }
            });
        }
    }

    /**
     * EventBus calls this on the main thread because of its name. A modify event reloads the
     * detail and a delete event closes the screen.
     */
    public void onEventMainThread(SquareCommentEvent event) {
        switch (event.eventType) {
            case TYPE_MODIFY_STORY_TOPIC:
                GetSelfStoryDetail();
                break;
            case TYPE_DELETE_STORY_TOPIC:
                finish();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    SocializeListeners.SnsPostListener listener;

    /**
     * Created lazily once and reused for every share. onStart logs a click event, and onComplete
     * does nothing.
     */
    private SocializeListeners.SnsPostListener getUMSnsListener() {
        if (listener == null) {
            listener = new SocializeListeners.SnsPostListener() {

                @Override
                public void onStart() {
                    //开始分享
                    UMUtils.markClickEvent(ZiXiDetailsActivity.this, "5_title_share_2");

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, SocializeEntity socializeEntity) {

                }
            };
        }
        return listener;
    }
}
