/*
 * Base for channel pay methods that builds the Bundle handed to
 * IPayNotifyThirdPartListener.notify, always under the key payResult. payNotify builds it from
 * separate fields through buildPayNotifyBundle. rcvPayResult instead forwards a JSON result from
 * the JS side through buildPayNotifyBundleFromMyJsPayResult. Both log an error instead of
 * notifying when the listener is null.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;

import java.net.URLEncoder;

/**
 * 新建一个新的渠道支付方式只需要继承AbstractPayMethods，并实现arousePay
 */

public abstract class AbstractPayMethods implements IPayMethods{


	private static String TAG="AbstractPayMethods";

	/**
	 * 将JS端返回的支付结果转发给第三方监听器，并关闭当前页面
	 */
	@Override
	public void rcvPayResult(String payResultJson,JSONObject payParams,String payChannel,String callJsFunc,Activity activity,String redirectUrl,final IPayNotifyThirdPartListener payNotifyThirdPartListener){
		try
		{
			if (null!=payNotifyThirdPartListener){
				// A parse failure throws out of rcvPayResult, but the finally block still closes
				// the activity.
				Bundle bundle = buildPayNotifyBundleFromMyJsPayResult( payResultJson);
				payNotifyThirdPartListener.notify(bundle);
			}else{
				AppLog.error(TAG,"回调失败，没有支付回调监听器");
			}
		}
		finally{
			if (null!=activity){
				activity.finish();
			}
		}
	}


	/**
	 * Bundle 中  payResult 的值：
	 * String payResultJson
	{
		"status":"",  //success、fail、cancel
		"msg":"", //商家官方提示消息(如支付宝，微信的官方描述等)
		"descr":"",  //说明，中金等的明细信息等
		"redirectUrl":"", //支付完成后跳转到的页面url
		"orderId":"",  //支付流水号
		"theCash":"",  //实际支付金额
		"srcResult":"原始结果。注意，会进行URLencode处理",
	}
	 */
	public static Bundle buildPayNotifyBundle(String status,String msg,String descr,String redirectUrl,String orderId,String theCash,String srcResult){
		// This path nests the fields one level deeper, e.g. {"payResult":{"status":"fail",...}},
		// whereas the JS path stores the stripped result object directly.
		JSONObject payResultNotifyParams=new JSONObject();
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("status",status);
		jsonObject.put("msg",msg);
		jsonObject.put("descr",descr);
		jsonObject.put("redirectUrl",redirectUrl);
		jsonObject.put("orderId",orderId);
		jsonObject.put("theCash",theCash);
		try{
			// URLEncoder.encode throws on a null srcResult, so calls passing null store the
			// placeholder text; "a b" would become "a+b".
			jsonObject.put("srcResult",URLEncoder.encode(srcResult,"UTF-8"));
		}catch(Exception e){
			jsonObject.put("srcResult","URLEncoder.encode error");
		}

		payResultNotifyParams.put("payResult",jsonObject);

		Bundle bundle=new Bundle();
		bundle.putString("payResult",payResultNotifyParams.toString());
		return bundle;
	}

	public static Bundle buildPayNotifyBundleFromMyJsPayResult(String payResultJson){
		JSONObject payResultJsonObject=JSON.parseObject(payResultJson);
		// Only funcName and payChannel are dropped; every other key from the JS result passes
		// through unchanged.
		payResultJsonObject.remove("funcName");
		payResultJsonObject.remove("payChannel");

		Bundle bundle=new Bundle();
		bundle.putString("payResult",payResultJsonObject.toJSONString());
		return bundle;
	}


	public static void payNotify(IPayNotifyThirdPartListener payNotifyThirdPartListener,String status,String statusMsg,String errorDescr,String redirectUrl,String thePayNo,String theCash,String payResultJson)
	{
		if (null!=payNotifyThirdPartListener){
			// thePayNo lands in orderId and payResultJson in srcResult.
			Bundle bundle=buildPayNotifyBundle(status,statusMsg,errorDescr,redirectUrl,thePayNo,theCash,payResultJson);
			payNotifyThirdPartListener.notify(bundle);
		}else{
			AppLog.error(TAG,"回调失败，没有支付回调监听器");
		}
	}
}
