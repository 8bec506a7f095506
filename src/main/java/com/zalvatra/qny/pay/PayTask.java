/*
 * Starts a payment in several steps. It checks that package csii.com.qny is installed and the
 * device isn't rooted, then validates the PayRequest. It fills in the calling app's signature
 * SHA-1, package name and label, and launches PayStartActivity with the request as Bundle extras.
 * Outcomes are reported through the static mOnPayResultLisener, which each pay call overwrites.
 * payV2 adapts a map-based listener to that string listener.
 */
package com.zalvatra.qny.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvatra.qny.utils.ResultV2;
import com.zalvatra.qny.utils.SDKUtils;
import com.zalvatra.qny.widget.DownloadTips;

import java.util.Map;
import java.util.Objects;

public class PayTask {
    private Activity activity;

    public PayTask(Activity activity) {
        Objects.requireNonNull(activity, "creating PayTask requires Activity that cannot be null");
        this.activity = activity;
    }

    /**
     * 拉取支付
     *
     * @param payRequest         支付参数
     * @param onPayResultLisener 支付结果回调
     */
    public synchronized void pay(PayRequest payRequest, OnPayResultListener onPayResultLisener) {
        // The listener is stored before any check, so even early exits replace the previous one.
        // Because the field is static, a pay call on any PayTask instance replaces it, while
        // synchronized only locks the current instance.
        mOnPayResultLisener = onPayResultLisener;
        // A missing app shows a download prompt and sends no result to the listener.
        if (!SDKUtils.isAppInstalled(activity, "csii.com.qny")) {
            DownloadTips.showDownloadTips(activity, "支付提示", "没有安装黔农云，请前往下载");
            return;
        }
        if (SDKUtils.isDeviceRooted()) {
            if (mOnPayResultLisener != null) {
                mOnPayResultLisener.onResult(ResultEnum.Enum4000.result());
            }
            return;
        }
        try {
            // A null request, or one failing checkArgs, reports Enum4001. A rooted device reports
            // Enum4000 just above.
            if (payRequest == null || !payRequest.checkArgs()) {
                if (mOnPayResultLisener != null) {
                    mOnPayResultLisener.onResult(ResultEnum.Enum4001.result());
                }
                return;
            } else {
                payRequest.Sha1 = SDKUtils.getAppSignatureSHA1(activity);
                payRequest.AppPackage = activity.getPackageName();
                // getApplicationInfo can throw NameNotFoundException. Like any failure in this
                // block, it is caught below and shown as an update prompt with no listener result.
                payRequest.AppName = (String) activity.getApplicationContext().getPackageManager().
                        getApplicationLabel(activity.getApplicationContext().getPackageManager()
                                .getApplicationInfo(activity.getPackageName(), 0));
                Intent intentPay = new Intent(activity, PayStartActivity.class);
                Bundle bundle = new Bundle();
                payRequest.toBundle(bundle);
                intentPay.putExtras(bundle);
                activity.startActivity(intentPay);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DownloadTips.showDownloadTips(activity, "支付提示", "检测到黔农云需要更新，请前往下载");
        }
    }

    /**
     * 获取支付回调结果
     */
    public static OnPayResultListener mOnPayResultLisener;

    /***
     * {@link #pay(PayRequest, OnPayResultListener)}的变种
     *
     * @param payRequest                支付参数
     * @param onPayResultV2Listener                交易结果
     */
    synchronized public void payV2(PayRequest payRequest, OnPayResultV2Listener onPayResultV2Listener) {
        pay(payRequest, new OnPayResultListener() {
            @Override
            public void onResult(String result) {
                // The result is parsed with ResultV2.resultMap before the null check. A null V2
                // listener therefore still parses the result and then drops it.
                Map<String, String> resultMap = ResultV2.resultMap(result);
                if (onPayResultV2Listener != null) {
                    onPayResultV2Listener.onResultV2(resultMap);
                }
            }
        });
    }


}
