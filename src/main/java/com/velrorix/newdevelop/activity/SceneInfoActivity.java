/*
 * Shows a scene group's details (title, introduction, latest plot, member count and up to eight
 * members in a grid) and offers mute toggling, the full member list and leaving the group. After
 * the views are bound, onCreate asks YXAuthPlayManager to load scene data and report back through
 * mHandler. Message 0 fills the views from the manager's cached data, 1 reports a failure, and 200
 * signals a completed exit. Leaving takes three steps: requestExitable asks the server,
 * showExitDialog asks the user, and removeFromGroup calls exitOfficial, whose result again arrives
 * at mHandler.
 */
package com.velrorix.newdevelop.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.im.basemng.ConversationManager;
import com.im.entity.YxConversation;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.newdevelop.JsonBean.SceneInfoJsonBean;
import com.velrorix.newdevelop.adapter.SceneGroupMemberGridAdapter;
import com.velrorix.newdevelop.event.AuthExitSceneEvent;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.customview.NoScrollGridView;
import com.velrorix.utils.T;
import com.velrorix.utils.UMUtils;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneInfoActivity extends TTBaseActivity implements View.OnClickListener {


    private TextView tv_scene_title;
    private ExpandableTextView tv_scene_abstract;
    private TextView tv_scene_play;
    private TextView tv_group_num;
    private NoScrollGridView gv_group_memeber;
    private TextView cb_message_distrubt;
    private TextView tv_exit;

    private RelativeLayout rl_group_memeber;

    private String storyId;
    private String groupId;
    private YXAuthPlayManager mManager;
    private ImageView iv_back, iv_more;
    private TextView tv_title;
    private View mProgress;
    /**
     * Gates onClick: while false, a click on any view whose id is not left_btn only shows a wait
     * toast. It starts as true.
     */
    private boolean isDataOk = true; //数据是否拿到;

    /**
     * Backing list of the grid adapter; the same instance is kept and only cleared and refilled,
     * so the adapter always reads the current contents.
     */
    private List<SceneInfoJsonBean.MemberslistBean> listMmembers = new ArrayList<>();


    public static void openSelf(Activity activity, String storyId, String groupId) {

        Intent intent = new Intent(activity, SceneInfoActivity.class);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("GROUP_ID", groupId);
        activity.startActivity(intent);
    }

    private ConversationManager mConversationManager = ConversationManager.getInstance();

    private SceneGroupMemberGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views, data and the scene request are set up only when the base activity's isNeedRestart
        // returns false.
        if (!super.isNeedRestart()) {
            initView();
            initData();
            // The request is made after initData, so groupId and storyId from the intent are
            // already set; removeFromGroup later reuses this manager reference.
            mManager = YXAuthPlayManager.instance();
            mManager.requestSceneData(this, groupId, storyId, mHandler);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        setContentView(R.layout.activity_scene_info);

        tv_scene_title = (TextView) findViewById(R.id.tv_scene_title);
        tv_scene_abstract = (ExpandableTextView) findViewById(R.id.tv_scene_abstract);
        tv_scene_play = (TextView) findViewById(R.id.tv_scene_lastest_play);
        tv_group_num = (TextView) findViewById(R.id.tv_scene_group_member_num);
        gv_group_memeber = (NoScrollGridView) findViewById(R.id.gv_scene_group_memebers);
        cb_message_distrubt = (TextView) findViewById(R.id.cb_scene_message_distrub);
        tv_exit = (TextView) findViewById(R.id.tv_scene_exit);
        rl_group_memeber = (RelativeLayout) findViewById(R.id.rl_all_group);
        iv_back = (ImageView) findViewById(R.id.iv_back_scene_info);
        tv_title = (TextView) findViewById(R.id.tv_title_scene_info);
        iv_more = (ImageView) findViewById(R.id.iv_more_scene_info);

        rl_group_memeber.setOnClickListener(this);
        tv_exit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        cb_message_distrubt.setOnClickListener(this);
        gv_group_memeber.setFocusable(false);
        mProgress = findViewById(R.id.pb_default_loading);
    }

    private void initData() {
        storyId = getIntent().getStringExtra("STORY_ID");
        groupId = getIntent().getStringExtra("GROUP_ID");
        tv_title.setText("场景信息");
        /*判断是否设置消息屏蔽*/
        cb_message_distrubt.setSelected(mConversationManager.getMuteSet(getApplicationContext(), groupId));
        adapter = new SceneGroupMemberGridAdapter(this, listMmembers, storyId, groupId);
        gv_group_memeber.setAdapter(adapter);

    }


    @Override
    public void onClick(View v) {
        if (!isDataOk && v.getId() != R.id.left_btn) {
            T.show(SceneInfoActivity.this, "正在获取数据,请稍候", Toast.LENGTH_SHORT);
            return;
        }

        switch (v.getId()) {
            case R.id.iv_back_scene_info:

                finish();
                break;


            case R.id.rl_all_group:
                UMUtils.markClickEvent(SceneInfoActivity.this, "3_1_FilmDetail_AllMember");
                SceneGroupMemberActivity.opSelf(this, storyId, groupId);
                break;

            case R.id.cb_scene_message_distrub:
                // Inverts the stored flag and writes the new value to both the view and the
                // conversation manager so the two stay in step; for example, stored false gives
                // isMute true, a selected toggle and a muted group.
                boolean isMute = !mConversationManager.getMuteSet(SceneInfoActivity.this, groupId);

                cb_message_distrubt.setSelected(isMute);
                mConversationManager.setMuteConversations(getApplicationContext(), groupId, isMute);
                break;

            case R.id.tv_scene_exit:
                //根据后台返回判断是否允许退出
                YXAuthPlayManager.instance().requestExitable(this, storyId, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {

                        Toast.makeText(getApplicationContext(), "网络错误，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {

                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject js = new JSONObject(response);
                                // For example {"result":0} opens the dialog, while {"result":-1}
                                // or a reply without "result" shows the twice-a-day limit toast.
                                if (js.has("result") && js.getInt("result") > -1) {

                                    showExitDialog();

                                } else {
                                    Toast.makeText(getApplicationContext(), "每天只能退出2次公开剧", Toast.LENGTH_SHORT).show();
                                }
                                // Returning here leaves the network-error toast below for an empty
                                // reply or one that does not parse as JSON.
                                return;
                            } catch (JSONException e) {
                            }
                        }
                        Toast.makeText(getApplicationContext(), "网络错误，请重试", Toast.LENGTH_SHORT).show();
                    }
                });

                break;
        }
    }

    /**
     * Created with the default constructor while the activity is built, so messages are handled on
     * the main thread and may update views directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:

                    // On a completed exit, posts a FINISH event, removes and clears the group's
                    // conversation, toasts the shown title, hides the progress view and closes.
                    EventBus.getDefault().post(new AuthExitSceneEvent(AuthExitSceneEvent.Type.FINISH));
                    ConversationManager.getInstance().removeConversation(YxConversation.obtain(Conversation.ConversationType.GROUP, groupId, ""));
                    ConversationManager.getInstance().clearConversation(Conversation.ConversationType.GROUP, groupId);
                    // Uses the title text set by inflateData; if scene data never loaded, the
                    // toast shows only "成功退出".
                    Toast.makeText(getApplicationContext(), "成功退出"+tv_scene_title.getText(), Toast.LENGTH_SHORT)
                            .show();
                    mProgress.setVisibility(View.INVISIBLE);
                    finish();
                    break;

                case 1:
                    // A failure hides the progress view, which removeFromGroup may have shown.
                    mProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), "获取数据失败,请稍后重试", Toast.LENGTH_SHORT)
                            .show();
                    break;

                case 0:
                    inflateData();
                    // addMembers refilled listMmembers in place, so the grid adapter must be told
                    // the data changed.
                    adapter.notifyDataSetChanged();


                    break;
            }
        }
    };

    private void inflateData() {
        SceneInfoJsonBean sceneInfoJsonBean = YXAuthPlayManager.instance().getSceneData();
        if (sceneInfoJsonBean != null) {
            tv_scene_title.setText(sceneInfoJsonBean.getScenename() + "-" + sceneInfoJsonBean.getGroupname());
            tv_scene_abstract.setText(sceneInfoJsonBean.getIntroduction());
            tv_scene_play.setText(sceneInfoJsonBean.getLatestplot());
            // Shows the full member count while the grid shows at most eight; with 12 members the
            // label reads "12人" and the grid holds the first eight.
            tv_group_num.setText(sceneInfoJsonBean.getMemberslist().size() + "人");
            addMembers(sceneInfoJsonBean.getMemberslist());
        }
    }

    public void addMembers(List<SceneInfoJsonBean.MemberslistBean> memberslist) {

        listMmembers.clear();

        if (memberslist != null && !memberslist.isEmpty()) {

            // Copies at most the first eight members; with 5 members the loop still runs eight
            // times but only indexes 0 to 4 are added.
            for (int i = 0; i < 8; i++) {

                if (i < memberslist.size())
                    listMmembers.add(memberslist.get(i));
            }
        }
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("再次进入可能会找不到当前剧中的小伙伴哦!");

        // Confirming records an analytics click and starts the exit; cancelling does nothing
        // beyond closing the dialog.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UMUtils.markClickEvent(SceneInfoActivity.this, "3_1_FilmDetail_Exit");
                removeFromGroup(groupId);
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        }).show();
    }


    /**
     * Starts the exit request and shows the progress view, which stays visible until mHandler
     * receives 200 or 1.
     */
    private void removeFromGroup(String groupId) {
        mManager.exitOfficial(storyId, groupId, mHandler);
        mProgress.setVisibility(View.VISIBLE);
    }
}
