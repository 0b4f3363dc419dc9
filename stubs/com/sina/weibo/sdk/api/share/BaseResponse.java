/*
 * Stand-in for the Weibo share SDK's BaseResponse: how a share ended (0 done, 1 cancelled,
 * 2 failed).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
