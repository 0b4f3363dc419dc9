/*
 * Lets the user rename the current role, using the data held by YXAuthPlayManager. openSelf puts
 * the story and group ids into the Intent. onCreate builds the views, then initData fills the edit
 * field from getAuthData. The selected state of tv_save is the only flag shared between
 * afterTextChanged and onClick: typing sets it, and a save click acts only while it is set. The
 * save sends changeRoleInfo with mHandler, and mHandler later either finishes with RESULT_OK or
 * shows the failure text.
 */
package com.velrorix.newdevelop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrorix.R;
import com.velrorix.newdevelop.JsonBean.MySceneInfoJsonBean;
import com.velrorix.newdevelop.manager.YXAuthPlayManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.T;
import com.velrorix.utils.UMUtils;

public class SceneRoleNameEditActivity extends TTBaseActivity implements View.OnClickListener, TextWatcher {
    public static String ROLE_NAME = "ROLE_NAME";

    private ImageView iv_back;
    private TextView tv_save;
    /**
     * id & key
     */
    private String storyid;
    private String groupid;
    //角色信息
    private String portrait;
    private String rolename;
    private String gender;
    private String rolecareer;
    private String roledesc;
    private String roleplot;
    private String roleid;


    //对象
    private MySceneInfoJsonBean myOfficalStorysJsonBean;
    private EditText et_role;

    /**
     * start acitivty
     *
     * @param activity
     * @param storyid
     */
    public static void openSelf(Activity activity, String storyid) {
        // This variant sends no GROUP_ID extra, so initData reads null for groupid and passes that
        // null to changeRoleInfo unchanged.
        Intent intent = new Intent(activity, SceneRoleNameEditActivity.class);
        intent.putExtra("STORY_ID", storyid);
        activity.startActivity(intent);

    }

    public static void openSelf(Activity activity, String storyid, String groupId, int resqusetCode) {
        // It is started for a result, so the caller gets the RESULT_OK that mHandler sets after a
        // successful change.
        Intent intent = new Intent(activity, SceneRoleNameEditActivity.class);
        intent.putExtra("STORY_ID", storyid);
        intent.putExtra("GROUP_ID", groupId);
        activity.startActivityForResult(intent, resqusetCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_scene_role_name);
        // initView must run before initData, because initData writes into et_role and tv_save,
        // which initView looks up.
        initView();
        initData();
    }


    private void initView() {
        this.iv_back = (ImageView) findViewById(R.id.iv_back_edit_scene_role_name);
        this.tv_save = (TextView) findViewById(R.id.tv_save_edit_scene_role_name);
        this.et_role = (EditText) findViewById(R.id.et_scene_edit_role_name);
        this.iv_back.setOnClickListener(this);
        this.tv_save.setOnClickListener(this);
        this.et_role.addTextChangedListener(this);
        // Returning true for KEYCODE_ENTER consumes every Enter key event, down and up, so a
        // hardware Enter adds no line break to the name. All other keys return false and get the
        // default handling.
        this.et_role.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }


    private void initData() {
        this.storyid = getIntent().getStringExtra("STORY_ID");
        this.groupid = getIntent().getStringExtra("GROUP_ID");
        // getAuthData must return non-null here, or the next line throws a NullPointerException
        // before the screen is usable.
        this.myOfficalStorysJsonBean = YXAuthPlayManager.instance().getAuthData();
        this.portrait = myOfficalStorysJsonBean.getPortrait();
        this.rolename = myOfficalStorysJsonBean.getRolename();
        this.gender = myOfficalStorysJsonBean.getGender();
        this.rolecareer = myOfficalStorysJsonBean.getRolecareer();
        this.roledesc = myOfficalStorysJsonBean.getRoledesc();
        this.roleplot = myOfficalStorysJsonBean.getRoleplot();
        this.roleid = myOfficalStorysJsonBean.getRoleid();
        this.et_role.setText(rolename);
        // setText above fires afterTextChanged, which selects save whenever the loaded name is
        // non-empty. Resetting it here keeps save off until the user actually edits the text.
        this.tv_save.setSelected(false);
    }


    /**
     * Receives the outcome of changeRoleInfo. 2010 shows a toast, calls UMUtils.markClickEvent,
     * sets RESULT_OK and closes. 2011 shows msg.obj as text, or a fixed message when obj is null.
     * The Handler is built without a Looper, so it uses the looper of the thread that creates the
     * activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2010:
                    Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    UMUtils.markClickEvent(getApplicationContext(), "3_1_MyDetail_NameChange_Succeed");
                    SceneRoleNameEditActivity.this.setResult(RESULT_OK);
                    finish();
                    break;
                case 2011:
                    if (msg.obj == null) {
                        Toast.makeText(getApplicationContext(), "服务器错误,请稍候重试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_edit_scene_role_name:
                finish();
                break;
            case R.id.tv_save_edit_scene_role_name:
                // Save is selected only after an edit that leaves the field non-empty. Clearing
                // the field, or never touching it, shows the prompt instead of sending.
                if (this.tv_save.isSelected()) {
                    this.rolename = this.et_role.getText().toString();
                    YXAuthPlayManager.instance().changeRoleInfo(storyid, groupid, rolename, "", mHandler);
                    // The keyboard is hidden right after the request is sent; the screen stays
                    // open until mHandler gets 2010.
                    closeInput();
                } else {
                    T.show(this, "请修改内容", Toast.LENGTH_SHORT);
                }
                break;
        }


    }


    @Override

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any non-empty text selects save and empty text deselects it. For example, deleting the
        // last character makes the next save click show the prompt.
        if (editable != null) {
            String s = editable.toString();
            if (s.length() > 0) {
                tv_save.setSelected(true);
            } else {
                tv_save.setSelected(false);
            }
        }

    }

    private void closeInput() {
        // peekDecorView returns null before the window's decor exists, so nothing is hidden then.
        // Any exception from hideSoftInputFromWindow is ignored.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }
}
