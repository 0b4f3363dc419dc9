/*
 * Stand-in for the Weibo SDK's WeiboException: an error of the Weibo SDK.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
