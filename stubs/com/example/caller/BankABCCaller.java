/*
 * Stand-in for the ABC bank app's caller SDK, which no package registry serves. It holds only
 * what ZjzfPay calls: it checks for the ABC bank app and starts it with the pay method and form;
 * the bank app returns to the caller's package and class.
 */
package com.example.caller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BankABCCaller {
    public static final String BANK_ABC_PACKAGE = "com.android.bankabc";

    public static boolean isBankABCAvaiable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(BANK_ABC_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startBankABC(Activity activity, String callerPackage, String callerClass, String method, String form) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(BANK_ABC_PACKAGE);
        intent.putExtra("callerPackage", callerPackage);
        intent.putExtra("callerClass", callerClass);
        intent.putExtra("method", method);
        intent.putExtra("form", form);
        activity.startActivity(intent);
    }
}
