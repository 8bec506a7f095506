/*
 * Bridges a web page to native payment: the page calls invoke with a JSON string, the channel
 * picks an IPayMethods implementation from PayOrgFactory, and funcName decides whether that
 * implementation starts a payment or receives a result. The activity, redirect URL and listener
 * given to the constructor are passed unchanged into every call. Any exception in parsing, lookup
 * or dispatch ends on one path: the activity is finished and the listener gets a "fail"
 * notification.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.keeper.GzdsyBelveniaClassMembersKeep;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.PayOrgFactory;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.IPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;

public class PayFacade
{
	/**
	 * 当前类的日志
	 */
	private static String TAG = PayFacade.class.getSimpleName();

	/**
	 * 调用H5移动端js的一些函数的Activity
	 */
	private Activity mActivity = null;

	/**
	 * 通知开发者支付结果的listener
	 */
	private IPayNotifyThirdPartListener payNotifyThirdPartListener = null;

	/**
	 * 通知开发者支付结果的时候，需要传递给开发者的业务返回地址
	 */
	private String redirectUrl = null;

	/**
	 * The setters are private, so these three values are fixed for the life of the facade; the
	 * failure path checks only the activity for null.
	 */
	public PayFacade(
			Activity activity, 
			String redirectUrl, 
			IPayNotifyThirdPartListener payNotify3rdListener)
	{
		this.setmActivity(activity);
		this.setRedirectUrl(redirectUrl);
		this.setPayNotifyThirdPartListener(payNotify3rdListener);
	}

	public Activity getmActivity()
	{
		return mActivity;
	}

	private PayFacade setmActivity(Activity mActivity)
	{
		this.mActivity = mActivity;
		return this;
	}

	public IPayNotifyThirdPartListener getPayNotifyThirdPartListener()
	{
		return payNotifyThirdPartListener;
	}

	private PayFacade setPayNotifyThirdPartListener(
			IPayNotifyThirdPartListener payNotifyThirdPartListener)
	{
		this.payNotifyThirdPartListener = payNotifyThirdPartListener;
		return this;
	}

	public String getRedirectUrl()
	{
		return redirectUrl;
	}

	private PayFacade setRedirectUrl(String redirectUrl)
	{
		this.redirectUrl = redirectUrl;
		return this;
	}

	/**
	 * 调用H5移动端js的一些函数
	 * @param paramJsonStr 参数是个json字符串。{"funcName":"arousePay","payChannel":"WXAPP","param":{...}}
	 * funcName表示js要执行的函数名，目前支持：arousePay-调起支付、notifyPayResult-接收支付结果
	 * payChannel表示支付渠道，目前取值：WXAPP-微信、ALIPAYAPP-支付宝、GRCBAPP-黔农云
	 * 对于微信支付，param的结构是：{status:"0000",appid:"xxx",partnerid:"xxx",prepayid:"xxx",package:"xxx",noncestr:"xxx",timestamp:"xxx",sign:"xxx"}
	 * 对于支付宝支付，param的结构是：{status:"0000",order:"xxx"};
	 * 对于黔农云支付，param的结构是：{AppNo:"xxx",MerNo:"xxx",Sign:"xxx",SignType:"xxx",Token:"xxx"};
	 * @param callJsFunc 表示支付完成后，js需要执行的回调方法
	 */
	@GzdsyBelveniaClassMembersKeep
	@JavascriptInterface
	public void invoke(String paramJsonStr, String callJsFunc)
	{
		try
		{
			// Malformed JSON throws here and reaches the catch below; a null result is turned into
			// an exception so it takes the same path.
			JSONObject jv = JSON.parseObject(paramJsonStr);
			if(jv == null)
			{
				throw new Exception("invalid invoke param");
			}
			String funcName = jv.getString("funcName");
			String payChannel = jv.getString("payChannel");
			// An unrecognised channel gives null here, and invokePayOrg then throws when it calls
			// a method on it for a known funcName, which also ends in the catch.
			IPayMethods payOrg = PayOrgFactory.newPayOrg(payChannel);

			invokePayOrg(
					payOrg, 
					paramJsonStr, 
					jv, 
					payChannel, 
					funcName, 
					callJsFunc, 
					getmActivity(), 
					getRedirectUrl(), 
					getPayNotifyThirdPartListener());
		}
		catch(Exception e)
		{
			AppLog.error(TAG, "PayFacade.invoke异常, param:" + paramJsonStr + ", callJsFunc:" + callJsFunc, e);
			// Finishing comes before the notification, which carries the exception message and the
			// raw parameter string but no callback data.
			if(getmActivity() != null)
			{
				getmActivity().finish();
			}
			AbstractPayMethods.payNotify(
					this.payNotifyThirdPartListener,
					"fail", "PayFacade.invoke异常", "exception:" + e.getMessage() + ", param: " + paramJsonStr, 
					this.getRedirectUrl(), 
					null, null, null);
		}
	}

	private void invokePayOrg(
			IPayMethods payOrg, 
			String paramJsonStr, 
			JSONObject paramJv, 
			String payChannel, 
			String funcName, 
			String callJsFunc, 
			Activity mActivity, 
			String redirectUrl, 
			IPayNotifyThirdPartListener payNotifyThirdPartListener)
			throws Exception
	{
		// Only the exact strings arousePay and notifyPayResult are accepted; for example funcName
		// "arousePay" with payChannel "WXAPP" calls WxPay.arousePay, while any other name,
		// including null, throws before the implementation is touched.
		if("arousePay".equals(funcName))
		{
			payOrg.arousePay(paramJsonStr, paramJv, payChannel, callJsFunc, mActivity, redirectUrl, payNotifyThirdPartListener);
		}
		else if("notifyPayResult".equals(funcName))
		{
			payOrg.rcvPayResult(paramJsonStr, paramJv, payChannel, callJsFunc, mActivity, redirectUrl, payNotifyThirdPartListener);
		}
		else
		{
			throw new Exception("invalid js-funcName:" + funcName);
		}
	}
}
