/*
 * Starts a WeChat app payment from server-prepared order fields and later relays WeChat's payment
 * response to the developer. arousePay stores the activity, listener and redirect URL in static
 * fields, then builds and sends a PayReq; WeChat's answer arrives through the static
 * wxOnRespFromThirdPart, which reads those stored values, so arousePay must run first. Each
 * arousePay call overwrites them, so only the latest payment's listener gets the response.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.wx;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;
import com.belvenia.uppv2.pay.sdk.android.app.keeper.GzdsyBelveniaKeep;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;
import com.belvenia.uppv2.pay.sdk.android.app.util.CommonUtil;
import com.belvenia.uppv2.pay.sdk.android.app.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * 调起微信APP支付
 */
public class WxPay extends AbstractPayMethods
{
	public static final String TAG = WxPay.class.getSimpleName();

	/**
	 * 支付完成后回调的Activity，弱引用，关闭后不再持有
	 */
	private static WeakReference<Activity> sActivity = null;
	
	/**
	 * 支付完成后通知开发者的listener
	 */
	private static IPayNotifyThirdPartListener sPayNotifyThirdPartListener = null;
	
	/**
	 * 通知开发者支付结果的时候，需要传递给开发者的业务返回地址
	 */
	private static String sRedirectUrl = null;
	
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
			// Stored before any validation, so even a request that fails below leaves these as the
			// targets for a later WeChat response.
			sActivity = new WeakReference<>(activity);
			sPayNotifyThirdPartListener = payNotifyThirdPartListener;
			sRedirectUrl = redirectUrl;
			
			JSONObject param = paramJv.getJSONObject("param");
			if(param == null)
			{
				throw new Exception("参数错误，未找到param节点, parmaStr:" + paramJsonStr);
			}
			
			String status = param.getString("status");
			// Only status 0000 proceeds; any other value, including a missing one, is treated as a
			// failed prepay.
			if("0000".equals(status))
			{
				// If WeChat is not installed only a toast appears; the listener is not notified on
				// this branch, and the activity is still finished in finally.
				if(!CommonUtil.isWeixinAvilible(activity))
				{
					ToastUtil.showToast(activity, "请先安装微信!", "", Toast.LENGTH_LONG);
				}
				else
				{
					PayReq req = new PayReq();
					// ZJZF_WXAPP uses camelCase keys and the app id from UppvSdkEnv; every other
					// channel reads lowercase keys and appid from param, e.g. partnerid rather
					// than partnerId.
					if("ZJZF_WXAPP".equals(payChannel))
					{
						req.appId			= UppvSdkEnv.getWxAppId();
						req.partnerId		= param.getString("partnerId");
						req.prepayId		= param.getString("prepayId");
						req.nonceStr		= param.getString("nonceStr");
						req.timeStamp		= param.getString("timeStamp");
					}
					else
					{
						req.appId			= param.getString("appid");
						req.partnerId		= param.getString("partnerid");
						req.prepayId		= param.getString("prepayid");
						req.nonceStr		= param.getString("noncestr");
						req.timeStamp		= param.getString("timestamp");						
					}
					req.packageValue		= param.getString("package");
					req.sign				= param.getString("sign");

					// 向微信注册
					IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
					// Registration and sending report failure as false; each is turned into an
					// exception so the catch notifies fail.
					if(!api.registerApp(req.appId))
					{
						throw new Exception("微信注册失败, appId=" + req.appId);
					}
					else
					{
						// 向微信发送支付请求
						if(!api.sendReq(req))
						{
							throw new Exception("发送支付请求失败, param=" + paramJsonStr);
						}
					}
				}
			}
			else
			{
				// retmsg is read from the top-level object, not from param.
				String payMsg = "预支付失败, status=" + status + ", retmsg=" + paramJv.getString("retmsg");
				AppLog.error(TAG, payMsg);
				
				// 失败也要通知开发者
				AbstractPayMethods.payNotify(payNotifyThirdPartListener, "fail", payMsg, paramJsonStr, 
						redirectUrl, null, null, null);
				
				ToastUtil.showToast(activity, "支付失败", ":" + paramJv.getString("retmsg"), Toast.LENGTH_LONG);
			}
		}
		catch (Exception e)
		{
			AppLog.error(TAG, "唤起支付异常", e);
			
			// 失败也要通知开发者
			AbstractPayMethods.payNotify(
					payNotifyThirdPartListener,
					"fail", 
					"支付异常：" + e.getMessage(), 
					paramJsonStr, 
					redirectUrl, 
					null, null, null);
			ToastUtil.showToast(activity, "唤起支付异常", e.getMessage(), Toast.LENGTH_LONG);
		}
		finally
		{
			// Runs on every path, including a successful send, so the activity does not wait for
			// WeChat's response.
			if(activity != null)
			{
				activity.finish();
			}
		}
	}
	
	/**
	 * 处理微信返回的支付结果，关闭Activity并通知开发者
	 * @param resp
	 */
	@GzdsyBelveniaKeep
	public static void wxOnRespFromThirdPart(BaseResp resp)
	{
		// Responses of other command types are ignored. For a pay response with errCode -2 the
		// listener receives status cancel, WeChat's errStr as message, no parameter string, the
		// stored redirect URL and the whole response as JSON.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)
		{
			// sActivity is null until the first arousePay and its referent may already be
			// collected, so both cases are checked.
			Activity activity = sActivity == null ? null : sActivity.get();
			if(activity != null)
			{
				activity.finish();
			}
			AbstractPayMethods.payNotify(
					sPayNotifyThirdPartListener, 
					getPayStatusFromRespErrCode(resp.errCode), resp.errStr, null, 
					sRedirectUrl, 
					null, null, JSON.toJSONString(resp));
		}
	}

	/**
	 * 把resp的errCode转换为status<br/>
	 * resp的errCode：<br/>
	 * 		0：成功<br/>
	 * 		-1：错误<br/>
	 * 		-2：用户取消<br/>
	 * @param errCode 微信支付api返回的resp.errCode
	 * @return
	 */
	public static String getPayStatusFromRespErrCode(int errCode)
	{
		// Any other code returns "unkown", spelled as here.
		switch(errCode)
		{
		case BaseResp.ErrCode.ERR_OK: return "success";
		case BaseResp.ErrCode.ERR_COMM: return "fail";
		case BaseResp.ErrCode.ERR_USER_CANCEL: return "cancel";
		default: return "unkown";
		}
	}
	
	/**
	 * 微信发来的请求，这里不做处理
	 * @param req
	 */
	@GzdsyBelveniaKeep
	public static void wxOnReqFromThirdPart(BaseReq req)
	{
		
	}
}
