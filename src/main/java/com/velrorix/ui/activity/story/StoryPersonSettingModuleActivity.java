/*
 * Loads the story's main-line roles into a spinner, then fills the form with the user's current
 * part in the story, and when the right title button is tapped posts the edited form back.
 * getRoles must finish before getPersonInfo runs, because the saved role id is looked up in
 * mRoleIds. setting reads mRoleIds by spinner position, so the id and title lists must stay in the
 * same order. The parallel arrays KEYS/FIELDS and GENDERS map widgets to request keys and gender
 * codes, both when filling the form and when sending it.
 */
package com.velrorix.ui.activity.story;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 参演设置: the user's character in the story (STORY_ID): the main role he plays (皮表), the name he plays
 * under, gender (0 女, 1 男, 2 双), property, character, appearance, favourites and other traits. Shows what is
 * set (GetStoryPersonInfo) and sets it (SettingRoleInStory).
 */
public class StoryPersonSettingModuleActivity extends TTBaseActivity {
    /**
     * The index in this array is the gender code both received and sent: radio button i stands for
     * "i", so the order must stay 0, 1, 2.
     */
    private static final int[] GENDERS = {R.id.rb_person_gender_0, R.id.rb_person_gender_1, R.id.rb_person_gender_2};
    /**
     * KEYS[i] is the JSON and request key for the text field FIELDS[i], so both arrays must keep
     * the same length and order.
     */
    private static final String[] KEYS = {"nickname", "property", "character", "appearance", "favourite", "other"};
    private static final int[] FIELDS = {R.id.et_person_nickname, R.id.et_person_property, R.id.et_person_character,
            R.id.et_person_appearance, R.id.et_person_favourite, R.id.et_person_other};

    private String storyId;
    /**
     * mRoleIds and mRoleTitles are filled together from the same role entries, so index i in both
     * lists, and spinner position i, name the same role.
     */
    private final List<String> mRoleIds = new ArrayList<>();
    private final List<String> mRoleTitles = new ArrayList<>();
    private Spinner mRoles;
    private RadioGroup mGender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base activity asks for a restart, the screen is not built at all.
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_story_person_setting_module, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setTitle("参演设置");
        setRighTitleText("设置");
        storyId = getIntent().getStringExtra("STORY_ID");
        mRoles = (Spinner) findViewById(R.id.sp_person_role);
        mGender = (RadioGroup) findViewById(R.id.rg_person_gender);
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is negative while the spinner has no items, for example when no
                // roles came back, so there is no role id to send; the toast asks the user to add
                // a main-line role first.
                if (mRoles.getSelectedItemPosition() < 0) {
                    showToast("请去主线角色中添加皮表!");
                } else {
                    setting();
                }
            }
        });
        getRoles();
    }

    /**
     * Builds the base parameters shared by all three requests: the logged-in uid and this story's
     * id. Each call gets a fresh object, so keys added for one request do not carry into another.
     */
    private OkHttpClientManager.RequestParams params() {
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("storyid", storyId);
        return params;
    }

    /**
     * Roles are stored and shown only when the result is "1", and only then is the saved setting
     * loaded, so a failed role list leaves the form empty.
     */
    private void getRoles() {
        OkHttpClientManager.postAsy("http://api.app.example:10001/GetStoryRoles", params().getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("result").equals("1")) {
                        JSONArray roles = object.getJSONArray("roles");
                        for (int i = 0; i < roles.length(); i++) {
                            mRoleIds.add(roles.getJSONObject(i).getString("id"));
                            mRoleTitles.add(roles.getJSONObject(i).getString("title"));
                        }
                        // The adapter is built over mRoleTitles itself, so the spinner shows the
                        // titles in the same order as mRoleIds.
                        mRoles.setAdapter(new ArrayAdapter<>(StoryPersonSettingModuleActivity.this,
                                android.R.layout.simple_spinner_dropdown_item, mRoleTitles));
                        getPersonInfo();
                    }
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

    private void getPersonInfo() {
        OkHttpClientManager.RequestParams params = params();
        // pid is also the logged-in uid, which asks for this user's own character.
        params.addParams("pid", LoginManager.getInstance().getLoginUid(this));
        OkHttpClientManager.postAsy("http://api.app.example:10001/GetStoryPersonInfo", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (!object.getString("result").equals("1")) {
                        return;
                    }
                    JSONObject info = object.getJSONObject("personinfo");
                    // indexOf gives -1 when the saved role id is empty or not in the role list; in
                    // that case the spinner keeps its default selection.
                    int role = mRoleIds.indexOf(info.optString("roleid"));
                    if (role >= 0) {
                        mRoles.setSelection(role);
                    }
                    for (int i = 0; i < KEYS.length; i++) {
                        ((EditText) findViewById(FIELDS[i])).setText(info.optString(KEYS[i]));
                    }
                    String gender = info.optString("gender");
                    // Only a single character 0, 1 or 2 picks a radio button. For example, "1"
                    // gives '1' - '0' = 1, which checks GENDERS[1]. The length check keeps values
                    // such as "01", which contains() would accept, from being used. Any other
                    // value leaves the group unchanged.
                    if (gender.length() == 1 && "012".contains(gender)) {
                        mGender.check(GENDERS[gender.charAt(0) - '0']);
                    }
                } catch (Exception e) {
                    logger.e(e.toString());
                }
            }

            @Override
            public void onError(Request request, Exception e) {
            }
        });
    }

    /**
     * Reads the form at the moment of the tap. Callers must first make sure the spinner has a
     * selection, as the click listener does, or get would receive -1.
     */
    private void setting() {
        OkHttpClientManager.RequestParams params = params();
        params.addParams("roleid", mRoleIds.get(mRoles.getSelectedItemPosition()));
        for (int i = 0; i < KEYS.length; i++) {
            // Text values are trimmed, and empty fields are still sent as empty strings.
            params.addParams(KEYS[i], ((EditText) findViewById(FIELDS[i])).getText().toString().trim());
        }
        // Gender is added only when one of the three buttons is checked; with none checked, the
        // key is left out of the request.
        for (int i = 0; i < GENDERS.length; i++) {
            if (mGender.getCheckedRadioButtonId() == GENDERS[i]) {
                params.addParams("gender", String.valueOf(i));
            }
        }
        OkHttpClientManager.postAsy("http://api.app.example:10001/SettingRoleInStory", params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // On success the screen closes; otherwise the server's describe text is shown,
                    // or a fixed failure message when it is absent.
                    if (object.getString("result").equals("1")) {
                        showToast("设置成功");
                        finish();
                    } else {
                        showToast(object.optString("describe", "设置失败"));
                    }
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
}
