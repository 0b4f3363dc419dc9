/*
 * Lets the user pick exactly one of seven report reasons and posts it, with the comment id, to the
 * report endpoint of the thread's comment API. The check boxes behave as a radio group through
 * their listeners, which keep reason_type in step with the one box ticked. The right title button
 * then calls report(), which refuses to send with no reason chosen and finishes the screen on a
 * "100" result.
 */
package com.velrorix.ui.activity.square;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.JsonBean.TopicDetailsJsonBean;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.ui.activity.base.TTBaseActivity;
import com.velrorix.utils.T;

/**
 * 举报评论: one reason, as other.ReportActivity numbers them (1 色情 … 7 其他), sent with the comment's id
 * (FlOOR_REPORTID) to the comment API of its thread (FLOOR_REPORTTYPE, a SquareCommentType name).
 */
public class ReportCommentActivity extends TTBaseActivity {
    /**
     * Order matters: index i stands for reason i + 1, so cb_sex is sent as 1 and cb_other as 7.
     */
    private static final int[] REASONS = {R.id.cb_sex, R.id.cb_violence, R.id.cb_trick, R.id.cb_abuse, R.id.cb_ad,
            R.id.cb_polity, R.id.cb_other};
    /**
     * -1 means no reason is chosen, and report() refuses to send while it holds.
     */
    private int reason_type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (super.isNeedRestart()) {
            return;
        }
        LayoutInflater.from(this).inflate(R.layout.activity_rules, topContentView);
        setLeftButton(R.drawable.back_default_btn);
        setRighTitleText("提交");
        setTitle("举报");
        for (int i = 0; i < REASONS.length; i++) {
            // Copied into a final local so each listener keeps its own number; for example, the
            // third box (cb_trick) always stores 3.
            final int type = i + 1;
            ((CheckBox) findViewById(REASONS[i])).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        reason_type = type;
                        // Unticks every other box. Those setChecked(false) calls re-enter this
                        // listener with isChecked false, but the else branch clears reason_type
                        // only when the box being unticked is the chosen one, so the new choice
                        // survives.
                        for (int id : REASONS) {
                            ((CheckBox) findViewById(id)).setChecked(id == buttonView.getId());
                        }
                    } else if (reason_type == type) {
                        reason_type = -1;
                    }
                }
            });
        }
        righTitleTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report();
            }
        });
    }

    private void report() {
        if (reason_type == -1) { //未选择举报类型
            T.showShort(getApplicationContext(), "尚未选择举报类型");
            return;
        }
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        params.addParams("commentId", getIntent().getStringExtra("FlOOR_REPORTID"));
        params.addParams("reason", reason_type + "");
        // valueOf throws when FLOOR_REPORTTYPE is not exactly a SquareCommentType constant name,
        // so senders must put the type's toString() there.
        String url = SquareCommentActivity.commentUrl(SquareCommentActivity.SquareCommentType.valueOf(
                getIntent().getStringExtra("FLOOR_REPORTTYPE"))) + "/report";
        OkHttpClientManager.postAsy(url, params.getParams(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                T.show(ReportCommentActivity.this, R.string.network_err, Toast.LENGTH_LONG);
            }

            @Override
            public void onResponse(String response) {
                TopicDetailsJsonBean bean = SquareCommentActivity.parse(response);
                // Only the result "100" counts as success; a body that does not parse leaves bean
                // null and shows the generic failure text.
                if (bean != null && "100".equals(bean.getResult())) {
                    showToast("提交成功");
                    finish();
                } else {
                    T.showShort(ReportCommentActivity.this, bean == null ? "提交失败" : bean.getDescribe());
                }
            }
        });
    }
}
