/*
 * Bundles what the main-thread handler in ZfbPay needs to finish a payment: the listener, the
 * activity to close, the redirect URL, the parsed order id and amount, the raw result map and an
 * extra text. The constructor sets every field once, and the getters only read them.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zfb;

import android.app.Activity;

import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;

import java.util.Map;

public class PayResultMsg {
    private IPayNotifyThirdPartListener mPayNotifyThirdPartListener = null;
    private Activity mActivity = null;
    private String mRedirectUrl = null;
    private String mOrderId = null;
    private String mTheCash = null;
    /**
     * Raw result map from payV2; ZfbPay passes null here on its parse-failure path.
     */
    private Map<String, String> mPayResult = null;
    /**
     * Error message carried on the failure path; null on the normal path.
     */
    private String extData = null;

    public PayResultMsg(IPayNotifyThirdPartListener payNotifyThirdPartListener, Activity activity, String redirectUrl,
                        String orderId, String theCash, Map<String, String> payResult, String extData) {
        mPayNotifyThirdPartListener = payNotifyThirdPartListener;
        mActivity = activity;
        mRedirectUrl = redirectUrl;
        mOrderId = orderId;
        mTheCash = theCash;
        mPayResult = payResult;
        this.extData = extData;
    }

    public IPayNotifyThirdPartListener getmPayNotifyThirdPartListener() {
        return mPayNotifyThirdPartListener;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    public String getmRedirectUrl() {
        return mRedirectUrl;
    }

    public String getmOrderId() {
        return mOrderId;
    }

    public String getmTheCash() {
        return mTheCash;
    }

    public Map<String, String> getmPayResult() {
        return mPayResult;
    }

    public String getExtData() {
        return extData;
    }
}
