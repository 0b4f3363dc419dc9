/*
 * Loads the role applications made to the current user's stories, picks out the one whose id came
 * with the intent and hands it to the inherited show for an agree-or-refuse decision. Once the
 * base class reports the decision through onDealt, the screen closes with RESULT_OK, so an opener
 * that used startActivityForResult learns that something was decided.
 */
package com.velrorix.ui.activity.home;

import com.google.gson.Gson;
import com.im.basemng.LoginManager;
import com.squareup.okhttp.Request;
import com.velrorix.DB.entity.ApplyEntity;
import com.velrorix.DB.entity.ApplyRoleEntity;
import com.velrorix.JsonBean.MyRoleAuditsJsonBean;
import com.velrorix.imservice.manager.http.OkHttpClientManager;

/**
 * 审核一条角色申请（AUDIT_ROLE_APPLY_ID）：从我的故事收到的角色申请中取出它，同意或拒绝后以 RESULT_OK 返回。
 */
public class RoleAuditActivity extends ApplyDealActivity {

    @Override
    protected void loadApply() {
        setTitle("角色审核");
        // Final so the response callback below can compare against it.
        final String applyId = getIntent().getStringExtra("AUDIT_ROLE_APPLY_ID");
        OkHttpClientManager.RequestParams params = new OkHttpClientManager.RequestParams();
        params.addParams("uid", LoginManager.getInstance().getLoginUid(this));
        OkHttpClientManager.postAsy("http://api.app.example:10001/GetMyStoryRoleApplications_v2", params.getParams(),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed request leaves nothing to audit, so the screen closes instead
                        // of showing an empty form.
                        showToast("请稍后重试");
                        finish();
                    }

                    @Override
                    public void onResponse(String response) {
                        // Stays null when the response cannot be parsed or no entry matches; show
                        // is still called, so the base class decides what an absent apply looks
                        // like.
                        ApplyEntity found = null;
                        try {
                            MyRoleAuditsJsonBean audits = new Gson().fromJson(response, MyRoleAuditsJsonBean.class);
                            // There is no break, so when several entries match, the last one wins.
                            for (ApplyRoleEntity en : audits.getList()) {
                                if (en.equals(applyId)) {
                                    found = en;
                                }
                            }
                        } catch (Exception e) {
                        }
                        show(found);
                    }
                });
    }

    @Override
    protected void onDealt(boolean agreed) {
        showToast(agreed ? "已同意" : "已拒绝");
        // No data is attached: the caller learns only that the apply was dealt with, not whether
        // it was agreed or refused.
        setResult(RESULT_OK);
        finish();
    }
}
