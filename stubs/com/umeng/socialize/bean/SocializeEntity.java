/*
 * Stand-in for Umeng share's SocializeEntity: what one share service shares.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
    private String mShareContent;

    public String getShareContent() {
        return mShareContent;
    }

    public void setShareContent(String shareContent) {
        mShareContent = shareContent;
    }
}
