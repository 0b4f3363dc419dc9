/*
 * Shows one application or invitation from NoticeManager's list and lets the user agree or refuse
 * while it is pending. loadApply picks the entry, and show fills the views and decides whether the
 * buttons or a status line appear. onClick calls the NoticeManager method for the entry's type
 * with mHandler, which answers with what 1025, 1026 or 1027. A decided entry ends in onDealt,
 * which opens ApplyDoneActivity; that subclass reuses show with a different lookup.
 */
package com.velrorix.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.im.basemng.NoticeManager;
import com.im.utils.ConstantValues;
import com.velrorix.DB.entity.ApplyEntity;
import com.velrorix.R;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.ImageLoaderUtil;

/**
 * 处理一条申请（NoticeManager 通知列表中 id 为 FLAG_APPLY_ID 的一条）：申请人、关系和内容；待处理的可同意或拒绝
 * （角色申请、好友、拜师、入族申请、家族邀请）。处理后以 RESULT_OK 返回，并打开处理结果。
 */
public class ApplyDealActivity extends TTBaseActivity implements View.OnClickListener {
    /**
     * Protected so that ApplyDoneActivity looks entries up in the same manager.
     */
    protected NoticeManager mNoticeManager = NoticeManager.getInstance();
    /**
     * Null until show runs, and it stays null when the entry was not found; onClick checks for
     * that.
     */
    protected ApplyEntity mApply;

    /**
     * NoticeManager's answers: 1025 agreed, 1026 refused, 1027 failed (obj the server's message, or null).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1025:
                case 1026:
                    // Agree and refuse are handled alike, and only the what code tells which one
                    // happened.
                    onDealt(msg.what == 1025);
                    break;
                case 1027:
                    showToast(msg.obj != null ? (String) msg.obj : "处理失败，请稍后重试");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isNeedRestart()) {
            return;
        }
        View.inflate(this, R.layout.activity_apply_deal, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        findViewById(R.id.tv_apply_agree).setOnClickListener(this);
        findViewById(R.id.tv_apply_refuse).setOnClickListener(this);
        // Subclasses override loadApply to change the title and the lookup, while the rest of
        // onCreate stays shared.
        loadApply();
    }

    protected void loadApply() {
        setTitle("申请详情");
        show(mNoticeManager.getEntity(getIntent().getStringExtra(ConstantValues.FLAG_APPLY_ID)));
    }

    protected void show(ApplyEntity apply) {
        mApply = apply;
        // A missing entry closes the screen at once, before any view is filled.
        if (apply == null) {
            showToast("该申请不存在");
            finish();
            return;
        }
        String relation;
        String content;
        switch (apply.getType()) {
            case "role_apply":
                relation = "新演员";
                content = "申请加入 " + apply.getDramaName()
                        + (TextUtils.isEmpty(apply.getRole()) ? "" : "\n角色：" + apply.getRole());
                break;
            case "friend":
                relation = "新朋友";
                content = "申请加你为好友";
                break;
            case "master":
                relation = "关系";
                content = "申请拜你为师";
                break;
            case "family_apply":
                relation = "家族";
                content = "申请加入家族:" + apply.getFamilyName();
                break;
            // Every type not matched above, family_invite included, is shown as an invitation.
            default:
                relation = "家族";
                content = "邀请你加入家族:" + apply.getFamilyName();
                break;
        }
        ((TextView) findViewById(R.id.tv_apply_name)).setText(apply.getUserName());
        ((TextView) findViewById(R.id.tv_apply_relation)).setText(relation);
        ((TextView) findViewById(R.id.tv_apply_content)).setText(content);
        if (!TextUtils.isEmpty(apply.getUserAvatar())) {
            ImageLoaderUtil.getImageLoaderInstance().displayImage(apply.getUserAvatar(),
                    (ImageView) findViewById(R.id.iv_apply_avatar));
        }
        // A role application waits with "2" and is "1" or "0" once decided; the others are "4" or "3".
        String status = apply.getStatus();
        // A null or empty status counts as pending, so null shows the buttons. 3 or 0 hides the
        // buttons and shows 已拒绝, while 1 or 4 shows 已同意.
        boolean pending = TextUtils.isEmpty(status) || status.equals("2");
        findViewById(R.id.ll_apply_btns).setVisibility(pending ? View.VISIBLE : View.GONE);
        TextView tvStatus = (TextView) findViewById(R.id.tv_apply_status);
        tvStatus.setVisibility(pending ? View.GONE : View.VISIBLE);
        tvStatus.setText(status != null && (status.equals("1") || status.equals("4")) ? "已同意" : "已拒绝");
    }

    @Override
    public void onClick(View v) {
        if (mApply == null) {
            return;
        }
        boolean agree = v.getId() == R.id.tv_apply_agree;
        String id = "" + mApply.getId();
        // Friend, master and family actions use 4 to agree and 3 to refuse; role applications use
        // 1 and 0 instead.
        String operate = agree ? "4" : "3";
        // A type with no case sends nothing, so no answer reaches the handler.
        switch (mApply.getType()) {
            case "role_apply":
                mNoticeManager.setRoleApply(id, agree ? "1" : "0", mHandler);
                break;
            case "friend":
                mNoticeManager.setFriendApply(id, operate, mHandler);
                break;
            case "master":
                mNoticeManager.setMasterApply(id, operate, mHandler);
                break;
            case "family_apply":
                // Family applications pass the whole entry, and family invitations pass the family
                // id along with the entry id.
                mNoticeManager.setFamilyApply(mApply, operate, mHandler);
                break;
            case "family_invite":
                mNoticeManager.setFamilyInvite(mApply.getFamilyId(), id, operate, mHandler);
                break;
        }
    }

    /** The application was decided: the list reloads, and its result shows. */
    protected void onDealt(boolean agreed) {
        // RESULT_OK is set before finish, so the caller receives it when this screen closes.
        setResult(RESULT_OK);
        Intent intent = new Intent(this, ApplyDoneActivity.class);
        // Both the id and the type are passed because ApplyDoneActivity matches on both.
        intent.putExtra(ConstantValues.FLAG_APPLY_ID, "" + mApply.getId());
        intent.putExtra(ConstantValues.FLAG_APPLY_TYPE, mApply.getType());
        startActivity(intent);
        finish();
    }
}
