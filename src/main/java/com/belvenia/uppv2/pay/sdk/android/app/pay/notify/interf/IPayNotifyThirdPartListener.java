/*
 * Single-method callback that receives each payment result as a Bundle whose payResult entry holds
 * a JSON string; it extends Serializable.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf;

import android.os.Bundle;

import com.belvenia.uppv2.pay.sdk.android.app.keeper.GzdsyBelveniaKeep;

import java.io.Serializable;

@GzdsyBelveniaKeep
public interface IPayNotifyThirdPartListener extends Serializable{
	/**
	 * 通知第三方APP支付结果
	 * @param bundle 其中 payResult 为支付结果JSON字符串
	 */
	void notify(Bundle bundle);
}
