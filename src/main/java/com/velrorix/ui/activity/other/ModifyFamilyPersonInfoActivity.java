/*
 * Lets the user edit one text value, either a family's name or their own nickname in that family,
 * and posts it to the server. onCreate reads the family id and a mode from the launching Intent,
 * sets the title from the mode and wires the right-title button. When the trimmed text is
 * non-empty, that button calls one of two request methods according to the mode. Both methods send
 * the login uid, the family id and the field's untrimmed text, show a toast based on the JSON
 * "result" field, and close the activity whatever the outcome.
 */
package com.velrorix.ui.activity.other;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.config.IntentConstant;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;

import org.json.JSONObject;

public class ModifyFamilyPersonInfoActivity extends TTBaseActivity {
    private EditText et_content;
    private String familyid;
    private IntentConstant.ModifyFamilyPersonInfoActivityTYPE modifyFamilyPersonInfoActivityTYPE;


    private Logger logger = Logger.getLogger(ModifyFamilyPersonInfoActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup is skipped when the base class reports a restart is needed, so the fields stay
        // null in that case.
        if(!super.isNeedRestart()){
            LayoutInflater.from(this).inflate(R.layout.activity_modify_family_person_info, topContentView);
            et_content = (EditText)findViewById(R.id.introContent);
            familyid = getIntent().getStringExtra("family_id");
            // The mode may be absent from the Intent; the title is then left as the base class set
            // it.
            modifyFamilyPersonInfoActivityTYPE = (IntentConstant.ModifyFamilyPersonInfoActivityTYPE)getIntent().getSerializableExtra("ModifyFamilyPersonInfoActivity_TYPE");
            if(modifyFamilyPersonInfoActivityTYPE!=null) {
                switch (modifyFamilyPersonInfoActivityTYPE){
                    case TYPE_FAMILY_NAME:
                        setTitle("修改家族昵称");
                        break;
                    case TYPE_PERSON_NICKNAME:
                        setTitle("修改个人昵称");
                        break;
                }
            }
            setLeftButton(R.drawable.back_default_btn);
            setRighTitleText("完成");
            righTitleTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String storyIntroContent =  et_content.getText().toString().trim();
                    if(TextUtils.isEmpty(storyIntroContent)){
                        Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
                    }else{
                        // Only the two known modes send a request; no other branch exists here.
                        switch (modifyFamilyPersonInfoActivityTYPE){
                            case TYPE_FAMILY_NAME:
                                modifyFamilyInfo();
                                break;
                            case TYPE_PERSON_NICKNAME:
                                modifyFamilyPersonInfo();
                                break;
                        }
                    }
                }
            });

            TextWatcher observor = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Checks the untrimmed length, so text made only of spaces still enables the
                    // button, and the click handler then rejects it after trimming, e.g. "   " has
                    // length 3 here but is empty once trimmed.
                    setRightConfirm(et_content.getText().length() > 0);
                }
            };

            et_content.addTextChangedListener(observor);
            // The starting grey style is applied directly because the watcher fires only once the
            // text changes.
            righTitleTxt.setBackgroundResource(R.drawable.shape_grey_rect_stroke_radius);
            righTitleTxt.setTextColor(getResources().getColor(R.color.color_font_charactor));
        }
    }






    /**
     * Sends the family id under the key "groupid" and the new nickname under "nickname"; the reply
     * handling matches modifyFamilyInfo.
     */
    private void modifyFamilyPersonInfo(){
        String uid = LoginManager.getInstance().getLoginUid(this);
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid",uid);
        params.addParams("groupid",familyid);
        params.addParams("nickname",et_content.getText().toString());
        params.addParams("token", "1");
        OkHttpClientManager.postAsy("http://api.app.example:10001/ModifyFamilyPersonInfo", params.getParams(),new OkHttpClientManager.ResultCallback<String>(){
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObj    =new JSONObject(response);
                    String result = jsonObj.getString("result");
                    // Only a result of "1" counts as success; a reply without that key throws
                    // inside the try, so it is logged and no toast is shown.
                    if(result.equals("1")){
                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    logger.e(e.toString());
                }
                // Runs after success, failure and parse errors alike, so the screen always closes
                // once a reply arrives.
                finish();
            }
            @Override
            public void onError(Request request, Exception e) {
                // A transport error shows the exception text in a long toast and also closes the
                // screen, so the user has to reopen it to retry.
                T.show(getApplicationContext(),e.toString(), Toast.LENGTH_LONG);
                finish();
            }
        });
    }
    /**
     * Same flow as modifyFamilyPersonInfo, but it sends the value as "familyname" with "familyid"
     * and posts empty "portrait" and "familyintro" fields.
     */
    private void modifyFamilyInfo(){
        String uid = LoginManager.getInstance().getLoginUid(this);
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid",uid);
        params.addParams("familyid",familyid);
        params.addParams("familyname",et_content.getText().toString());
        params.addParams("portrait","");
        params.addParams("familyintro","");
        params.addParams("token", "1");
        OkHttpClientManager.postAsy("http://api.app.example:10001/ModifyFamilyInfo", params.getParams(),new OkHttpClientManager.ResultCallback<String>(){
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObj    =new JSONObject(response);
                    String result = jsonObj.getString("result");
                    if(result.equals("1")){
                        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getApplicationContext(), "修改失败", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    logger.e(e.toString());
                }
                finish();
            }
            @Override
            public void onError(Request request, Exception e) {
                T.show(getApplicationContext(),e.toString(), Toast.LENGTH_LONG);
                finish();
            }
        });
    }
}
