/*
 * Shows the outcome of an application after it was decided. It reuses ApplyDealActivity's views
 * and status logic and only replaces the lookup, which searches NoticeManager's full apply list.
 */
package com.velrorix.ui.activity.home;

import android.text.TextUtils;

import com.im.utils.ConstantValues;
import com.velrorix.DB.entity.ApplyEntity;

/**
 * 一条申请的处理结果：NoticeManager 通知列表中 id 为 FLAG_APPLY_ID、类型为 FLAG_APPLY_TYPE 的一条（角色申请与其他
 * 通知的 id 可能相同，故也比类型），显示已同意或已拒绝。
 */
public class ApplyDoneActivity extends ApplyDealActivity {

    @Override
    protected void loadApply() {
        setTitle("处理结果");
        String id = getIntent().getStringExtra(ConstantValues.FLAG_APPLY_ID);
        String type = getIntent().getStringExtra(ConstantValues.FLAG_APPLY_TYPE);
        ApplyEntity found = null;
        // The loop never stops early, so the last matching entry wins; with no match, found stays
        // null and show closes the screen.
        for (ApplyEntity en : mNoticeManager.getApplyList()) {
            if (en.equals(id) && TextUtils.equals(en.getType(), type)) {
                found = en;
            }
        }
        show(found);
    }
}
