/*
 * Thin wrappers over the AndroidX permission calls. One is a synchronous granted check. The other
 * is an asynchronous request whose outcome arrives later in the activity's callback under the same
 * request code.
 */
package com.velroria.ywsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PerssionUtils {

    public static boolean checkPerssion(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请权限，结果回到 activity 的 onRequestPermissionsResult
     */
    public static void applyPerssion(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
