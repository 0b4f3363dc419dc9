/*
 * Start-up screen that routes the user once server status is known. onCreate initialises config
 * and the login manager, then asks CheckMaintainUtils for server status, and it calls back into
 * one of the three status methods. When the server is available, uiHandler may show a splash image
 * first. It then opens the main screen when a stored uid and both tokens exist, or otherwise the
 * mobile login screen.
 */
package com.velrorix.ui.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import com.im.IMService;
import com.im.apiutils.ClientManager;
import com.im.basemng.LoginManager;
import com.im.basemng.PushHelper;
import com.velrorix.DB.DBInterface;
import com.velrorix.DB.sp.SystemConfigSp;
import com.velrorix.R;
import com.velrorix.imservice.manager.http.OkHttpClientManager;
import com.velrorix.utils.CheckMaintainUtils;
import com.velrorix.utils.Logger;
import com.velrorix.utils.SplashUtils;

public class SplashActivity extends Activity implements CheckMaintainUtils.CheckCallBack {
    private LoginManager mLoginManager;
    private Logger logger = Logger.getLogger(SplashActivity.class);
    private boolean loginSuccess = false;
    private CheckMaintainUtils checker = new CheckMaintainUtils(); //维护
    /**
     * Pause before routing when no splash image is shown; delayAdMills is how long a splash image
     * stays up.
     */
    private int delayMillis = 600;
    private int delayAdMills = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_spash);
        SystemConfigSp.instance().init(this);
        mLoginManager = LoginManager.getInstance();
        mLoginManager.initLoginManager(this);
        checker.checkServerStatus(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 跳转
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler binds to the main looper, since the field is initialised while the
            // activity is constructed on the main thread.
            switch (msg.what) {
                case 0: {
                    // If any one of uid, IM token or request token is empty, the user goes to
                    // login instead.
                    if (TextUtils.isEmpty(mLoginManager.getLoginUid(SplashActivity.this)) || TextUtils.isEmpty(mLoginManager.getImToken()) || TextUtils.isEmpty(mLoginManager.getReqToken())) {
                        sendEmptyMessage(1);
                    } else {
                        // The uid must be numeric, as Integer.valueOf throws NumberFormatException
                        // otherwise. Database, request token, uid header and push registration are
                        // all set up before IMService starts with the IM token and MainActivity
                        // opens.
                        DBInterface.instance().initDbHelp(SplashActivity.this, Integer.valueOf(mLoginManager.getLoginUid(SplashActivity.this)));
                        ClientManager.getInstance().setCurrentToken(mLoginManager.getReqToken());
                        OkHttpClientManager.getInstance().addHeaderUid(mLoginManager.getLoginUid(SplashActivity.this));
                        PushHelper.sendPushRegister(SplashActivity.this, mLoginManager.getLoginUid(SplashActivity.this));
                        Intent i = new Intent(SplashActivity.this, IMService.class);
                        i.putExtra("FLAG_IMSERVICE_TOKEN", mLoginManager.getImToken());
                        startService(i);
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();
                    }
                }
                break;
                case 1:
                    startActivity(new Intent(SplashActivity.this, LoginMobileActivity.class));
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case 3: {
                    // A null or non-bitmap payload skips the image and routes at once.
                    if (null != msg.obj && msg.obj instanceof Bitmap) {
                        ImageView imageView = (ImageView) findViewById(R.id.image_ad);
                        imageView.setImageBitmap((Bitmap) msg.obj);
                        sendEmptyMessageDelayed(0, delayAdMills);
                    } else {
                        sendEmptyMessage(0);
                    }
                }
                break;
            }
        }
    };

    @Override
    public void serverAvailable() {
        Bitmap bitmap = SplashUtils.getSplashBitmap(this);
        // The image is shown only inside its display window and when it loads. For example, a
        // loaded bitmap stays up for 2000 ms before routing; otherwise routing waits 600 ms.
        if (SplashUtils.inShowDurition(this) && bitmap != null) {
            uiHandler.sendMessage(uiHandler.obtainMessage(3, bitmap));
        } else {
            uiHandler.sendEmptyMessageDelayed(0, delayMillis);
        }
    }

    @Override
    public void serverUnavailable() {
        checker.solveServerUnavailable(this);
        // An unavailable server closes the splash after handing off, while serverError hands off
        // but leaves this activity open.
        finish();
    }

    @Override
    public void serverError() {
        checker.solveServerError(this);
    }
}
