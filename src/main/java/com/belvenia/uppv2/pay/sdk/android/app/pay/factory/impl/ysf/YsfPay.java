package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.ysf;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;
import com.belvenia.uppv2.pay.sdk.android.app.util.ToastUtil;
import com.unionpay.UPPayAssistEx;

import java.lang.ref.WeakReference;

public class YsfPay extends AbstractPayMethods {

    private final String TAG = YsfPay.class.getSimpleName();

    /**
     * These statics hold the context of the latest arousePay call only, so a second call before
     * the wallet returns replaces the activity, listener and redirect URL that the result callback
     * will use. The activity is held weakly, so a closed one is not kept.
     */
    private static WeakReference<Activity> sActivity = null;
    private static IPayNotifyThirdPartListener sPayNotifyThirdPartListener = null;
    private static String sRedirectUrl = null;



    @Override
    public void arousePay(String paramJsonStr, JSONObject paramJv, String payChannel, String callJsFunc, Activity activity, String redirectUrl,
                          IPayNotifyThirdPartListener payNotifyThirdPartListener) {
        // 保存本次支付的上下文，供云闪付结果回调使用
        sActivity = new WeakReference<>(activity);
        sPayNotifyThirdPartListener = payNotifyThirdPartListener;
        sRedirectUrl = redirectUrl;

        try {
            // When the wallet is missing, only a toast is shown and no payNotify is sent for this
            // attempt.
            if (UPPayAssistEx.checkWalletInstalled(activity)) {
                UPPayAssistEx.startPay(activity, null, null, paramJv.getJSONObject("param").getString("tn"), env2YsyEnv());
            } else {
                ToastUtil.showToast(activity, "请先安装云闪付app", "", Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            AppLog.error(TAG, "云闪付支付异常", e);
            // A missing "param" object or "tn" also lands here, so the listener gets "fail" with
            // the exception text.
            payNotify(payNotifyThirdPartListener, "fail", "支付异常：" + e.getMessage(), paramJsonStr, redirectUrl,
                    null, null, null);
            ToastUtil.showToast(activity, "唤起云闪付支付异常", e.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Static so the result entry point can report without an instance. The raw result is passed as
     * both status and info, and the param JSON is null.
     */
    public static void wxOnRespFromThirdPart(String payResult) {
        Activity activity = sActivity == null ? null : sActivity.get();
        if (activity != null) {
            activity.finish();
        }

        payNotify(sPayNotifyThirdPartListener, payResult, payResult, null, sRedirectUrl, null, null, null);
    }

    /**
     * Desc: 从App配置要打的环境，转为ysy打的环境。
     */
    private String env2YsyEnv() {
        // Only "ENV_DEV" maps to "01". Every other value, including null, gives "00".
        if ("ENV_DEV".equals(UppvSdkEnv.getEnv())) {
            return "01";
        } else {
            return "00";
        }
    }

}
