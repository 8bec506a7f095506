/*
 * Resolves whichever promise WxpayModule.promise holds at that moment with the bundle's PAY_RESULT
 * string.
 */
package com.ixnelio.wxapi;

import android.os.Bundle;

import com.belvenia.uppv2.pay.sdk.android.app.common.Constants;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;

/**
 * 收银台的支付结果交给 payCYB 的 promise
 */
public class PayNotifyThirdPartListenerImpl implements IPayNotifyThirdPartListener {

    @Override
    public void notify(Bundle bundle) {
        WxpayModule.promise.resolve(bundle.getString(Constants.ThirdPart.PAY_RESULT));
    }
}
