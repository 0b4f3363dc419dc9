/*
 * Enum with a single constant signalling that audio playback should stop.
 */
package com.velrorix.imservice.event;

public enum AudioEvent {
    /**
     * 停止播放
     */
	AUDIO_STOP_PLAY
}
