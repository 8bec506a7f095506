/*
 * Stand-in for the CPCN pay SDK, which no package registry serves. It holds only what ZjzfPay
 * calls and hands on to the real WeChat open SDK and Alipay SDK.
 */
package com.cpcn.cpcn_pay_sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class CPCNPay {
    /**
     * Original id of the cashier mini program; a placeholder, as the real one is CPCN's.
     */
    public static final String MINI_PROGRAM_ID = "gh_000000000000";

    /**
     * Opens the cashier mini program in WeChat with the auth code. WeChat answers with
     * COMMAND_LAUNCH_WX_MINIPROGRAM to the app's WXEntryActivity.
     */
    public static boolean weixinPay(Activity activity, String wxAppId, String authCode) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, wxAppId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = MINI_PROGRAM_ID;
        req.path = "?authCode=" + authCode;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        return api.sendReq(req);
    }

    /**
     * Pays the order string with Alipay on a worker thread; the callback gets the result on the
     * main thread. Answers whether the payment started.
     */
    public static boolean zhifubaoPay(final Activity activity, final String body, final ZhifubaoCallback callback) {
        if (TextUtils.isEmpty(body)) {
            return false;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> result = new PayTask(activity).payV2(body, true);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(new PayResult(result));
                    }
                });
            }
        }).start();
        return true;
    }
}
