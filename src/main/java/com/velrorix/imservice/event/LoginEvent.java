/*
 * Enum of login and connection outcomes: success, logout, kicked by another login, failed
 * verification and lost channel.
 */
package com.velrorix.imservice.event;

public enum LoginEvent {
    /**
     * 登录成功
     */
    Login_Success,
    /**
     * 登出
     */
    Login_Out,
    /**
     * 被其他人踢
     */
    Login_Other_Kick,
    /**
     * 登录验证失败
     */
    Login_Failed,
    /**
     * 链接断开
     */
    Channel_Lost
}
