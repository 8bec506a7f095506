/*
 * Wraps Android error logging behind the static sDebug switch, which the static block sets to
 * true. Both overloads return -1 whenever logging is off.
 */
package com.belvenia.uppv2.pay.sdk.android.app.util;

import android.util.Log;

public class AppLog {
    private static boolean sDebug;

    static {
        sDebug = true;
    }

    public AppLog() {
    }

    public static int error(String tag, String msg) {
        if (sDebug) {
            Log.e(tag, msg);
        }
        return -1;
    }

    public static int error(String tag, String msg, Throwable tr) {
        return sDebug ? Log.e(tag, msg, tr) : -1;
    }
}
