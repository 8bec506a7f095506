/*
 * Starts a payment through the PayTask library from the AppNo, MerNo, Sign, SignType and Token
 * fields of the param object, and reports the outcome to the developer's listener. The result
 * arrives asynchronously in onResultV2, which forwards the library's resultStatus and result
 * values as status and message, then finishes the activity.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.qny;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;
import com.belvenia.uppv2.pay.sdk.android.app.util.ToastUtil;
import com.zalvatra.qny.pay.OnPayResultV2Listener;
import com.zalvatra.qny.pay.PayRequest;
import com.zalvatra.qny.pay.PayTask;

import java.util.Map;

/**
 * 调起黔农云支付
 */
public class QnyPay extends AbstractPayMethods
{
	public static final String TAG = QnyPay.class.getSimpleName();
	/**
	 * Written by the result callback and read nowhere else in this class; they hold this
	 * instance's last result.
	 */
	private String resultStr;
	private String resultStatus;
	@Override
	public void arousePay(
			final String paramJsonStr, 
			final JSONObject paramJv, 
			final String payChannel, 
			final String callJsFunc, 
			final Activity activity,
			final String redirectUrl,
			final IPayNotifyThirdPartListener payNotifyThirdPartListener)
	{
		try
		{
			// A missing param node makes the next line throw NullPointerException, which the catch
			// reports as fail.
			JSONObject param = paramJv.getJSONObject("param");

			PayRequest payRequest = new PayRequest();
			payRequest.AppNo = param.getString("AppNo");
			payRequest.MerNo = param.getString("MerNo");
			payRequest.Sign = param.getString("Sign");
			payRequest.SignType = param.getString("SignType");
			payRequest.Token = param.getString("Token");
			
			PayTask task = new PayTask(activity);
			task.payV2(payRequest, new OnPayResultV2Listener() {
				@Override
				public void onResultV2(Map<String, String> result)
				{
					resultStr = result.get("result");
					resultStatus = result.get("resultStatus");
					
					// 支付结果通知给开发者
					AbstractPayMethods.payNotify(
							payNotifyThirdPartListener,
							resultStatus, resultStr, paramJsonStr, 
							redirectUrl, 
							null, null, null);
					
					if(activity != null)
					{
						activity.finish();
					}
				}
			});
		}
		catch(Exception e)
		{	
			AppLog.error(TAG, "黔农云支付异常", e);
			
			// 失败也要通知开发者
			AbstractPayMethods.payNotify(
					payNotifyThirdPartListener,
					"fail", 
					"支付异常：" + e.getMessage(), 
					paramJsonStr, 
					redirectUrl, 
					null, null, null);
			// On this path the activity is left open, unlike in the result callback, and a toast
			// shows the error.
			ToastUtil.showToast(activity, "唤起黔农云支付异常", e.getMessage(), Toast.LENGTH_LONG);
		}
	}
}
