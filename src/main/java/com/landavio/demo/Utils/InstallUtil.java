/*
 * Handles installing an APK. checkInstallPermission reports through its callback whether this app
 * may install packages; that is always granted below Android O. openInstallPermissionSetting opens
 * the system "install unknown apps" page for this package. A one-shot Application lifecycle
 * listener then re-runs the check when the same activity resumes. installAPK hands a file Uri to
 * the system installer and reports whether the intent could be started.
 */
package com.landavio.demo.Utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.io.File;

public class InstallUtil {

    /**
     * Each check calls exactly one of these two methods.
     */
    public interface InstallPermissionCallBack {
        void onGranted();

        void onDenied();
    }

    /**
     * onSuccess only means the installer screen was started, not that the install finished.
     */
    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    /**
     * 是否允许安装未知来源应用(8.0 起需要)
     */
    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        // Below API 26 there is no per-app install permission, so the check grants at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls()) {
            callBack.onGranted();
        } else {
            callBack.onDenied();
        }
    }

    /**
     * 打开“安装未知应用”设置页，回到本页时告知结果
     */
    public static void openInstallPermissionSetting(final Activity activity, final InstallPermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callBack.onGranted();
            return;
        }
        final Application application = activity.getApplication();
        // The listener is registered before the settings page starts, so the return to this
        // activity is caught.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                // Resumes of any other activity are ignored.
                if (a != activity) return;
                // The listener is removed before the check so it fires only once, and later
                // resumes do not repeat it.
                application.unregisterActivityLifecycleCallbacks(this);
                checkInstallPermission(activity, callBack);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                // If the activity is destroyed before it comes back, the listener is dropped and
                // the callback never fires.
                if (a == activity) application.unregisterActivityLifecycleCallbacks(this);
            }
        });
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * 调起系统安装(应用已放开 file:// 的 StrictMode 检查)
     */
    public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start as its own task, and the read grant lets it open
            // the package file.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            callBack.onSuccess();
        } catch (Exception e) {
            // Any exception from building or starting the intent, such as no activity handling it,
            // ends up here.
            callBack.onFail(e);
        }
    }
}
