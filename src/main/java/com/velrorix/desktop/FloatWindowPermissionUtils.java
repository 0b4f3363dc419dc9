/*
 * Checks whether the app may draw overlay windows, and opens a settings screen where the user can
 * grant that. checkOverlayPermission uses Settings.canDrawOverlays on Android 6.0 and later,
 * except on devices whose model or manufacturer contains huawei or xiaomi, where it falls back to
 * an app-op check made through reflection. openPermissionActivity(Context, int) sends those two
 * vendors to their own screens, reading a system property to tell MIUI versions apart. The
 * one-argument overload always opens the app's details page.
 */
package com.velrorix.desktop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class FloatWindowPermissionUtils {

    /**
     * Lower-cased once at class load, so the vendor tests are plain substring matches.
     */
    public static final String MODWL = android.os.Build.MODEL.toLowerCase();
    public static final String MANUFACTURER = android.os.Build.MANUFACTURER.toLowerCase();

    private static final int SDK_INT = android.os.Build.VERSION.SDK_INT;


    /**
     * Calls AppOpsManager.checkOp through reflection with the calling uid and this package. Any
     * reflection failure is logged, and the method then falls through to return true.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isFloatWindowOpAllowed(Context context) {
        if (SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class managerClz = manager.getClass();
            try {
                Class[] params = {int.class, int.class, String.class};
                Method method = managerClz.getDeclaredMethod("checkOp", params);
                // 24 is the system alert window op
                int str = (Integer) method.invoke(manager, 24,
                        Binder.getCallingUid(), context.getPackageName());
                return str == AppOpsManager.MODE_ALLOWED;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            // Below API 19, the answer comes from one bit of the application's info flags.
            if ((context.getApplicationInfo().flags & 1 << 27) == 1 << 27) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * code is used only on the Huawei path, as the request code when cxt is an Activity. Devices
     * of other vendors get no screen at all.
     */
    public static void openPermissionActivity(Context cxt, int code) {
        if (MODWL.contains("huawei") || MANUFACTURER.contains("huawei")) {
            FloatWindowPermissionUtils.openEMUIPermissionActivity(cxt, code);
        } else if (MODWL.contains("xiaomi") || MANUFACTURER.contains("xiaomi")) {
            FloatWindowPermissionUtils.openMIUIPermissionActivity(cxt);
        }
    }


    /**
     * Matches Huawei devices as well as Xiaomi ones.
     */
    public static boolean isMUI() {
        boolean miui = MODWL.contains("xiaomi") || MANUFACTURER.contains("xiaomi");
        boolean huawei = MODWL.contains("huawei") || MANUFACTURER.contains("huawei");
        return miui || huawei;
    }

    public static boolean checkOverlayPermission(Context context) {
        if (!FloatWindowPermissionUtils.isMUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        } else {
            return isFloatWindowOpAllowed(context);
        }
    }

    private static void openEMUIPermissionActivity(Context cxt, int code) {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager",
                "com.huawei.notificationmanager.ui.NotificationManagmentActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The screen is started only if some activity resolves the explicit component, so devices
        // without that vendor app skip silently instead of throwing.
        if (FloatWindowPermissionUtils.isIntentAvailable(cxt, intent)) {
            // From an Activity, the result comes back to onActivityResult with the caller's code.
            if (cxt instanceof Activity) {
                Activity activity = (Activity) cxt;
                activity.startActivityForResult(intent, code);
            } else {
                cxt.startActivity(intent);
            }
        }
    }


    private static void openMIUIPermissionActivity(Context cxt) {
        Intent intent = new Intent();
        String rom = FloatWindowPermissionUtils.getSystemProperty();

        // An empty or unreadable property means no screen is opened. V6 gets the vendor permission
        // editor with the package name as an extra; any other version gets the standard app
        // details page.
        if (!TextUtils.isEmpty(rom)) {
            if ("V6".equals(rom)) {
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", cxt.getPackageName());
            } else {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", cxt.getPackageName(), null));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cxt.startActivity(intent);
        }
    }

    public static void openPermissionActivity(Context cxt) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", cxt.getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cxt.startActivity(intent);
    }

    private static boolean isIntentAvailable(Context cxt, Intent intent) {
        boolean isAvailable = false;
        if (intent != null) {
            final PackageManager manager = cxt.getPackageManager();
            // MATCH_DEFAULT_ONLY limits the check to activities that would answer startActivity.
            List<ResolveInfo> resolveInfo = manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null && resolveInfo.size() > 0) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    private static String getSystemProperty() {
        String line;
        BufferedReader input = null;
        try {
            // Runs the getprop command and keeps only its first output line. The result is null if
            // the command printed nothing or failed.
            java.lang.Process p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            line = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
}
