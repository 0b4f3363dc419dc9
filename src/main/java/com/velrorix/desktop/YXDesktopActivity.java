/*
 * Shows a quick-settings panel with toggles for Wi-Fi, silent ringer, a four-step brightness level
 * and the flashlight, plus buttons to enter the app or close. onCreate wires the views, builds
 * SettingUtils and binds LightService. initStatus refreshes every icon on each resume and again
 * once the service connects. A flashlight tap is first offered to CameraUtils, which holds
 * mHandler on Android 6.0 and later, and falls back to LightService when CameraUtils does not
 * handle it.
 */
package com.velrorix.desktop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.velrorix.R;
import com.velrorix.ui.activity.other.LoadingActivity;
import com.velrorix.utils.UMUtils;

/**
 * Calls to API 23 methods in this class sit behind SDK_INT checks.
 */
@SuppressLint("NewApi")
public class YXDesktopActivity extends Activity implements View.OnClickListener {

	/**
	 * Set only once the service connects, so every use checks for null.
	 */
	private LightService mLighter;

	private SettingUtils mSettings;

	private ImageView mOpen;
	private ImageView mClose;

	private ImageView mIvWifi;
	private ImageView mIvMobile;
	private ImageView mIvScreen;
	private ImageView mIvLight;

	/**
	 * Stays null below Android 6.0 or when its constructor throws.
	 */
	private CameraUtils mCamera;

	/**
	 * Each message's what value becomes the flashlight state: 1 shows the lit icon and any other
	 * value shows the unlit one.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mLighterStatus = msg.what;
			if (mLighterStatus == 1) {
				mIvLight.setImageResource(R.drawable.pic_train_light_o);
			} else {
				mIvLight.setImageResource(R.drawable.pic_train_light_c);
			}
		}
	};
	/**
	 * Last flashlight state received by mHandler, which is passed to setLighter on the next
	 * flashlight tap.
	 */
	private int mLighterStatus = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_train_menu);

		mOpen = (ImageView) findViewById(R.id.iv_train_open);
		mOpen.setOnClickListener(this);
		mClose = (ImageView) findViewById(R.id.iv_train_close);
		mClose.setOnClickListener(this);
		mIvWifi = (ImageView) findViewById(R.id.iv_train_wifi);
		mIvWifi.setOnClickListener(this);
		mIvMobile = (ImageView) findViewById(R.id.iv_train_mobile);
		mIvMobile.setOnClickListener(this);
		mIvScreen = (ImageView) findViewById(R.id.iv_train_screen);
		mIvScreen.setOnClickListener(this);
		mIvLight = (ImageView) findViewById(R.id.iv_train_light);
		mIvLight.setOnClickListener(this);

		mSettings = new SettingUtils(this);
		mIvScreen.setImageLevel(mSettings.getLightStatus());

		Intent it = new Intent(this, LightService.class);
		// Binding completes asynchronously; onServiceConnected fills mLighter, and onDestroy
		// unbinds.
		bindService(it, mCnn, BIND_AUTO_CREATE);

		// Android 6.0 及以上初始化摄像头
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				// A failure leaves mCamera null, so flashlight taps go straight to LightService.
				mCamera = new CameraUtils(this, mHandler);
			} catch (Exception e) {

			}
		}
	}

	/** 初始化状态 */
	private void initStatus() {
		// Runs on every resume and after the service connects, so mLighter may still be null here.
		if (mSettings.getWifiStatus()) {
			mIvWifi.setImageResource(R.drawable.pic_train_wifi_o);
		} else {
			mIvWifi.setImageResource(R.drawable.pic_train_wifi_c);
		}
		if (mSettings.getSilentStatus()) {
			mIvMobile.setImageResource(R.drawable.pic_train_mobile_o);
		} else {
			mIvMobile.setImageResource(R.drawable.pic_train_mobile_c);
		}
		mIvScreen.setImageLevel(mSettings.getLightStatus());

		// 有摄像头权限时，若mCamera中的手电筒未打开，则按服务中的手电筒状态显示
		if (Build.VERSION.SDK_INT < 23
				|| checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			// While mCamera reports the light on, the icon set by mHandler is kept; otherwise the
			// service decides, showing unlit if it is not yet bound.
			if (mCamera == null || !mCamera.getLighterStatusM()) {
				if (mLighter != null && mLighter.getCameraStatus()) {
					mIvLight.setImageResource(R.drawable.pic_train_light_o);
				} else {
					mIvLight.setImageResource(R.drawable.pic_train_light_c);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(mCnn);
		if (mCamera != null) {
			mCamera.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		initStatus();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_train_close:
			UMUtils.markClickEvent(this, "10_pet_close");
			finish();
			break;
		case R.id.iv_train_wifi:
			if (mSettings.changeWifiStatus()) {
				mIvWifi.setImageResource(R.drawable.pic_train_wifi_o);
			} else {
				mIvWifi.setImageResource(R.drawable.pic_train_wifi_c);
			}
			UMUtils.markClickEvent(this, "10_pet_wifi");
			break;
		case R.id.iv_train_mobile:
			if (mSettings.changeSilentStatus()) {
				mIvMobile.setImageResource(R.drawable.pic_train_mobile_o);
			} else {
				mIvMobile.setImageResource(R.drawable.pic_train_mobile_c);
			}
			UMUtils.markClickEvent(this, "10_pet_ring");
			break;
		case R.id.iv_train_screen:
			/**
			 * Android 6.0 及以上修改亮度需要修改系统设置的权限，
			 * 未授权时跳转到授权界面。
			 */
			if (Build.VERSION.SDK_INT >= 23) {
				// Without write-settings permission, the tap opens this app's permission page and
				// changes nothing, so the user taps again after granting it.
				if (!Settings.System.canWrite(this)) {
					Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					startActivity(intent);
					return;
				}
			}
			
			int level = mSettings.getLightStatus();
			// Cycles 0, 1, 2, 3 and back to 0; from automatic (3) it wraps to 0, which is manual
			// brightness 60.
			level = (level + 1) % 4;
			mSettings.setLightStatus(level);
			// Re-reads the level rather than trusting the requested one, so a failed write leaves
			// the icon unchanged.
			mIvScreen.setImageLevel(mSettings.getLightStatus());
			UMUtils.markClickEvent(this, "10_pet_brightness");
			break;
		case R.id.iv_train_light:
			UMUtils.markClickEvent(this, "10_pet_flashlight");
			
			if (Build.VERSION.SDK_INT >= 23) {
				if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					// Requests the permission and stops; the flashlight toggles only on a later
					// tap once the permission is granted.
					requestPermissions(new String[] { Manifest.permission.CAMERA }, 0);
					return;
				}
			}

			// 检查是否使用了Android 6.0的手电筒
			if (mCamera != null && mCamera.setLighter(mLighterStatus)) {
				return;
			}
			if (mLighter != null) {
				// The service path toggles and sets the icon directly.
				if (mLighter.getCameraStatus()) {
					mLighter.release();
					mIvLight.setImageResource(R.drawable.pic_train_light_c);
				} else {
					mLighter.open();
					mIvLight.setImageResource(R.drawable.pic_train_light_o);
				}
			}
			break;
		case R.id.iv_train_open:
			UMUtils.markClickEvent(this, "10_pet_enter");
			startActivity(new Intent(this, LoadingActivity.class));
			finish();
			break;
		}
	}

	/** 连接服务 */
	private ServiceConnection mCnn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The bound service must return a LightService.LighterBinder, or this cast fails.
			mLighter = ((LightService.LighterBinder) service).getService();
			if (mHandler != null) {
				// Posts initStatus so the icons reflect the service's state now that mLighter is
				// set.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						initStatus();
					}
				});
			}
		}
	};

}
