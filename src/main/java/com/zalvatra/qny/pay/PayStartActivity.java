/*
 * Launches the app with package csii.com.qny, carrying this activity's extras, and waits for its
 * result. That result is turned into a result string and passed to PayTask's static listener
 * before the activity finishes.
 */
package com.zalvatra.qny.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 带着支付参数打开黔农云，把黔农云返回的结果交给 {@link PayTask#mOnPayResultLisener}
 */
public class PayStartActivity extends Activity {
    private static final int REQUEST_PAY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreated activity does not start the app a second time.
        if (savedInstanceState == null) {
            Intent intent = getPackageManager().getLaunchIntentForPackage("csii.com.qny");
            intent.putExtras(getIntent());
            startActivityForResult(intent, REQUEST_PAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No data, or no result extra, counts as a cancel: the Enum6001 result string is sent
        // instead.
        String result = data == null ? null : data.getStringExtra("result");
        if (result == null) {
            result = ResultEnum.Enum6001.result();
        }
        // With no listener set the result is dropped, but the activity still finishes.
        if (PayTask.mOnPayResultLisener != null) {
            PayTask.mOnPayResultLisener.onResult(result);
        }
        finish();
    }
}
