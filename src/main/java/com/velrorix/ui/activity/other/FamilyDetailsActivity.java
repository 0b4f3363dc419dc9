/*
 * Shows a family's details, fetched from the server each time the screen starts, and sets the
 * bottom button by the user's role: non-members apply, members quit, the owner dismisses. Every
 * network callback reports to mHandler with a code, so view changes run on the main thread. Code 3
 * removes the family's group chat locally, posts the delete event and closes with the family id.
 * Taps on the name, intro or nickname open setting screens; because onStart fetches again, their
 * changes appear when the user comes back. Member removals made in the grid adapter also reach
 * mHandler and trigger a new fetch.
 */
package com.velrorix.ui.activity.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.im.apiutils.ClientManager;
import com.im.basemng.ConversationManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.im.entity.YxConversation;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.Members;
import com.velrorix.R;
import com.velrorix.imservice.event.FamilyNoticeEvent;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.ui.activity.chat.ChangeNickNameInFamilyActivity;
import com.velrorix.ui.adapter.FamilyGroupAdapter;
import com.velrorix.ui.helper.DrawableCache;
import com.velrorix.utils.ImageLoaderUtil;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.Conversation;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家族详情：家族资料、族长、简介和成员（FamilyGroupAdapter：族长可邀请好友、移出成员）。非成员可申请加入；成员可改
 * 自己的家族昵称、退出家族，族长可改家族名称和简介、解散家族，之后该家族的群聊会话被移除，并以
 * FamilyNoticeEvent.TYPE_DELETE 和结果（"family" 为家族 id）告知。
 * SESSION_KEY 是家族群的会话 key "2_" + 家族 id；family_start_from 是打开者（FAMILY_INFO_FROM_OTHER，或家族群聊
 * "message"）。
 */
public class FamilyDetailsActivity extends TTBaseActivity implements View.OnClickListener {
    /**
     * A value for family_start_from; this class only stores it in the intent and never reads it
     * back.
     */
    public static final String FAMILY_INFO_FROM_OTHER = "other";

    /**
     * SESSION_KEY without its first two characters, for example "2_123" gives "123".
     */
    private String familyId;
    /**
     * Null until the first details arrive; until then TextUtils.equals against the login uid is
     * false, so nobody counts as owner.
     */
    private String ownerId;
    /**
     * False until showInfo runs, so a nickname tap before the details load does nothing.
     */
    private boolean isMember;
    private TextView tvBottom;

    /**
     * what 0: the details arrived (obj the familyinfo); 1: a failure (obj the message, or null); 2: the application
     * was sent; 3: the user left or dismissed the family; 4: the owner removed a member (FamilyGroupAdapter).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showInfo((JSONObject) msg.obj);
                    break;
                case 1:
                    // Shows the server's describe text when one came with the failure, otherwise a
                    // generic retry message.
                    showToast(msg.obj != null ? (String) msg.obj : "请稍后重试");
                    break;
                case 2:
                    showToast("申请已发送");
                    tvBottom.setText("已申请");
                    // Blocks repeated applications from this screen once one has been sent.
                    tvBottom.setClickable(false);
                    break;
                case 3:
                    // The user no longer belongs to the family, so its group conversation is
                    // dropped from the local list.
                    ConversationManager.getInstance().removeConversation(YxConversation.obtain(
                            Conversation.ConversationType.GROUP, familyId, ""));
                    EventBus.getDefault().post(new FamilyNoticeEvent(FamilyNoticeEvent.Event.TYPE_DELETE, familyId));
                    Intent data = new Intent();
                    data.putExtra("family", familyId);
                    // Only a caller that used openSelfWithResult receives this id under "family".
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case 4:
                    // Fetches again so that the grid and the member count drop the removed member.
                    getFamilyInfo();
                    break;
            }
        }
    };

    public static void openSelf(Context ctx, String sessionKey, String from) {
        ctx.startActivity(intent(ctx, sessionKey, from));
    }

    /**
     * Use this when the caller must learn that the family was left or dismissed: the RESULT_OK
     * data is delivered only this way.
     */
    public static void openSelfWithResult(Activity act, String sessionKey, String from, int requestCode) {
        act.startActivityForResult(intent(act, sessionKey, from), requestCode);
    }

    private static Intent intent(Context ctx, String sessionKey, String from) {
        Intent intent = new Intent(ctx, FamilyDetailsActivity.class);
        intent.putExtra("SESSION_KEY", sessionKey);
        intent.putExtra("family_start_from", from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isNeedRestart()) {
            return;
        }
        View.inflate(this, R.layout.activity_family_details, topContentView);
        setTitle("家族详情");
        setLeftButton(R.drawable.back_default_btn);
        // SESSION_KEY must be present and at least two characters long.
        familyId = getIntent().getStringExtra("SESSION_KEY").substring(2);
        tvBottom = (TextView) findViewById(R.id.tv_family_details_bottom);
        tvBottom.setOnClickListener(this);
        findViewById(R.id.tv_family_details_name).setOnClickListener(this);
        findViewById(R.id.tv_family_details_intro).setOnClickListener(this);
        findViewById(R.id.tv_family_details_nickname).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetched in onStart rather than onCreate, so the details reload after every return from a
        // setting screen.
        getFamilyInfo();
    }

    private void getFamilyInfo() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("familyid", familyId);
        params.addParams("token", "1");
        OkHttpClientManager.postAsy("http://api.app.example:10001/GetFamilyInfo", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing "result" field throws and ends in the catch below as code
                            // 1.
                            if (object.getString("result").equals("1")) {
                                mHandler.obtainMessage(0, object.getJSONObject("familyinfo")).sendToTarget();
                            } else {
                                // null when there is no describe field, which makes the handler
                                // fall back to its default text.
                                mHandler.obtainMessage(1, object.optString("describe", null)).sendToTarget();
                            }
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    private void showInfo(JSONObject info) {
        try {
            ownerId = info.getString("ownerid");
            String owner = info.getString("ownername");
            // Falls back to the owner's nickname when the name field is empty.
            if (TextUtils.isEmpty(owner)) {
                owner = info.getString("ownernickname");
            }
            ((TextView) findViewById(R.id.tv_family_details_name)).setText(info.getString("name"));
            ((TextView) findViewById(R.id.tv_family_details_id)).setText("家族号：" + info.getString("id"));
            ((TextView) findViewById(R.id.tv_family_details_owner)).setText("族长：" + owner);
            ((TextView) findViewById(R.id.tv_family_details_intro)).setText(info.getString("intro"));
            ImageLoaderUtil.getImageLoaderInstance().displayImage(info.getString("portrait"),
                    (ImageView) findViewById(R.id.iv_family_details_icon),
                    ImageLoaderUtil.getOptions(DrawableCache.getInstance(getApplicationContext()).getDrawable(1)));

            String uid = LoginManager.getInstance().getLoginUid(this);
            JSONArray array = info.getJSONArray("members");
            List<Members> members = new Gson().fromJson(array.toString(), new TypeToken<List<Members>>() {
            }.getType());
            // Reset before each scan, so a fetch made after the user's own entry is gone shows
            // them as a non-member.
            isMember = false;
            for (Members member : members) {
                // |= keeps the flag true once any member's id equals the login uid.
                isMember |= member.getId().equals(uid);
            }
            ((TextView) findViewById(R.id.tv_family_details_num)).setText("成员（" + members.size() + "人）");
            // The adapter gets the owner flag and mHandler, so only the owner gets the invite and
            // remove actions, and a removal comes back as code 4.
            FamilyGroupAdapter adapter = new FamilyGroupAdapter(this, members, familyId,
                    TextUtils.equals(ownerId, uid), mHandler);
            adapter.setCreatorId(ownerId);
            ((GridView) findViewById(R.id.gv_family_details_members)).setAdapter(adapter);
            TextView nickname = (TextView) findViewById(R.id.tv_family_details_nickname);
            nickname.setText("我的家族昵称：" + info.getString("nickname"));
            // The family nickname row is shown only to members.
            nickname.setVisibility(isMember ? View.VISIBLE : View.GONE);

            // For example, an owner who is listed in members sees the dismiss option, a listed
            // non-owner sees quit, and anyone not listed sees apply.
            if (!isMember) {
                tvBottom.setText("申请加入");
            } else if (TextUtils.equals(ownerId, uid)) {
                tvBottom.setText("解散家族");
            } else {
                tvBottom.setText("退出家族");
            }
            tvBottom.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // A missing field stops the fill midway: views set before it show new values, later
            // ones keep their old text, and the bottom button is not updated.
            logger.e(e.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Worked out at tap time from the latest fetched ownerId.
        boolean owner = TextUtils.equals(ownerId, LoginManager.getInstance().getLoginUid(this));
        // Maps the three editable rows to their setting screens; any other view gives null.
        Class<?> setting = v.getId() == R.id.tv_family_details_name ? FamilyNameSettingActivity.class
                : v.getId() == R.id.tv_family_details_intro ? FamilyIntroSettingActivity.class
                : v.getId() == R.id.tv_family_details_nickname ? ChangeNickNameInFamilyActivity.class : null;
        if (setting != null) {
            // the owner edits the name and the intro, a member his nickname; onStart shows the change
            if (owner || setting == ChangeNickNameInFamilyActivity.class && isMember) {
                startActivity(new Intent(this, setting).putExtra("groupid", familyId));
            }
            return;
        }
        if (v.getId() != R.id.tv_family_details_bottom) {
            return;
        }
        if (!isMember) {
            // Success comes back as code 2, which marks the button as applied.
            request("http://api.app.example/api/v3/family/apply?id=" + familyId, 2);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(owner ? "确定解散该家族吗?" : "确定退出该家族吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the owner flag as it was at tap time; dismiss and quit both report
                        // success as code 3.
                        request(String.format(owner ? "http://api.app.example/api/v3/family/dismiss?id=%s"
                                : "http://api.app.example/api/v3/family/quit?id=%s", familyId), 3);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** A family request; success goes to the handler as what, failure as 1 with the server's message. */
    private void request(String url, final int what) {
        ClientManager.getInstance().get(url, new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                // Tells ClientManager to parse the reply into an EnResultBase.
                return EnResultBase.class;
            }

            @Override
            public void onSucess(EnResultBase result) {
                if (result != null && result.isResultOk()) {
                    mHandler.sendEmptyMessage(what);
                } else {
                    // A null result gives a null message, so the handler shows its default text.
                    mHandler.obtainMessage(1, result != null ? result.getErrMsg() : null).sendToTarget();
                }
            }

            @Override
            public void onError(int code, String result) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mHandler.sendEmptyMessage(1);
            }
        });
    }
}
