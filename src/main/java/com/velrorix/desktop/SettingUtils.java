/*
 * Reads and toggles device settings: Wi-Fi on or off, silent ringer, and screen brightness grouped
 * into four levels, 0 low, 1 middle, 2 high and 3 automatic. Each method looks up its system
 * service or content resolver from the stored Context on every call, so nothing is cached between
 * calls.
 */
package com.velrorix.desktop;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

public class SettingUtils {

	private Context mContext;

	public SettingUtils(Context context) {
		this.mContext = context;
	}

	/** 获取wifi状态 */
	public boolean getWifiStatus() {
		WifiManager wm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		boolean wifiEnable = wm.isWifiEnabled();
		return wifiEnable;
	}

	/** 切换wifi状态 */
	public boolean changeWifiStatus() {
		WifiManager wm = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		boolean enable = wm.isWifiEnabled();
		try {
			// Returns the resulting state: the flipped value when setWifiEnabled reports success,
			// otherwise the unchanged one, so when Wi-Fi is on and the call returns false, true
			// comes back.
			return wm.setWifiEnabled(!enable) ? !enable : enable;
		} catch (Exception e) {
			// Any exception, such as a missing permission, reports the state as it was.
			return enable;
		}
	}

	/** 获取亮度等级信息 */
	public int getLightStatus() {
		// 0 low / 1 middle / 2 high / 3 auto
		int mode = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		// Automatic mode reports level 3 whatever the stored manual brightness is.
		if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			return 3;
		} else {
			int brightness = 0;
			try {
				brightness = Settings.System.getInt(
						mContext.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
			} catch (Settings.SettingNotFoundException e) {
				// If the brightness setting is absent, brightness stays 0 and the level resolves
				// to 0.
				e.printStackTrace();
			}
			int level = 0;
			// Above 180 is high, 101 to 180 is middle, and anything else is low; the values 60,
			// 160 and 220 written by setLightStatus read back as 0, 1 and 2.
			if (brightness > 180) {
				level = 2;
			} else if (brightness > 100) {
				level = 1;
			}
			return level;
		}
	}

	/** 设置亮度等级信息 */
	public void setLightStatus(int newLevel) {
		ContentResolver resolver = mContext.getContentResolver();
		try {
			switch (newLevel) {
			// Any level other than 1, 2 or 3, including 0 and out-of-range values, falls back to
			// manual brightness 60.
			default:
				Settings.System.putInt(resolver,
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(resolver,
						Settings.System.SCREEN_BRIGHTNESS, 60);
				break;
			case 1:
				Settings.System.putInt(resolver,
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(resolver,
						Settings.System.SCREEN_BRIGHTNESS, 160);
				break;
			case 2:
				Settings.System.putInt(resolver,
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				Settings.System.putInt(resolver,
						Settings.System.SCREEN_BRIGHTNESS, 220);
				break;
			// Automatic mode only switches the mode and leaves the last manual brightness value in
			// place.
			case 3:
				Settings.System.putInt(resolver,
						Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 切换静音状态 */
	public boolean changeSilentStatus() {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate counts as not silent and also switches to silent; the return value is the new
		// silent state.
		if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			return true;
		} else {
			mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			return false;
		}
	}

	/** 获取静音状态 */
	public boolean getSilentStatus() {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			return true;
		} else {
			return false;
		}
	}

}
