/*
 * Lets the user view a story's title or intro text, or edit it when the launching intent marks
 * them as admin, and posts the edit to the ModifyStory endpoint. onCreate reads the extras, sets
 * the screen title, hint and editability, and for admins wires the "完成" button to check for
 * non-empty text and call changeInfo. The type field is read by both steps: "title" selects title
 * mode and request type 4, and any other value, or none, selects intro mode and type 1. On a
 * result of "1" it sets RESULT_OK, sends the home-refresh broadcast and finishes.
 */
package com.velrorix.ui.activity.story;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;

import org.json.JSONObject;

public class StoryIntroActivity extends TTBaseActivity {
     /**点击剧情简介，剧情名修改及管理员简介修改*/
     
    
    private EditText et_content;
    private String storyid;
    private String type;
    private Logger logger = Logger.getLogger(StoryIntroActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class asks for a restart, setup stops here, so the layout is never
        // inflated and et_content, storyid and type stay null.
        if(super.isNeedRestart()){
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_story_introk, topContentView);
        et_content = (EditText)findViewById(R.id.et_rule);
        setLeftButton(R.drawable.back_default_btn);
        boolean IS_ADMIN = getIntent().getBooleanExtra("IS_ADMIN",false);
        storyid = getIntent().getStringExtra("storyid");
        String intro = getIntent().getStringExtra("intro");
        type = getIntent().getStringExtra("type");
        if(!TextUtils.isEmpty(type)){
            if(type.equals("title")){
                setTitle("剧名");
                // The hint checks run before setText(intro), so they see the freshly inflated
                // field, not the intro passed in.
                if(TextUtils.isEmpty(et_content.getText().toString().trim())){
                    et_content.setHint("请输入剧名(30字以内)");
                }
            }else{
                setTitle("简介");
                if(TextUtils.isEmpty(et_content.getText().toString().trim())){
                    et_content.setHint("必填.请输入剧简介,一句话概括剧情内容");
                }
            }
        }else{
            setTitle("简介");
            if(TextUtils.isEmpty(et_content.getText().toString().trim())){
                et_content.setHint("必填.请输入剧简介,一句话概括剧情内容");
            }
        }

        righTitleTxt.setTextColor(Color.parseColor("#4a4a4a"));
        et_content.setText(intro);
        // Only admins get the finish button; without IS_ADMIN the extra defaults to false and the
        // screen is read-only.
        if(IS_ADMIN){
            et_content.setFocusable(true);
            et_content.requestFocus();
            setRighTitleText("完成");
            righTitleTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed before the check, so input made only of whitespace
                    // counts as empty and shows the toast instead of calling changeInfo.
                    String storyIntroContent = et_content.getText().toString().trim();
                    if(TextUtils.isEmpty(storyIntroContent)){
                        Toast.makeText(getApplicationContext(),"请完善信息",Toast.LENGTH_SHORT).show();
                    }else{
                        changeInfo();
                    }
                }
            });
        }else{
            et_content.setFocusable(false);
            et_content.setClickable(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 提交修改的信息
     */
    private void changeInfo(){
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("content",et_content.getText().toString().trim());
        params.addParams("storyid",storyid);
        // Calling equals on the literal avoids a crash when type is null; a null type falls to the
        // intro branch and sends type 1.
        if("title".equals(type)){
            params.addParams("type","4");
        }else{
            params.addParams("type","1");
        }
        params.addParams("token","1");
        OkHttpClientManager.postAsy("http://api.service.example:10001/ModifyStory",
                params.getParams(), new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject baseObject = new JSONObject(response.toString());
                            // A missing "result" key or a body that is not JSON throws, and the
                            // catch below only logs it, so the activity stays open with no toast.
                            if(baseObject.getString("result").equals("1")){
                                Toast.makeText(getApplicationContext(),"修改成功",Toast.LENGTH_SHORT).show();
                                setResult(RESULT_OK);
                                Intent intent = new Intent();
                                intent.setAction("broadcase_refresh_home");
                                sendBroadcast(intent);
                                finish();
                            }else{
                                Toast.makeText(getApplicationContext(),"修改失败",Toast.LENGTH_SHORT).show();
                                // On failure the activity also finishes, but setResult is never
                                // called, so the caller receives the default RESULT_CANCELED.
                                finish();
                            }
                        } catch (Exception ex) {
                            logger.e(ex.toString());
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // A network error shows the exception text and leaves the activity open
                        // with the user's text intact, so the finish button can be tapped again.
                        T.show(getApplicationContext(), e.toString(), Toast.LENGTH_LONG);
                    }
                });
    }
}
