package com.belvenia.uppv2.pay.sdk.android.app.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    public ToastUtil() {
    }

    /**
     * Debuggable builds add the tips after a colon when tips are non-empty. Release builds show
     * only text.
     */
    public static void showToast(Context context, String text, String tips, int duration) {
        if (CommonUtil.isApkDebugable(context)) {
            Toast.makeText(context, text + (TextUtils.isEmpty(tips) ? "" : ":" + tips), duration).show();
        } else {
            Toast.makeText(context, text, duration).show();
        }
    }
}
