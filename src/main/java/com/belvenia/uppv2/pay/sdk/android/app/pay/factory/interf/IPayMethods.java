/*
 * Contract for one payment channel: arousePay starts a payment and rcvPayResult takes a result the
 * page sends back. Both take the same arguments, including the activity and the listener that
 * receives the final result.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;

/**
 * 支付渠道：调起支付、接收JS端的支付结果
 */
public interface IPayMethods {

	void arousePay(String paramJsonStr, JSONObject paramJv, String payChannel, String callJsFunc,
			Activity activity, String redirectUrl, IPayNotifyThirdPartListener payNotifyThirdPartListener);

	void rcvPayResult(String paramJsonStr, JSONObject paramJv, String payChannel, String callJsFunc,
			Activity activity, String redirectUrl, IPayNotifyThirdPartListener payNotifyThirdPartListener);
}
