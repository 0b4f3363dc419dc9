/*
 * Screen for adding or renaming a novel's role, and for deleting an existing one. setRoleInfo
 * supplies the novel id, role id and name, and an empty role id puts the screen in add mode.
 * Confirming checks the name against the activity's roles, then createRole posts to the create or
 * update endpoint. The delete dialog calls deleteRole. Successful responses post to mHandler,
 * which forwards the role id to mActListener and closes the screen. onDestroyView clears the role
 * fields so the next setRoleInfo call starts from a blank state.
 */
package com.im.wdread;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.im.activitys.FragmentWdAct;
import com.im.apiutils.ClientManager;
import com.im.entity.EnResultBase;
import com.im.entity.WdNovel;
import com.squareup.okhttp.Request;
import com.velrorix.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

public class NovelRoleFragment extends BaseFragment {

    private String mNovelId;
    private String mRoleId;
    private String mRoleName;
    private ImageView mEnter;
    private EditText mRoleInput;

    @Override
    protected void initView(LayoutInflater inflater) {
        // The role layout is inflated into the `ll_wd_main` container of mMain, so mMain must
        // already be set by the base call.
        super.initView(inflater);

        inflater.inflate(R.layout.layout_wd_roles, (ViewGroup) mMain.findViewById(R.id.ll_wd_main));
        TextView title = (TextView) mMain.findViewById(R.id.tv_wd_title);
        mEnter = (ImageView) mMain.findViewById(R.id.iv_wd_right);
        mRoleInput = (EditText) mMain.findViewById(R.id.et);

        // An empty role id selects add mode, with the add icon, the add title and an empty input.
        // A non-empty role id selects edit mode with the save icon.
        if (TextUtils.isEmpty(mRoleId)) {
            mEnter.setImageResource(R.drawable.navbar_icon_ok);
            title.setText("添加角色");
            mRoleInput.setText("");
        } else {
            mEnter.setImageResource(R.drawable.ic_save_n);
            title.setText("修改角色");
        }

        mEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentWdAct act = (FragmentWdAct) getActivity();
                String name = mRoleInput.getText().toString();
                // TextUtils.equals accepts nulls. An unchanged name closes without a request, and
                // so does an empty input once onDestroyView has set the name to "". In add mode
                // with a null name, empty input is not equal to null and falls through to the
                // checks below.
                if (TextUtils.equals(name,mRoleName)) {
                    finish();
                }else {
                    // The duplicate check runs on the untrimmed text before the blank check, so a
                    // blank name that the activity reports as existing gets the duplicate message.
                    if (act.hasRole(name)) {
                        Toast.makeText(act,"该角色名已存在", Toast.LENGTH_SHORT).show();
                    }else {
                        if (name.trim().length()>0) {
                            createRole();
                        }else {
                            Toast.makeText(act,"请填写角色名", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }
        });
        mRoleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-blank trimmed input switches to the pink stroke and the highlighted icon
                // for the current mode. Blank input returns to the grey stroke and the plain icon.
                if (s.toString().trim().length() > 0) {
                    mEnter.setBackgroundResource(R.drawable.shape_pink_rect_stroke_radius);
                    if (TextUtils.isEmpty(mRoleId)) {
                        mEnter.setImageResource(R.drawable.navbar_icon_ok_h);
                    } else {
                        mEnter.setImageResource(R.drawable.ic_save_s);
                    }
                } else {
                    mEnter.setBackgroundResource(R.drawable.shape_grey_rect_stroke_radius);
                    if (TextUtils.isEmpty(mRoleId)) {
                        mEnter.setImageResource(R.drawable.navbar_icon_ok);
                    } else {
                        mEnter.setImageResource(R.drawable.ic_save_n);
                    }
                }
            }
        });

        // In add mode the delete entry is made INVISIBLE, which keeps its layout space. No click
        // listener is attached in that mode.
        if (TextUtils.isEmpty(mRoleId)) {
            mMain.findViewById(R.id.tv_1).setVisibility(View.INVISIBLE);
        } else {
            mMain.findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity()).setMessage("确定删除 " + mRoleName).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteRole();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after initView, so in edit mode the stored name replaces the empty text and the
        // watcher updates the icon.
        if (!TextUtils.isEmpty(mRoleName))
            mRoleInput.setText(mRoleName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so a reused fragment does not keep the previous role's id and name into its next
        // view.
        mRoleName = "";
        mRoleId = "";
    }

    public void setRoleInfo(String id,String roleId,String role) {
        mNovelId = id;
        mRoleId = roleId;
        mRoleName = role;
    }

    private void createRole() {
        HashMap<String,String> params = new HashMap<>();
        // The name is sent untrimmed. An existing role id switches the request to the update
        // endpoint and adds `roleId`; otherwise the create endpoint is used.
        params.put("name",mRoleInput.getText().toString());
        params.put("novel_id",mNovelId);
        String url = "http://app.example/api/v3/udon/role/create";
        if (!TextUtils.isEmpty(mRoleId)) {
            url = "http://app.example/api/v3/udon/role/update";
            params.put("roleId",mRoleId);
        }
        ClientManager.getInstance().put(url, params, new ClientManager.ClientResponse<WdNovel>() {
            @Override
            public Type getType() {
                return WdNovel.class;
            }

            @Override
            public void onSucess(WdNovel result) {
                // Only an ok result continues. For a new role the server's id is stored so
                // handleMessage can report it, and message 0 moves the UI work onto the Handler.
                if (result.isResultOk()) {
                    if (TextUtils.isEmpty(mRoleId)) {
                        mRoleId = result.getId();
                    }
                    mHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onError(int code, String result) {

            }

            @Override
            public void onFailed(Request request, IOException e) {

            }
        });
    }

    private void deleteRole() {
        // The role id is appended to the query string without encoding.
        ClientManager.getInstance().get("http://app.example/api/v3/udon/role/delete?roleId=" + mRoleId, new ClientManager.ClientResponse<EnResultBase>() {
            @Override
            public Type getType() {
                return EnResultBase.class;
            }

            @Override
            public void onSucess(EnResultBase result) {
                if (result.isResultOk()) {
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(int code, String result) {

            }

            @Override
            public void onFailed(Request request, IOException e) {

            }
        });
    }

    // 0: role created or updated, 1: role deleted
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Without a listener the message is dropped and the screen stays open.
            if (mActListener != null) {
                switch (msg.what) {
                    case 0:
                        if (!TextUtils.isEmpty(mRoleId)) {
                            // Code 1007 carries a two-item array of the role id and the current
                            // input text.
                            mActListener.obtainMessage(1007, new String[]{mRoleId, mRoleInput.getText().toString()}).sendToTarget();
                        }
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(mRoleId)) {
                            // The input is cleared before code 1008 reports the deleted role id.
                            mRoleInput.setText("");
                            mActListener.obtainMessage(1008, mRoleId).sendToTarget();
                        }
                        break;
                }
                // Both cases close the screen, even when the role id was empty and nothing was
                // reported.
                finish();
            }
        }
    };

    @Override
    protected void finish() {
        super.finish();
        // Closing also empties the input and asks the activity to hide the keyboard for it.
        mRoleInput.setText("");
        ((FragmentWdAct)getActivity()).hideInput(mRoleInput);
    }
}
