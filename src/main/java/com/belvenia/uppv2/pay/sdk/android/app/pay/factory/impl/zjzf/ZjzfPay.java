/*
 * Launches a payment through the CPCN SDK for one of three channels chosen by payChannel: WeChat
 * app pay, Alipay app pay, or the bank app behind BankABCCaller. Each channel first checks that
 * the target app is present, and launch failures are reported through payNotify. WeChat results
 * arrive later in the static wxOnRespFromThirdPart. That method relies on the activity, listener
 * and redirect URL that the latest arousePay stored, so arousePay must run first. Alipay results
 * come back through an SDK callback instead.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zjzf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cpcn.cpcn_pay_sdk.CPCNPay;
import com.cpcn.cpcn_pay_sdk.PayResult;
import com.cpcn.cpcn_pay_sdk.ZhifubaoCallback;
import com.example.caller.BankABCCaller;
import com.belvenia.uppv2.pay.sdk.android.app.GzdsyCashdeskActivity;
import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;
import com.belvenia.uppv2.pay.sdk.android.app.keeper.GzdsyBelveniaKeep;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.CommonUtil;
import com.belvenia.uppv2.pay.sdk.android.app.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.lang.ref.WeakReference;

public class ZjzfPay extends AbstractPayMethods
{
	/**
	 * Only the latest call is kept here, so the static wxOnRespFromThirdPart can finish and
	 * notify; a newer arousePay overwrites all three. The activity is held weakly, so a closed one
	 * is not kept.
	 */
	private static WeakReference<Activity> sActivity;
	private static IPayNotifyThirdPartListener sPayNotifyThirdPartListener;
	private static String sRedirectUrl;
	/**
	 * Channel data is read from payParams under "param" for WeChat and ABC and under "params" for
	 * Alipay. If that object is missing, nothing is launched or notified. An unmatched payChannel
	 * only updates the static fields.
	 */
	@Override
	public void arousePay(String paramJsonStr,JSONObject payParams,String payChannel,String callJsFunc,final Activity activity,String redirectUrl,final IPayNotifyThirdPartListener payNotifyThirdPartListener){
		sActivity=new WeakReference<>(activity);
		sPayNotifyThirdPartListener=payNotifyThirdPartListener;
		sRedirectUrl=redirectUrl;
		if ("ZJZF_WXAPP".equals(payChannel)){
			try{
				// Without WeChat, only a toast is shown and no notify is sent.
				if (CommonUtil.isWeixinAvilible(activity)) {
					final JSONObject wxParams=payParams.getJSONObject("param");
					if (null!=wxParams){
						final String authCode =wxParams.getString("authCode");
						// A true return means the launch went ahead and the outcome comes later
						// through wxOnRespFromThirdPart; false is reported as fail at once.
						if (!CPCNPay.weixinPay(activity, UppvSdkEnv.getWxAppId(),authCode)){  //调用中金微信支付
							payNotify(payNotifyThirdPartListener,"fail","中金微信支付异常",paramJsonStr,redirectUrl,null,null,null);
						}
					}
				} else {
					ToastUtil.showToast(activity, "请先安装微信!", "", Toast.LENGTH_LONG);
				}
			}catch (Exception e){
				payNotify(payNotifyThirdPartListener,"fail","中金微信支付异常："+e.getMessage(),paramJsonStr,redirectUrl,null,null,null);
			}finally
			{
				// Runs on every WeChat outcome, including a successful launch, so the activity is
				// always closed on this path.
				if(null!=activity){
					activity.finish();
				}
			}
		}else if("ZJZF_ALIAPP".equals(payChannel)){
			try{
				if (isAliPayInstalled(activity)) {
					final JSONObject aliParams=payParams.getJSONObject("params");
					if (null!=aliParams){
						final String body=aliParams.getString("body");
						String merchantId=aliParams.getString("tEzfMerchantid");
						String sUppPayNo=aliParams.getString("UPP_PAY_NO");
						// Returns whether the SDK took the request; the result is delivered
						// asynchronously to onResult below.
						if (CPCNPay.zhifubaoPay(activity, body, new ZhifubaoCallback()
						{
							@Override
							public void onResult(PayResult ret)
							{
								if(null!=activity){
									activity.finish();
								}
								final String sPayStatus=getPayStatusFromRespStatus(ret.getResultStatus());
								final String sErrorDescr=ret.getResult();
								final String memo=ret.getMemo();
								// The Alipay memo is sent as descr, and the param JSON is not passed
								// on this path.
								payNotify(payNotifyThirdPartListener,sPayStatus,sErrorDescr,memo,redirectUrl,null,null,null);
							}
						})){
							// Only a cashdesk activity receives the merchant id and UPP_PAY_NO,
							// with the flag set to true; other activities get nothing here.
							if(activity instanceof GzdsyCashdeskActivity){
								((GzdsyCashdeskActivity)activity).setSearchPayResultAndUrl(true,merchantId,sUppPayNo);
							}
						}else{
							if(null!=activity){
								activity.finish();
							}
							payNotify(payNotifyThirdPartListener,"fail","中金支付宝支付异常",paramJsonStr,redirectUrl,null,null,null);
						}
					}
				} else {
					ToastUtil.showToast(activity, "请先安装支付宝", "", Toast.LENGTH_LONG);
				}
			}catch (Exception e){
				payNotify(payNotifyThirdPartListener,"fail","中金支付宝支付异常："+e.getMessage(),paramJsonStr,redirectUrl,null,null,null);
			}
		}else if("ZJZF_ABC_APP".equals(payChannel)){
			if (BankABCCaller.isBankABCAvaiable(activity)) {
				try {
					JSONObject jsonParams =payParams.getJSONObject("param");
					if (null!=jsonParams){
						String payForm = jsonParams.getString("form");
						// Passes this app's package name, the cashdesk class name and the form
						// from "param". On a normal launch the activity stays open and no notify
						// is sent.
						BankABCCaller.startBankABC(activity,activity.getPackageName(), "com.belvenia.uppv2.pay.sdk.android.app.GzdsyCashdeskActivity", "pay", payForm);
					}
				}catch(Exception e){
					payNotify(payNotifyThirdPartListener,"fail","中金农行支付异常："+e.getMessage(),paramJsonStr,redirectUrl,null,null,null);
				}
			} else {
				ToastUtil.showToast(activity, "没安装农行掌银，或已安装农行掌银版本不支持", "", Toast.LENGTH_LONG);
			}
		}
	}

	@GzdsyBelveniaKeep
	public static void wxOnRespFromThirdPart(BaseResp resp){
		// A null holder (no arousePay yet) and a collected activity both give null, and finishing
		// is skipped.
		Activity activity=null==sActivity?null:sActivity.get();
		if(null!=activity){
			activity.finish();
		}
		// Only the mini program and plain pay response types notify; any other type just closes
		// the activity.
		if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){  //微信小程序支付
			try{
				WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
				String extraData =launchMiniProResp.extMsg; //对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性

				// A null or empty extMsg parses to null and sends no notify. A parse error is
				// printed and swallowed, so the listener hears nothing either.
				JSONObject extraDataJsonObject=JSON.parseObject(extraData);
				if(null!=extraDataJsonObject){
					String status=extraDataJsonObject.getString("status");
					// errStr fills both msg and descr, and the whole response serialized to JSON
					// becomes srcResult.
					payNotify(sPayNotifyThirdPartListener,getMiniPayStatusFromRespErrCode(status),resp.errStr,resp.errStr,sRedirectUrl,null,null,JSON.toJSONString(resp));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){  //正常微信APP支付
			payNotify(sPayNotifyThirdPartListener,getPayStatusFromRespErrCode(resp.errCode),resp.errStr,null,sRedirectUrl,null,null,JSON.toJSONString(resp));
		}
	}

	public static String getPayStatusFromRespStatus(String resultStatus){
		String sPayStatus="";
		// 判断resultStatus 为"9000"则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			sPayStatus="success";
		} else {
			// 其他状态均做失败处理
			sPayStatus="fail";
		}
		return sPayStatus;
	}

	/**
	 * 小程序返回的 status：20 为成功，30 为失败，其余按取消处理
	 */
	private static String getMiniPayStatusFromRespErrCode(String status){
		// A missing status key reads as null and falls through to cancel.
		return "20".equals(status)?"success":("30".equals(status)?"fail":"cancel");
	}

	/**
	 * 支付宝是否安装
	 * @param context 上下文
	 * @return 未安装返回false，其余（包括无法判断时）返回true
	 */
	public static boolean isAliPayInstalled(Context context) {
		boolean installed = true;
		try {
			Uri uri = Uri.parse("alipays://platformapi/startApp");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Looks for any activity that handles a VIEW intent on the alipays scheme; null means
			// no handler, so the result is false.
			ComponentName componentName = intent.resolveActivity(context.getPackageManager());
			if (componentName == null) {
				installed = false;
			}
		} catch (Exception e) {
			// 无法判断时按已安装处理
		}
		return installed;
	}

	public static String getPayStatusFromRespErrCode(int errCode){
		String status;
		// Only these three codes map to success, fail and cancel; any other code yields "unkown".
		switch (errCode){
			case BaseResp.ErrCode.ERR_OK:
				status="success";
				break;
			case BaseResp.ErrCode.ERR_COMM:
				status="fail";
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				status="cancel";
				break;
			default:
				status="unkown";
		}
		return status;
	}
}
