/*
 * Lets the user report a person, story or family. onCreate reads REPORT_TYPE from the intent,
 * getReportId turns it into a target id and endpoint, and initView builds the form. Seven check
 * boxes act as a single-choice group that writes reason_type, and the right title button posts
 * uid, target id and reason_type without blocking. The activity finishes only when the server
 * answers with result "1"; any other answer leaves the form open. reason_type, report_style, id
 * and report_url are shared between setup and the click handler.
 */
package com.velrorix.ui.activity.other;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.Logger;
import com.velrorix.utils.T;

import org.json.JSONObject;

public class ReportActivity extends TTBaseActivity {
    private Logger logger = Logger.getLogger(ReportActivity.class);
    /**
     * One box per report reason; each listener below unchecks the other six, so at most one stays
     * checked.
     */
    private CheckBox sexCheckBox, abuseCheckBox, adCheckBox, otherCheckBox, polityCheckBox, trickCheckBox, violentCheckBox;
    private String reason = "";
    private String report_style;
    private String id;
    private String loginId;
    private String report_url = "";
    /**
     * -1 means no reason chosen yet; the check box listeners set it to 1 through 7, and submit
     * refuses to send while it is -1.
     */
    private int reason_type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before reading the intent or building views when the base class asks for a
        // restart, so no field below is set in that case.
        if (super.isNeedRestart()) {
            return;
        }
        report_style = getIntent().getStringExtra("REPORT_TYPE");
        getReportId();
        // loginId is sent as uid in every report, whatever the type.
        loginId = LoginManager.getInstance().getLoginUid(this);
        initView();
    }

    private void getReportId() {
        // An empty REPORT_TYPE only shows a toast; id and report_url stay unset and the activity
        // stays open, and submit rejects it again later.
        if (TextUtils.isEmpty(report_style)) {
            Toast.makeText(getApplicationContext(), "数据异常,请稍后重试", Toast.LENGTH_SHORT).show();
        } else if (report_style.equals("PERSON_ID")) { //个人信息
            id = getIntent().getStringExtra("PERSON_ID");
            report_url = "http://api.app.example:10001/ReportPerson";
        } else if (report_style.equals("STORY_ID")) {
            id = getIntent().getStringExtra("STORY_ID");
            report_url = "http://api.app.example:10001/ReportStory";
        } else if (report_style.equals("family_id")) {//部落
            id = getIntent().getStringExtra("family_id");
            report_url = "http://api.app.example:10001/ReportFamily";
        } else if (report_style.equals("TOPIC_ID")) {
            id = getIntent().getStringExtra("STORY_ID");
            report_url = "http://api.app.example:10001/ReportStory";
        } else {
            id = getIntent().getStringExtra("STORY_ID");
            report_url = "http://api.app.example:10001/ReportStory";
        }
    }

    private void initView() {
        // Content goes into the base class's topContentView; the check boxes are looked up further
        // down, so those findViewById calls must come after this inflate.
        LayoutInflater.from(this).inflate(R.layout.activity_rules, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("提交");
        setTitle("举报");
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: reason first, then report type, and each failure shows
                // a short toast and sends nothing.
                if (reason_type == -1) { //未选择举报类型
                    T.showShort(getApplicationContext(), "尚未选择举报类型");
                    return;
                }
                if (TextUtils.isEmpty(report_style)) {
                    T.showShort(getApplicationContext(), "数据异常,请稍后重试");
                    return;
                }
                OkHttpClientManager.RequestParams requestParams = new OkHttpClientManager.RequestParams();
                requestParams.addParams("uid", loginId);
                // Person reports name the target oid and add a token field; every other type,
                // including unknown ones, names it id. reason_type is sent as its decimal string,
                // e.g. 5 becomes "5".
                if (report_style.equals("PERSON_ID")) { //举报个人信息
                    requestParams.addParams("oid", id);
                    requestParams.addParams("reason", reason_type + "");
                    requestParams.addParams("token", "111");
                } else if (report_style.equals("STORY_ID")) {
                    requestParams.addParams("id", id);
                    requestParams.addParams("reason", reason_type + "");
                } else if (report_style.equals("family_id")) {
                    requestParams.addParams("id", id);
                    requestParams.addParams("reason", reason_type + "");
                } else {
                    requestParams.addParams("id", id);
                    requestParams.addParams("reason", reason_type + "");
                }
                // The callbacks below decide whether the activity closes; submit itself returns at
                // once.
                OkHttpClientManager.postAsy(report_url, requestParams.getParams(), new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onResponse(String data) {
                        try {
                            Message msg = new Message();
                            JSONObject jsonObject = new JSONObject(data);
                            // Only result "1" counts as success and closes the screen; any other
                            // value is ignored silently, and malformed JSON or a missing result
                            // key lands in the catch and is only logged.
                            if (jsonObject.getString("result").equals("1")) {
                                showToast("提交成功");
                                finish();
                            }
                        } catch (Exception ex) {
                            logger.e(ex.toString());
                        }

                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        // Transport failures show the network error string and keep the form open
                        // for another try.
                        T.show(ReportActivity.this, R.string.network_err, Toast.LENGTH_LONG);
                    }
                });
            }
        });
        sexCheckBox = (CheckBox) findViewById(R.id.cb_sex);
        abuseCheckBox = (CheckBox) findViewById(R.id.cb_abuse);
        adCheckBox = (CheckBox) findViewById(R.id.cb_ad);
        otherCheckBox = (CheckBox) findViewById(R.id.cb_other);
        polityCheckBox = (CheckBox) findViewById(R.id.cb_polity);
        trickCheckBox = (CheckBox) findViewById(R.id.cb_trick);
        violentCheckBox = (CheckBox) findViewById(R.id.cb_violence);
        // Each listener acts only when its own box becomes checked: it records its reason text and
        // code and unchecks the rest. Those setChecked(false) calls fire the other listeners, but
        // those return at once because their box is unchecked, so there is no loop. Unchecking a
        // box by hand changes nothing, so reason_type keeps the last chosen code. Codes:
        // sexCheckBox 1, violentCheckBox 2, trickCheckBox 3, abuseCheckBox 4, adCheckBox 5,
        // polityCheckBox 6, otherCheckBox 7.
        sexCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (sexCheckBox.isChecked()) {
                    reason = "色情";
                    reason_type = 1;
                    abuseCheckBox.setChecked(false);
                    adCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    polityCheckBox.setChecked(false);
                    trickCheckBox.setChecked(false);
                    violentCheckBox.setChecked(false);
                }
            }
        });
        // Code 2; same pattern as the first listener.
        violentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (violentCheckBox.isChecked()) {
                    reason = "暴力";
                    reason_type = 2;
                    sexCheckBox.setChecked(false);
                    abuseCheckBox.setChecked(false);
                    adCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    polityCheckBox.setChecked(false);
                    trickCheckBox.setChecked(false);
                }
            }
        });
        trickCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (trickCheckBox.isChecked()) {
                    reason = "欺诈骗钱";
                    reason_type = 3;
                    sexCheckBox.setChecked(false);
                    abuseCheckBox.setChecked(false);
                    adCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    polityCheckBox.setChecked(false);
                    violentCheckBox.setChecked(false);
                }
            }
        });

        abuseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (abuseCheckBox.isChecked()) {
                    reason = "诅咒谩骂";
                    reason_type = 4;
                    sexCheckBox.setChecked(false);
                    adCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    polityCheckBox.setChecked(false);
                    trickCheckBox.setChecked(false);
                    violentCheckBox.setChecked(false);
                }
            }
        });

        adCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (adCheckBox.isChecked()) {
                    reason = "广告骚扰";
                    reason_type = 5;
                    sexCheckBox.setChecked(false);
                    abuseCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    polityCheckBox.setChecked(false);
                    trickCheckBox.setChecked(false);
                    violentCheckBox.setChecked(false);
                }
            }
        });
        polityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (polityCheckBox.isChecked()) {
                    reason = "政治";
                    reason_type = 6;
                    sexCheckBox.setChecked(false);
                    abuseCheckBox.setChecked(false);
                    adCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    trickCheckBox.setChecked(false);
                    violentCheckBox.setChecked(false);
                }
            }
        });
        // Code 7, the last of the group; the order in which listeners are registered has no
        // effect, as each code is fixed inside its listener.
        otherCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (otherCheckBox.isChecked()) {
                    reason = "其他";
                    reason_type = 7;
                    sexCheckBox.setChecked(false);
                    abuseCheckBox.setChecked(false);
                    adCheckBox.setChecked(false);
                    polityCheckBox.setChecked(false);
                    trickCheckBox.setChecked(false);
                    violentCheckBox.setChecked(false);
                }
            }
        });
    }
}
