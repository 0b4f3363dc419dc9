/*
 * Holds a single LoginSp whose "login" SharedPreferences file is opened by init. instance only
 * creates the object, so init must run with a Context before the preferences are used.
 */
package com.velrorix.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login preferences file, opened at start-up; the login data itself is kept by
 * com.im.basemng.LoginManager.
 */
public class LoginSp {
    private static final String FILE_NAME = "login";
    private static LoginSp instance;
    private SharedPreferences sharedPreferences;

    public static LoginSp instance(Context context) {
        synchronized (LoginSp.class) {
            if (instance == null) {
                instance = new LoginSp();
            }
        }
        return instance;
    }

    private LoginSp() {
    }

    /**
     * Calling init again reopens the same file through the application context and replaces the
     * earlier reference.
     */
    public void init(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
