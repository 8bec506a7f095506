/*
 * Receives WeChat SDK callbacks. It creates the API with the module's app id and hands it the
 * launching or new intent, and the SDK then calls onReq or onResp. Every response goes to both the
 * WxPay and ZjzfPay handlers. Auth and pay responses also settle the module's shared promise, and
 * the activity finishes after each callback.
 */
package com.ixnelio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.wx.WxPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zjzf.ZjzfPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 接收微信的回调：登录、分享、小程序；WXPayEntryActivity 接收支付回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxpayModule.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        WxPay.wxOnReqFromThirdPart(req);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // 收银台的微信支付、中金微信支付的结果
        WxPay.wxOnRespFromThirdPart(resp);
        ZjzfPay.wxOnRespFromThirdPart(resp);

        // weChatAuth、pay 的 promise
        int type = resp.getType();
        // Responses of any other type, or arriving with no promise stored, only reach the two
        // handlers.
        if (WxpayModule.promise != null
                && (type == ConstantsAPI.COMMAND_SENDAUTH || type == ConstantsAPI.COMMAND_PAY_BY_WX)) {
            // Any error code rejects with the code as text before the type is looked at.
            if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                WxpayModule.promise.reject(String.valueOf(resp.errCode), resp.errStr);
            } else if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                WxpayModule.promise.resolve(((SendAuth.Resp) resp).code);
            } else {
                // For a pay response errCode is ERR_OK at this point, so the promise resolves with
                // that number.
                WxpayModule.promise.resolve(resp.errCode);
            }
        }
        finish();
    }
}
