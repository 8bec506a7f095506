/*
 * Provides two static checks on the running app. One tells whether the app was built debuggable,
 * caching the answer after the first successful read. The other tells whether package
 * com.tencent.mm is installed on the device.
 */
package com.belvenia.uppv2.pay.sdk.android.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CommonUtil {
    public static final String TAG;
    private static Boolean mIsDebugable;
    private static Object mIsDebugableSync;

    public CommonUtil() {
    }

    public static boolean isApkDebugable(Context context) {
        // Once a cached answer exists, the call skips the lock and never reads the flags again.
        if (CommonUtil.mIsDebugable != null) {
            return CommonUtil.mIsDebugable.booleanValue();
        }
        synchronized (mIsDebugableSync) {
            try {
                return CommonUtil.mIsDebugable = Boolean.valueOf((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            } catch (Exception e) {
                AppLog.error(TAG, "获取调试模式异常：" + e.getMessage(), e);
                // Leaving the cache null after a failure makes the next call read the flags again
                // instead of keeping false.
                CommonUtil.mIsDebugable = null;
                return false;
            }
        }
    }

    public static boolean isWeixinAvilible(Context context) {
        boolean isInstall = false;
        if (context != null) {
            try {
                // Only whether the lookup succeeds matters. NameNotFoundException and a null
                // context both leave the result false.
                context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_GIDS);
                isInstall = true;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return isInstall;
    }

    static {
        TAG = "CommonUtil";
        CommonUtil.mIsDebugable = null;
        CommonUtil.mIsDebugableSync = new Object();
    }
}
