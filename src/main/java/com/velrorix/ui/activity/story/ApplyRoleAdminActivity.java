/*
 * Fetches every role application the logged-in user reviews from GetMyStoryRoleApplications_v2 and
 * keeps those whose drama id is this story. It lists them with agree and refuse buttons on the
 * ones still waiting (status "2"). A button tap stores the application and decision in mDeciding
 * and mDecision and passes them to NoticeManager.setRoleApply, which replies through mHandler. On
 * success the handler writes the decision into the entity's status, so the row redraws as decided.
 * mDeciding also acts as a lock: while it is set, taps are ignored, and both the success and
 * failure replies clear it.
 */
package com.velrorix.ui.activity.story;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.im.basemng.NoticeManager;
import com.squareup.okhttp.Request;
import com.velrorix.DB.entity.ApplyRoleEntity;
import com.velrorix.JsonBean.MyRoleAuditsJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 角色申请: the story's author agrees to or refuses the applications for its roles (one application only, when
 * opened for an EVENT_ID).
 */
public class ApplyRoleAdminActivity extends TTBaseActivity implements View.OnClickListener {
    private String storyId;
    private String eventId;
    private final List<ApplyRoleEntity> mApplies = new ArrayList<>();
    private final ApplyAdapter mAdapter = new ApplyAdapter();
    private TextView mEmpty;
    /** the application being decided, and the decision ("1" agree, "0" refuse) */
    private ApplyRoleEntity mDeciding;
    private String mDecision;

    /**
     * eventId may be null, and then every application for the story is listed.
     */
    public static void openSelf(Context ctx, String storyId, String eventId) {
        Intent intent = new Intent(ctx, ApplyRoleAdminActivity.class);
        intent.putExtra("STORY_ID", storyId);
        intent.putExtra("EVENT_ID", eventId);
        ctx.startActivity(intent);
    }

    /**
     * NoticeManager.setRoleApply answers 1025 (agreed), 1026 (refused) or 1027 (failed, obj: why or null).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1025:
                case 1026:
                    // Writes "1" or "0" into the status, so the row no longer counts as waiting.
                    // Its buttons hide and the status text shows: "0" reads as refused, "1" as
                    // agreed.
                    if (mDeciding != null) {
                        mDeciding.setStatus(mDecision);
                    }
                    // Cleared even if it was already null, which frees the lock for the next
                    // decision.
                    mDeciding = null;
                    showToast(msg.what == 1025 ? "已同意" : "已拒绝");
                    mAdapter.notifyDataSetChanged();
                    break;
                case 1027:
                    // On failure the status stays "2", so the buttons remain and the user can try
                    // again.
                    mDeciding = null;
                    showToast(msg.obj != null ? msg.obj.toString() : "操作失败，请稍后重试");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_apply_role_admin, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setTitle("角色申请");
        storyId = getIntent().getStringExtra("STORY_ID");
        eventId = getIntent().getStringExtra("EVENT_ID");
        mEmpty = (TextView) findViewById(R.id.tv_apply_admin_empty);
        ((ListView) findViewById(R.id.lv_apply_admin)).setAdapter(mAdapter);
        // Applications are fetched once per creation. Decisions are then reflected locally, not
        // refetched.
        getApplies();
    }

    private void getApplies() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        // Only uid is sent. The server returns applications across stories, and they are narrowed
        // to this story below.
        OkHttpClientManager.postAsy("http://api.app.example:10001/GetMyStoryRoleApplications_v2", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showToast("网络异常，请稍后重试");
                    }

                    @Override
                    public void onResponse(String response) {
                        // A reply that Gson can't parse leaves bean null. The list is still
                        // cleared and the empty hint shown.
                        MyRoleAuditsJsonBean bean = null;
                        try {
                            bean = new Gson().fromJson(response, MyRoleAuditsJsonBean.class);
                        } catch (Exception e) {
                            logger.e(e.toString());
                        }
                        // Cleared before refilling, so a reply replaces the list instead of adding
                        // to it.
                        mApplies.clear();
                        if (bean != null && bean.getList() != null) {
                            for (ApplyRoleEntity apply : bean.getList()) {
                                // TextUtils.equals copes with a null drama id or storyId. Two
                                // nulls count as equal.
                                if (TextUtils.equals(apply.getDramaId(), storyId)
                                        && (TextUtils.isEmpty(eventId) || apply.equals(eventId))) {
                                    mApplies.add(apply);
                                }
                            }
                        }
                        mEmpty.setVisibility(mApplies.isEmpty() ? View.VISIBLE : View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The adapter tags both buttons with the row's entity. The view id then tells agree from
        // refuse.
        ApplyRoleEntity apply = (ApplyRoleEntity) v.getTag();
        // One decision at a time, on a waiting application.
        if (mDeciding == null && TextUtils.equals(apply.getStatus(), "2")) {
            mDeciding = apply;
            // The agree button maps to "1". Any other tagged view, in practice refuse, maps to
            // "0".
            mDecision = v.getId() == R.id.tv_apply_agree ? "1" : "0";
            // The numeric id is turned into a string by concatenation.
            NoticeManager.getInstance().setRoleApply("" + apply.getId(), mDecision, mHandler);
        }
    }

    private class ApplyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mApplies.size();
        }

        @Override
        public Object getItem(int position) {
            return mApplies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ApplyRoleAdminActivity.this).inflate(R.layout.item_apply_role_admin, parent, false);
            }
            ApplyRoleEntity apply = mApplies.get(position);
            // A default avatar drawable is passed as the loader's option for rows with no avatar
            // or a failed load.
            ImageLoaderUtil.getImageLoaderInstance().displayImage(apply.getUserAvatar(),
                    (ImageView) convertView.findViewById(R.id.iv_apply_avatar),
                    ImageLoaderUtil.getOptions(getResources().getDrawable(R.drawable.default_user_avatar_btn)));
            ((TextView) convertView.findViewById(R.id.tv_apply_name)).setText(apply.getUserName());
            ((TextView) convertView.findViewById(R.id.tv_apply_role)).setText("申请角色：" + apply.getRole());
            // Only status "2" counts as waiting.
            boolean waiting = TextUtils.equals(apply.getStatus(), "2");
            for (int id : new int[]{R.id.tv_apply_agree, R.id.tv_apply_refuse}) {
                View button = convertView.findViewById(id);
                button.setVisibility(waiting ? View.VISIBLE : View.GONE);
                // Tag and listener are re-set on every bind. Recycled rows would otherwise act on
                // a different application.
                button.setTag(apply);
                button.setOnClickListener(ApplyRoleAdminActivity.this);
            }
            TextView status = (TextView) convertView.findViewById(R.id.tv_apply_status);
            status.setVisibility(waiting ? View.GONE : View.VISIBLE);
            // Every status other than "0" reads as agreed.
            status.setText(TextUtils.equals(apply.getStatus(), "0") ? "已拒绝" : "已同意");
            return convertView;
        }
    }
}
