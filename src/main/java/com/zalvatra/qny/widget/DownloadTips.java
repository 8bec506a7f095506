/*
 * Shows a dialog with the given title and message. The positive button opens the market page for
 * package csii.com.qny, and the negative button has a null listener, so it only closes the dialog.
 */
package com.zalvatra.qny.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 提示下载黔农云
 */
public class DownloadTips {

    public static void showDownloadTips(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("前往下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Started from the activity passed in, which the listener captures as
                        // final.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=csii.com.qny")));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
