/*
 * Files a report against a person or a story, chosen by the REPORT_TYPE intent extra. onCreate
 * reads the type, getReportId picks the target id and endpoint, and initView builds the screen.
 * Six check boxes act as a single-choice group that sets both a text label (reason) and a numeric
 * code (reason_type). The right-title button posts the report only after a choice has been made,
 * and the screen closes when the server answers result "1".
 */
package com.velrorix.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrorix.R;
import com.velrorix.imservice.manager.IMLoginManager;
import com.velrorix.ui.base.TTBaseActivity;

import org.json.JSONObject;

public class ReportActivity extends TTBaseActivity {
    /**
     * Empty until a box is checked; together with reason_type it tells whether a choice has been
     * made.
     */
    private String reason = "";
    private String id;
    private String report_style;
    /**
     * Stays empty when REPORT_TYPE matches neither known value.
     */
    private String report_url ="";
    private String loginId;
    /**
     * -1 means nothing has been chosen; the boxes set values from 1 to 6.
     */
    private int reason_type=-1;

    private CheckBox sexCheckBox;
    private CheckBox abuseCheckBox;
    private CheckBox adCheckBox;
    private CheckBox otherCheckBox;
    private CheckBox polityCheckBox;
    private CheckBox trickCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // REPORT_TYPE must be present, because getReportId calls equals on it.
        report_style = getIntent().getStringExtra("REPORT_TYPE");
        getReportId();
        loginId = ""+ IMLoginManager.instance().getLoginId();
        initView();
    }

    /**
     * The type value also serves as the extra key for the target id: "PERSION_ID" reads extra
     * PERSION_ID and picks the person endpoint, and "STORY_ID" does the same for stories.
     */
    private void getReportId() {
        if (report_style.equals("PERSION_ID")) {
            id = getIntent().getStringExtra("PERSION_ID");
            report_url = "http://203.0.113.1:10001/ReportPerson";
        }else if (report_style.equals("STORY_ID")) {
            id = getIntent().getStringExtra("STORY_ID");
            report_url = "http://203.0.113.1:10001/ReportStory";
        }
    }

    private void initView() {
        // Inflating into topContentView must come before the findViewById calls below, which look
        // up the boxes in this layout.
        LayoutInflater.from(this).inflate(R.layout.activity_rules, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("完成");
        setTitle("规则");
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked, though the listeners always set them together.
                if (reason.equals("") || reason_type == -1) {
                    com.velrorix.utils.T.showShort(getApplicationContext(), "尚未选择举报类型");
                }else{
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("uid",loginId);
                    // Person reports send oid, the numeric code as text (the trick box gives "2")
                    // and a fixed token. Story reports send id and the label text instead of the
                    // code.
                    if (report_style.equals("PERSION_ID")) {
                        params.addBodyParameter("oid",id);
                        params.addBodyParameter("reason",""+reason_type);
                        params.addBodyParameter("token","111");
                    }else if (report_style.equals("STORY_ID")){
                        params.addBodyParameter("id",id);
                        params.addBodyParameter("reason",reason);
                    }
                    HttpUtils http = new HttpUtils();
                    http.send(HttpRequest.HttpMethod.POST,
                            report_url,
                            params,
                            new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    try {
                                        Message msg = new Message();
                                        JSONObject obj = new JSONObject(responseInfo.result);
                                        // Any other result gives no feedback, and parse errors are
                                        // only printed.
                                        if (obj.getString("result").equals("1")) {
                                            showToast("举报成功");
                                            finish();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    com.velrorix.utils.T.showShort(ReportActivity.this, R.string.network_err);
                                }
                            });
                }

            }
        });
        sexCheckBox = (CheckBox)findViewById(R.id.cb_sex);
        abuseCheckBox = (CheckBox)findViewById(R.id.cb_abuse);
        adCheckBox = (CheckBox)findViewById(R.id.cb_ad);
        otherCheckBox = (CheckBox)findViewById(R.id.cb_other);
        polityCheckBox =(CheckBox)findViewById(R.id.cb_polity);
        trickCheckBox = (CheckBox)findViewById(R.id.cb_trick);
        // Each listener acts only when its own box becomes checked. Clearing the other boxes fires
        // their listeners, but those return at once because their box is unchecked. Unchecking a
        // box keeps the last reason and reason_type.
        sexCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (sexCheckBox.isChecked()) {
                    reason = "色情";
                    // Codes by box: sex 1, trick 2, abuse 3, ad 4, polity 5, other 6. The person
                    // endpoint receives this number.
                    reason_type =1;
                    abuseCheckBox.setChecked(false);
                    adCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    polityCheckBox.setChecked(false);
                    trickCheckBox.setChecked(false);
                }
            }
        });
        abuseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (abuseCheckBox.isChecked()) {
                    reason = "诅咒谩骂";
                    reason_type =3;
                    sexCheckBox.setChecked(false);
                    adCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    polityCheckBox.setChecked(false);
                    trickCheckBox.setChecked(false);
                }
            }
        });
        adCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (adCheckBox.isChecked()) {
                    reason = "广告骚扰";
                    reason_type =4;
                    sexCheckBox.setChecked(false);
                    abuseCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    polityCheckBox.setChecked(false);
                    trickCheckBox.setChecked(false);
                }
            }
        });
        otherCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (otherCheckBox.isChecked()) {
                    reason = "其他";
                    reason_type =6;
                    sexCheckBox.setChecked(false);
                    abuseCheckBox.setChecked(false);
                    adCheckBox.setChecked(false);
                    polityCheckBox.setChecked(false);
                    trickCheckBox.setChecked(false);
                }
            }
        });
        polityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (polityCheckBox.isChecked()) {
                    reason = "政治";
                    reason_type =5;
                    sexCheckBox.setChecked(false);
                    abuseCheckBox.setChecked(false);
                    adCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    trickCheckBox.setChecked(false);
                }
            }
        });
        trickCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (trickCheckBox.isChecked()) {
                    reason = "欺诈骗钱";
                    reason_type =2;
                    sexCheckBox.setChecked(false);
                    abuseCheckBox.setChecked(false);
                    adCheckBox.setChecked(false);
                    otherCheckBox.setChecked(false);
                    polityCheckBox.setChecked(false);
                }
            }
        });
    }


}
