/*
 * Shows a small drop-down menu of actions for one story and carries them out against the backend.
 * The constructor inflates the menu layout, binds its rows through ButterKnife and makes this
 * object the click handler for each. show() decides from the logged-in uid whether the viewer
 * created the story, relabels and hides rows accordingly, and toggles the window. onClick sends
 * each row either to an activity launch or to one of the async posts (delete, recommend, collect).
 * Those posts report back through an optional IsDelStoryInterface and dismiss the window. show()
 * must run before any click, since the handlers read sdb, isMine and isCollect, which it sets.
 */
package com.velrorix.ui.customview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.velrorix.JsonBean.StoryDetailsBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.other.ReportActivity;
import com.velrorix.ui.activity.story.StoryEditActivity;
import com.velrorix.utils.IMUIHelper;
import com.velrorix.utils.Logger;
import com.velrorix.utils.ShareUtil;
import com.velrorix.utils.T;
import com.velrorix.utils.UMUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StoryDetailsPopupWindow implements View.OnClickListener {
    private Logger logger = Logger.getLogger(StoryDetailsPopupWindow.class);
    /**
     * The single window reused across show() calls; show() toggles it rather than creating a new
     * one.
     */
    private PopupWindow pop;
    /**
     * Screen density factor read once in the constructor and used to turn dp sizes into pixels in
     * show().
     */
    private float density;
    private Context context;

    @InjectView(R.id.tv_bianji)
    TextView tvBianji;
    @InjectView(R.id.view_bianji)
    View viewBianji;
    @InjectView(R.id.tv_copyright)
    TextView tvCopyright;
    @InjectView(R.id.tv_del)
    TextView tvDel;
    @InjectView(R.id.view_del)
    View viewDel;
    @InjectView(R.id.tv_jubao)
    TextView tvJubao;
    @InjectView(R.id.tv_share)
    TextView tvShare;
    @InjectView(R.id.tv_collect)
    TextView tvCollect;

    /**
     * Story whose actions the menu performs; assigned only on the first show() call and read by
     * every click handler and request.
     */
    private StoryDetailsBean sdb;
    private AlertDialog.Builder builder;
    /**
     * Set by show(): true when the logged-in uid equals the story's creator id, which swaps the
     * roles of tvDel and tvJubao in onClick.
     */
    private boolean isMine;

    /**
     * Mirrors the server's collected flag; it chooses the behavior value sent by collectStory()
     * and is flipped only after a successful response.
     */
    private boolean isCollect;
    public StoryDetailsPopupWindow(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.stroy_details_pop, null);
        // Fields must be injected before the listener calls below, which would otherwise
        // dereference null views.
        ButterKnife.inject(this, view);
        // 获取像素分辨率，去适应不同手机
        this.density = context.getResources().getDisplayMetrics().density;
        // 给pop设置大小
        pop = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // pop外部区域是否消失
        pop.setOutsideTouchable(true);
        pop.setTouchable(true);
        pop.setFocusable(true);
        // A non-null background is what lets PopupWindow honour the outside-touch and focus
        // settings on older platform versions, so taps outside the window or the back key dismiss
        // it.
        pop.setBackgroundDrawable(new BitmapDrawable());

        tvBianji.setOnClickListener(this);
        tvCopyright.setOnClickListener(this);
        tvDel.setOnClickListener(this);
        tvJubao.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
    }

    /**
     * Forwards to the underlying PopupWindow, so the callback fires on every dismissal, including
     * those triggered from the request callbacks.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener){
        pop.setOnDismissListener(onDismissListener);
    }

    public void show(View v, StoryDetailsBean sdb) {
        // Only the first story passed is kept; later calls reuse it for the creator check but read
        // the collected flag from the new argument.
        if(this.sdb==null)
            this.sdb = sdb;
        String loginUid = LoginManager.getInstance().getLoginUid(context);
        // For the creator, tvJubao gets the label that onClick maps to requestRecomment() and
        // tvDel keeps its delete role. For anyone else, tvBianji and viewBianji are hidden and
        // tvDel takes that same label instead.
        if (loginUid.equals(this.sdb.getCreatorid())){
            isMine = true;
            tvJubao.setText("推荐到招募区");
        }
        else {
            tvBianji.setVisibility(View.GONE);
            viewBianji.setVisibility(View.GONE);
            tvDel.setText("推荐到招募区");
            isMine = false;
        }

        String isCollected = sdb.getIsCollectedByUser();
        // Any value other than "0" counts as collected and shows the remove label.
        if (isCollected.equals("0")) {//收藏
            isCollect = false;
            tvCollect.setText("收藏");
        }else {
            isCollect = true;
            tvCollect.setText("取消收藏");
        }

        // A second show() while the window is open closes it instead, so the caller's anchor click
        // acts as a toggle.
        if (pop != null) {
            if (pop.isShowing()) {
                pop.dismiss();
            } else {
                // Sizes are in dp scaled by density. At density 2.0, w is 160 px and h is 264 px,
                // so the window opens 160 px left of the anchor's left edge and 4 raw pixels below
                // it. w only sets the offset; the window keeps its WRAP_CONTENT width.
                int w = (int) (80 * this.density);
                int h = (int) (132 * this.density);
                pop.setHeight(h);
                pop.showAsDropDown(v, -w, 4);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the same handler serves the menu rows and the
        // recommend button wired up in showDialog().
        switch (v.getId()) {
            case R.id.tv_share:
                UMUtils.markClickEvent((Activity) context, "4_title_share_1");
                ShareUtil shareUtil = new ShareUtil(context);
                // The share link is built from the story id, and listener records an analytics
                // event when sharing starts.
                shareUtil.addCustomPlatforms(sdb.getIntro(), "http://reader.app.example/read?storyid="+sdb.getId(), sdb.getTitle(), sdb.getStoryimg(), listener);
                break;
            case R.id.btn_recommend:
                btnRecommend.setEnabled(false);
                requestRecomment();
                break;
            case R.id.tv_bianji://编辑
                // Passes creator, story id, relation and read permission to the editor and starts
                // it for a result with request code 0, so the hosting Activity's onActivityResult
                // receives the outcome; context must therefore be an Activity.
                Intent intent = new Intent(context, StoryEditActivity.class);
                intent.putExtra("CREATOR_ID", sdb.getCreatorid());
                intent.putExtra("STORY_ID",sdb.getId());
                intent.putExtra("relation",sdb.getRelation());
                intent.putExtra("PERMISSION",sdb.getReadautority());
                ((Activity) context).startActivityForResult(intent,0);
                pop.dismiss();
                break;
            case R.id.tv_del://删除
                // For the creator this asks for confirmation before deleting; for others the row
                // was relabelled in show() and posts a recommendation directly.
                if (isMine){
                    showDelAlert();
                }else {
                    requestRecomment();
                }

                break;
            case R.id.tv_jubao://举报
                // Mirror of the tvDel branch: the creator recommends, and anyone else opens
                // ReportActivity with the story id and the report type key.
                if (isMine){
                    requestRecomment();
                }else {
                    Intent intent1 = new Intent(context, ReportActivity.class);
                    intent1.putExtra("REPORT_TYPE","STORY_ID");
                    intent1.putExtra("STORY_ID", sdb.getId());
                    context.startActivity(intent1);
                }
                 break;
            case R.id.tv_copyright:
                UMUtils.markClickEvent((Activity) context, "4_title_copyright");
                IMUIHelper.openCopyRightActivity(context,sdb.getId(),sdb.getCopyright());
                break;
            case R.id.tv_collect:
                UMUtils.markClickEvent((Activity) context, "4_title_save");
                collectStory();
                break;
        }
    }


    /**
     * Callback from the popup to its host: isDel(true) after a deletion succeeds, and isCollect
     * with the new state after a collect toggle succeeds.
     */
    public interface IsDelStoryInterface {
        void isDel(boolean isDel);

        void isCollect(boolean isCollect);
    }

    /**
     * Optional; both request callbacks check it for null, and only the first value given to
     * setDelStoryInterface is kept.
     */
    IsDelStoryInterface delStory;

    /**
     * Deletion starts only from the positive button; the negative button's handler is empty, so
     * the dialog just closes.
     */
    private void showDelAlert(){
        final AlertDialog.Builder dialog=new AlertDialog.Builder(context);
        dialog.setTitle("警告");
        dialog.setMessage("确定要删除该剧吗");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delStory();
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.create().show();
    }

    /**
     * Posts uid and story id asynchronously; the window stays open until the response arrives.
     */
    private void delStory(){
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(context));
        params.addParams("storyid",sdb.getId());

        OkHttpClientManager.postAsy("http://api.app.example:10001/DeleteStory", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    JSONObject json = new JSONObject(res);
                    String result = json.getString("result");
                    // Only a result of "1" counts as success; other values show the failure toast,
                    // and an unparsable body or a missing result field ends in the catch below.
                    if ("1".equals(result)) {
                        T.showShort(context,"删除成功");
                        // The window is dismissed only when a host listener is registered; without
                        // one the success toast shows but the menu stays open.
                        if (delStory!=null){
                            delStory.isDel(true);
                            pop.dismiss();
                        }
                    }else {
                        T.showShort(context,"删除失败");
                    }

                } catch (JSONException e) {
                    // Parse errors are shown to the user as the exception text, using the
                    // application context.
                    T.show(context.getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                T.showShort(context, context.getString(R.string.network_err));

            }
        });
    }

    private AlertDialog alertDialog;
    AppCompatEditText editDesc;
    AppCompatButton btnRecommend;
    AppCompatTextView tvTitle;
    AppCompatTextView tvClass;
    /**
     * Share callback passed to ShareUtil; only the start of sharing is recorded as an analytics
     * event, and completion is ignored.
     */
    private SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {

        @Override
        public void onStart() {
            UMUtils.markClickEvent((Activity) context, "4_title_share_2");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        }
    };

    /**
     * Builds the recommend dialog from its own layout, wires btnRecommend back into onClick and
     * fills title and category from sdb when it is set; alertDialog keeps the shown dialog.
     */
    private void showDialog() {
        builder = new AlertDialog.Builder(context);
        View recommendView = LayoutInflater.from(context).inflate(R.layout.recommended_recruit, null);
        editDesc = (AppCompatEditText) recommendView.findViewById(R.id.edit_desc);
        tvTitle = (AppCompatTextView) recommendView.findViewById(R.id.tv_title);
        tvClass = (AppCompatTextView) recommendView.findViewById(R.id.tv_class);
        btnRecommend = (AppCompatButton) recommendView.findViewById(R.id.btn_recommend);
        btnRecommend.setOnClickListener(this);
        builder.setView(recommendView);
        if (sdb != null) {
            tvTitle.setText(sdb.getTitle());
            tvClass.setText(sdb.getCategory());
        }
        alertDialog = builder.show();

    }

    /**
     * Sends an empty content field along with uid and story id. Success and failure are only
     * toasted, parse errors are logged and network errors are dropped, so nothing is dismissed
     * here.
     */
    private void requestRecomment() {
        UMUtils.markClickEvent((Activity) context, "4_title_recommend");
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(context));
        params.addParams("content", "");
        params.addParams("storyid", sdb.getId());
        OkHttpClientManager.postAsy("http://api.app.example:10001/RecommendStory", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String res) {
                String result = "";
                try {
                    JSONObject json = new JSONObject(res);
                    result = json.getString("result");
                    if ("1".equals(result)) {
                        T.showShort(context, "推荐成功,请在招募区查看！");
                    }else {
                        T.showShort(context,"推荐失败");
                    }

                } catch (JSONException e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }



    /**
     * Toggles the collected state on the server: type is always "1", and behavior is "0" to remove
     * when isCollect is true or "1" to add when it is false.
     */
    private void collectStory(){
        final OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid",LoginManager.getInstance().getLoginUid(context));
        params.addParams("storyid",sdb.getId());
        params.addParams("type","1");
        if(isCollect){
            params.addParams("behavior","0");
        }else{
            params.addParams("behavior","1");
        }

        OkHttpClientManager.postAsy("http://api.app.example:10001/CollectStory",params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // State, label and sdb change only after the server confirms; a failed
                    // response shows its describe field and leaves isCollect as it was.
                    if (jsonObject.getString("result").equals("1")){
                        if (!isCollect) {
                            Toast.makeText(context, "收藏成功", Toast.LENGTH_LONG).show();
                            tvCollect.setText("取消收藏");
                            sdb.setIsCollectedByUser("1");
                            isCollect = true;
                        } else {
                            Toast.makeText(context, "取消收藏成功", Toast.LENGTH_LONG).show();
                            tvCollect.setText("收藏");
                            sdb.setIsCollectedByUser("0");
                            isCollect = false;
                        }
                        // Reports the state after the flip, for example true right after a
                        // successful add.
                        if (delStory!=null){
                            delStory.isCollect(isCollect);
                        }
                    } else {
                        Toast.makeText(context, jsonObject.getString("describe"), Toast.LENGTH_LONG).show();
                    }
                    // Reached on both success and server-side failure; a parse error skips it and
                    // the window stays open.
                    pop.dismiss();
                } catch (JSONException e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {

            }
        });
    }

    /**
     * Later calls are ignored once a listener is set, so the host cannot replace or clear it
     * through this method.
     */
    public void setDelStoryInterface(IsDelStoryInterface del) {
        if (delStory == null) {
            this.delStory = del;
        }
    }
}
