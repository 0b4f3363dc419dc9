/*
 * Enum whose single constant signals a refresh of soft-keyboard state.
 */
package com.velrorix.imservice.event;

public enum SysEvent {
    /**
     * 刷新软键盘状态变化事件
     */
	REFRESH_INPUT
}
