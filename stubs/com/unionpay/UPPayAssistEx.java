/*
 * Stand-in for the UnionPay cloud pay SDK, which no package registry serves. It holds only what
 * YsfPay calls: it checks for the UnionPay wallet and starts it for a result; the wallet answers
 * with the extra "pay_result" (success, fail or cancel) to the caller's onActivityResult.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class UPPayAssistEx {
    public static final String WALLET_PACKAGE = "com.unionpay";
    public static final int REQUEST_CODE = 10;

    public static boolean checkWalletInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WALLET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts the wallet with the transaction number and mode ("00" production, "01" test).
     */
    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        if (TextUtils.isEmpty(tn)) {
            throw new IllegalArgumentException("tn is empty");
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WALLET_PACKAGE);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
