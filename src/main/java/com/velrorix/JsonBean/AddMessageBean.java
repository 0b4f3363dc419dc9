/*
 * Holds a reply to a join application on top of MessageBean's fields: the application id and two
 * separate booleans for agreeing and rejecting, each read and written through plain accessors.
 */
package com.velrorix.JsonBean;

public class AddMessageBean extends MessageBean {
    /**
     * isAgree : true为同意加入  false:拒绝加入
     */

    private int applyId;
    private boolean isAgree;
    private boolean isReject;

    public int getApplyId() {
        return applyId;
    }

    public void setApplyId(int applyId) {
        this.applyId = applyId;
    }

    public boolean isAgree() {
        return isAgree;
    }

    public void setIsAgree(boolean isAgree) {
        this.isAgree = isAgree;
    }

    public boolean isReject() {
        return isReject;
    }

    public void setIsReject(boolean isReject) {
        this.isReject = isReject;
    }
}
