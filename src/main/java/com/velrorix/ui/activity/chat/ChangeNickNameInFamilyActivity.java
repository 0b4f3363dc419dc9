/*
 * Lets the user enter a nickname inside a family group and send it to the server. onCreate
 * inflates the layout, binds setNikename through ButterKnife and reads the groupid extra. initRes
 * then wires the title-bar confirm text and a text watcher. Tapping confirm posts the trimmed name
 * with the login uid and the group id. On a success reply the screen returns the name to its
 * caller as the FAMILY_CHANGE_RESULT extra and closes.
 */
package com.velrorix.ui.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.Logger;

import org.json.JSONObject;

public class ChangeNickNameInFamilyActivity extends TTBaseActivity{
    @InjectView(R.id.setNikename)
    EditText setNikename;
    private String groupid;
    private String nickname;
    private Logger logger = Logger.getLogger(ChangeNickNameInFamilyActivity.class);
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Everything below is skipped when isNeedRestart returns true, so in that case groupid,
        // the bound view and the listeners all stay unset.
        if(!super.isNeedRestart()){
            View.inflate(this,R.layout.activity_change_nikename,topContentView);
            // Binding has to come after inflation, because setNikename is looked up inside
            // topContentView.
            ButterKnife.inject(this,topContentView);
            groupid = getIntent().getStringExtra("groupid");
            initRes();
            setLeftButton(R.drawable.back_default_btn);
            setTitle("设置昵称");
            setRighTitleText("完成");
        }
    }
    private void initRes(){
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Trimming first turns input made only of spaces, such as "   ", into an empty
               // string, so it shows the empty-input toast instead of sending a request.
               nickname = setNikename.getText().toString().trim();
                if(nickname.isEmpty()){
                    showToast("输入不能为空");
                }else{
                    ModifyFamilyPersonInfo(nickname,groupid);
                }
            }
        });
        TextWatcher observor = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This checks the untrimmed length, so text of only spaces, such as "  ", still
                // turns the confirm state on even though the click handler would reject it.
                setRightConfirm(setNikename.getText().length()> 0);
            }
        };
        setNikename.addTextChangedListener(observor);
        // Sets the starting grey outline and font colour of the confirm text once, before any text
        // change.
        righTitleTxt.setBackgroundResource(R.drawable.shape_grey_rect_stroke_radius);
        righTitleTxt.setTextColor(getResources().getColor(R.color.color_font_charactor));
    }
    /**
     * Posts the change asynchronously, and the activity stays open until the callback sees a
     * success code.
     */
    private void ModifyFamilyPersonInfo(final String nikename,String groupid){
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("nickname", nikename);
        params.addParams("groupid", groupid);
        OkHttpClientManager.postAsy("http://api.roleplay.example:10001/ModifyFamilyPersonInfo", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when the reply has no result key, and that goes to the
                    // catch below, which only logs it.
                    String resultCode = jsonObject.getString("result");
                    // Only "1" counts as success; any other code leaves the screen open with no
                    // message.
                    if(resultCode.equals("1")){
                        showToast("修改成功");
                        Intent intent = new Intent();
                        // Returns the nickname field set by the click handler, which holds the
                        // same trimmed text sent as nikename.
                        intent.putExtra("FAMILY_CHANGE_RESULT", nickname);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }catch (Exception e){
                    logger.e(e.toString());
                }
            }
        });
    }
    @Override
    protected void onDestroy(){
        // Clears the injected view reference before the base class tears down.
        ButterKnife.reset(this);
        super.onDestroy();
    }
}
