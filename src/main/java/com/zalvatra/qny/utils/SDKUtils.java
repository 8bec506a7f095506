/*
 * Static device and package checks: whether a package is installed, whether an su binary exists at
 * any of nine fixed paths, and the SHA1 of this app's first signing certificate as uppercase hex.
 */
package com.zalvatra.qny.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.security.MessageDigest;

public class SDKUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/system/sbin/su",
            "/system/bin/failsafe/su", "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su"};

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Installed means getPackageInfo finds the package; only NameNotFoundException maps to
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 常见位置存在 su 即视为已 root
     */
    public static boolean isDeviceRooted() {
        // Stops at the first path that exists; an su binary at any other path reads as not rooted.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 本应用签名证书的 SHA1，十六进制大写
     */
    public static String getAppSignatureSHA1(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES);
        // Only the first signature is hashed; SHA1 yields 20 bytes, so the result is 40 hex
        // characters.
        byte[] digest = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02X keeps leading zeros, so 0x0A gives 0A, and a negative byte such as -1 gives FF.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
