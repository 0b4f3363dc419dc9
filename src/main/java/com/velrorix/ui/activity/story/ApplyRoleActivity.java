/*
 * Loads the story's roles once from GetStoryRoles into mRoles and shows them through RoleAdapter
 * as a single-choice list. When the 申请 button is tapped, it sends the chosen role's id and the
 * typed name as a PUT to the role-apply endpoint. mChecked is the selection the parts share: the
 * row click sets it and turns the button on, the adapter ticks the matching row, and apply() reads
 * the role at that index. The apply callbacks touch no views. They only post a message, and
 * mHandler turns the button back on and then either finishes with RESULT_OK or shows a toast with
 * the reason.
 */
package com.velrorix.ui.activity.story;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.entity.EnResultBase;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.entity.MainPersonEntity;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请角色: picks one of the story's main roles (STORY_ID) and the name to play it under, and applies for it;
 * the story's author reviews the application. When the user was invited (CREATOR_ID) the invitation
 * (EVENT_ID) goes with it. Returns RESULT_OK once the application is sent.
 */
public class ApplyRoleActivity extends TTBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Comes from the STORY_ID extra. It is sent as storyid when loading roles and as dramaId when
     * applying.
     */
    private String storyId;
    private final ArrayList<MainPersonEntity> mRoles = new ArrayList<>();
    private final RoleAdapter mAdapter = new RoleAdapter();
    /**
     * Index into mRoles of the chosen role, or -1 until a row is tapped. The button listener
     * refuses to apply while it is negative, so apply() never indexes with -1.
     */
    private int mChecked = -1;
    private EditText mName;

    /**
     * what 0: the application was sent (obj: the server's word, may be empty); 1: it failed (obj: why, or null).
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Turned back on for both outcomes because apply() turned it off before sending. That
            // keeps a second tap from sending a duplicate application while one is in flight.
            righTitleTxt.setClickable(true);
            if (msg.what == 0) {
                // A success carrying an empty or null errMsg falls back to the default toast.
                // Otherwise the server's text is shown as it is.
                showToast(TextUtils.isEmpty((String) msg.obj) ? "申请已发送" : (String) msg.obj);
                setResult(RESULT_OK);
                finish();
            } else {
                // obj is null when the request failed (onError, onFailed) or the server returned
                // no result. Only a non-null server message replaces the network-error toast.
                showToast(msg.obj == null ? "网络异常，请稍后重试" : (String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_apply_role, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setTitle("申请角色");
        setRighTitleText("申请");
        // The button starts unconfirmed. onItemClick turns it on as soon as any row is chosen.
        setRightConfirm(false);
        storyId = getIntent().getStringExtra("STORY_ID");
        mName = (EditText) findViewById(R.id.et_apply_role_name);
        ListView list = (ListView) findViewById(R.id.lv_apply_role);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards apply(). Without a choice there is no role id to send.
                if (mChecked < 0) {
                    showToast("请选择角色");
                } else {
                    apply();
                }
            }
        });
        // Roles are loaded once, when the activity is created.
        getRoles();
    }

    private void getRoles() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("storyid", storyId);
        OkHttpClientManager.postAsy("http://api.app.example:10001/GetStoryRoles", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Any result other than "1" shows the server's describe text and leaves mRoles
                    // empty. The empty hint is then left as the layout set it.
                    if (!object.getString("result").equals("1")) {
                        showToast(object.optString("describe"));
                        return;
                    }
                    // id and title are required, because getString throws when either is missing
                    // and parsing stops in the catch below. intro and num fall back to empty
                    // strings through optString.
                    JSONArray roles = object.getJSONArray("roles");
                    for (int i = 0; i < roles.length(); i++) {
                        JSONObject obj = roles.getJSONObject(i);
                        MainPersonEntity role = new MainPersonEntity();
                        role.setId(obj.getString("id"));
                        role.setTitle(obj.getString("title"));
                        role.setIntro(obj.optString("intro"));
                        role.setNum(obj.optString("num"));
                        mRoles.add(role);
                    }
                    // The hint shows only when the server answered "1" but listed no roles.
                    findViewById(R.id.tv_apply_role_empty).setVisibility(mRoles.isEmpty() ? View.VISIBLE : View.GONE);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                showToast("网络异常，请稍后重试");
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header or footer, so the position indexes mRoles directly.
        mChecked = position;
        setRightConfirm(true);
        // Redraws every row. The previous row unticks because getView compares each position with
        // mChecked.
        mAdapter.notifyDataSetChanged();
    }

    private void apply() {
        HashMap<String, String> params = new HashMap<>();
        params.put("dramaId", storyId);
        // Safe to index because the button listener only calls apply() when mChecked is 0 or more.
        params.put("roleId", mRoles.get(mChecked).getId());
        // Trimmed, and sent even when empty.
        params.put("roleName", mName.getText().toString().trim());
        String eventId = getIntent().getStringExtra("EVENT_ID");
        // The invitation goes along only when CREATOR_ID is true and EVENT_ID is non-empty. For
        // example, CREATOR_ID true with no EVENT_ID sends no eventId.
        if (getIntent().getBooleanExtra("CREATOR_ID", false) && !TextUtils.isEmpty(eventId)) {
            params.put("eventId", eventId);
        }
        // Blocks repeat taps until mHandler hears back. Every callback path below posts a message,
        // so the button always comes back on.
        righTitleTxt.setClickable(false);
        ClientManager.getInstance().put("http://api.app.example/api/v3/drama/role/apply", params, new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onSucess(EnResultBase result) {
                // A null result or one that is not ok counts as failure. Its errMsg, if any,
                // becomes the toast.
                if (result != null && result.isResultOk()) {
                    mHandler.obtainMessage(0, result.getErrMsg()).sendToTarget();
                } else {
                    mHandler.obtainMessage(1, result == null ? null : result.getErrMsg()).sendToTarget();
                }
            }

            @Override
            public void onError(int code, String msg) {
                mHandler.obtainMessage(1, null).sendToTarget();
            }

            @Override
            public void onFailed(Request request, IOException e) {
                mHandler.obtainMessage(1, null).sendToTarget();
            }
        });
    }

    private class RoleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRoles.size();
        }

        @Override
        public Object getItem(int position) {
            return mRoles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ApplyRoleActivity.this).inflate(R.layout.item_apply_role, parent, false);
            }
            // Recycled rows are fully rebound, checkbox included. For example, title "Guard" with
            // num "3" reads "Guard ×3".
            MainPersonEntity role = mRoles.get(position);
            ((TextView) convertView.findViewById(R.id.tv_role_title)).setText(role.getTitle() + " ×" + role.getNum());
            ((TextView) convertView.findViewById(R.id.tv_role_intro)).setText(role.getIntro());
            ((CheckBox) convertView.findViewById(R.id.cb_role_checked)).setChecked(position == mChecked);
            return convertView;
        }
    }
}
