/*
 * Launches an Alipay payment from a JSON order string and reports the outcome to a listener.
 * arousePay pulls the biz_content value out of the order string, URL-decodes it and reads the
 * order number and amount from it. It then starts a worker thread. On success that thread calls
 * PayTask.payV2, which blocks; on a parsing failure it only builds a failure message. Either way a
 * PayResultMsg is posted to mHandler, which runs on the main looper, so finishing the activity,
 * showing a toast and calling payNotify all happen on the UI thread. Message code 1 carries a real
 * payment result, and code 2 carries a parse failure.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zfb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.belvenia.uppv2.pay.sdk.android.app.common.Constants;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;
import com.belvenia.uppv2.pay.sdk.android.app.util.ToastUtil;

import java.net.URLDecoder;
import java.util.Map;

public class ZfbPay extends AbstractPayMethods {
    public static final String TAG = "ZfbPay";

    /**
     * Bound to the main looper, so messages sent from the worker thread are handled on the UI
     * thread. Each ZfbPay instance has its own handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            PayResultMsg msgInner = (PayResultMsg)msg.obj;
            switch (msg.what) {
                case 1: {
                    IPayNotifyThirdPartListener payNotifyThirdPartListener = msgInner.getmPayNotifyThirdPartListener();
                    String outResult = null;
                    String redirectUrl = null;
                    String orderId = null;
                    String theCash = null;
                    String respBodyJsonStr = null;

                    // Defaults to fail, so the notify in finally reports failure if anything below
                    // throws; the remaining values then stay null.
                    String payResultRetStatus = "fail";
                    String payResultRetInfo = null;
                    // The finally block makes sure the listener is notified exactly once per
                    // message, even when reading the result throws.
                    try {
                        // 业务处理
                        if (msgInner.getmActivity() != null) {
                            msgInner.getmActivity().finish();
                        }
                        // Wraps the map returned by payV2: the status comes from its result
                        // status, the info from its result text, and its memo is sent as the out
                        // result.
                        PayResult payResult = new PayResult(msgInner.getmPayResult());
                        payResultRetStatus = getPayStatusFromRespStatus(payResult.getResultStatus());
                        payResultRetInfo = payResult.getResult();
                        outResult = payResult.getMemo();

                        redirectUrl = msgInner.getmRedirectUrl();
                        orderId = msgInner.getmOrderId();
                        theCash = msgInner.getmTheCash();
                        respBodyJsonStr = JSON.toJSONString(payResult);
                    } catch (Exception e) {
                        AppLog.error(TAG, "处理支付回调异常:" + msg.toString(), e);
                    } finally {
                        // 支付后的通知
                        payNotify(payNotifyThirdPartListener, payResultRetStatus, payResultRetInfo, outResult,
                                redirectUrl, orderId, theCash, respBodyJsonStr);
                    }
                }
                break;
                // Failure path: the status is always fail, the info is the exception message
                // carried in extData, and the out result joins the result and memo with "||".
                case 2: {
                    IPayNotifyThirdPartListener payNotifyThirdPartListener = msgInner.getmPayNotifyThirdPartListener();
                    String outResult = null;
                    String msgStr = null;
                    String redirectUrl = null;
                    String orderId = null;
                    String theCash = null;
                    String respBodyJsonStr = null;
                    try {
                        if (msgInner.getmActivity() != null) {
                            ToastUtil.showToast(msgInner.getmActivity(), "网络不稳定，支付失败", null, Toast.LENGTH_LONG);
                            msgInner.getmActivity().finish();
                        }

                        PayResult payResult = new PayResult(msgInner.getmPayResult());
                        msgStr = msgInner.getExtData();
                        outResult = payResult.getResult() + "||" + payResult.getMemo();

                        redirectUrl = msgInner.getmRedirectUrl();
                        orderId = msgInner.getmOrderId();
                        theCash = msgInner.getmTheCash();
                        respBodyJsonStr = JSON.toJSONString(payResult);
                    } catch (Exception e) {
                        AppLog.error(TAG, "处理支付回调异常:" + msg.toString(), e);
                    } finally {
                        // 支付后的通知
                        payNotify(payNotifyThirdPartListener, "fail", msgStr, outResult,
                                redirectUrl, orderId, theCash, respBodyJsonStr);
                    }

                }
                break;
                default:
                    break;
            }
        };
    };

    @Override
    public void arousePay(String paramJsonStr, JSONObject paramJv, String payChannel, String callJsFunc,
                          final Activity activity, final String redirectUrl,
                          final IPayNotifyThirdPartListener payNotifyThirdPartListener) {
        // Kept outside the inner try so the failure runnable can still pass them on; they stay
        // null when parsing fails before they are assigned.
        String parsedOrderId = null;
        String parsedTheCash = null;
        Runnable payRunnable;

        // The outer try exists only for its finally, which finishes the activity whether parsing
        // succeeded or not, before the worker thread is started.
        try {
            try {
                // The whole order string; it is handed unchanged to payV2, and only a copy of
                // biz_content is decoded for the id and amount.
                final String aliOrderInfoFinal = paramJv.getString("param");

                // 从支付参数中取出biz_content，解析出订单号和金额
                String bizContent = URLDecoder.decode(getBizContentFromOrigParam(aliOrderInfoFinal), "UTF-8");

                // Used as out-parameters: the helper clears and refills them, and the runnable
                // captures their string values.
                final StringBuilder oIdSb = new StringBuilder("");
                final StringBuilder tCashSb = new StringBuilder("");
                getOrderIdAndTheCashFromBizContent(bizContent, oIdSb, tCashSb);
                final String orderIdFinal = oIdSb.toString();
                parsedOrderId = orderIdFinal;
                final String theCashFinal = tCashSb.toString();
                parsedTheCash = theCashFinal;

                payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the worker thread because payV2 blocks until the payment flow
                        // returns its result map.
                        PayTask alipay = new PayTask(activity);
                        Map<String,String> result = alipay.payV2(aliOrderInfoFinal, true);

                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = new PayResultMsg(payNotifyThirdPartListener, activity, redirectUrl, orderIdFinal, theCashFinal, result,
                                null);
                        mHandler.sendMessage(msg);
                    }
                };
            } catch (final Exception e) {
                // Reached when any parsing step throws, for example when neither biz_content flag
                // is found: the helper returns null and URLDecoder.decode fails on it. It is also
                // reached when the decoded text is not valid JSON.
                AppLog.error(TAG, "ali支付异常, param:" + paramJsonStr, e);
                final String orderIdFinal = parsedOrderId;
                final String theCashFinal = parsedTheCash;
                payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = new PayResultMsg(payNotifyThirdPartListener, activity, redirectUrl, orderIdFinal, theCashFinal, null,
                                e.getMessage());
                        mHandler.sendMessage(msg);
                    }
                };
            }
        } finally {

            // Finishes the passed activity as soon as the payment is launched; the handler later
            // calls finish on the same activity again.
            if (activity != null) {
                activity.finish();
            }
        }

        // 在子线程中调起支付
        new Thread(payRunnable).start();
    }

    /**
     * Desc: 取出参数中biz_content的原始值(尚未urldecode)
     */
    private String getBizContentFromOrigParam(String origParam) {
        // Searches for the flag after '?' first and only then after '&'. The search for the
        // closing '&' starts past the flag, so any earlier separators are ignored.
        int bi = origParam.indexOf("?biz_content");
        if (-1 != bi) {
            final int bi2 = bi + Constants.AliPay.PAY_PARAM_BIZ_CONTENT_FLAG_LEN, bi3 = origParam
                    .indexOf('&', bi + Constants.AliPay.PAY_PARAM_BIZ_CONTENT_FLAG_LEN);
            // Example: in "...?biz_content=ABC&sign=x" the value stops at the '&' before sign;
            // when no later '&' exists, it runs to the end of the string.
            if (-1 != bi3) {
                // &之后还有参数
                return origParam.substring(bi2 + 1, bi3); // 偏移1防止把等号给带进去。
            } else {
                return origParam.substring(bi2 + 1); // 直接offset+1可返回不带前面等号的value。
            }
        }

        // 未找到时，再按&biz_content找一次
        bi = origParam.indexOf("&biz_content");
        // Same slicing as above for a biz_content that is not the first query parameter.
        if (-1 != bi) {
            final int bi2 = bi + Constants.AliPay.PAY_PARAM_BIZ_CONTENT_FLAG_LEN, bi3 = origParam
                    .indexOf('&', bi + Constants.AliPay.PAY_PARAM_BIZ_CONTENT_FLAG_LEN);
            if (-1 != bi3) {
                // &之后还有参数
                return origParam.substring(bi2 + 1, bi3); // 偏移1防止把等号给带进去。
            } else {
                return origParam.substring(bi2 + 1); // 直接offset+1可返回不带前面等号的value。
            }
        }

        // Neither flag was found. The caller's decode of this null then throws, and the failure
        // path is taken.
        return null;
    }

    /**
     * Desc: 获取orderId和theCash
     */
    private void getOrderIdAndTheCashFromBizContent(String bizContentJsonStr, StringBuilder retOIdSb, StringBuilder retTCashSb)
            throws Exception {
        // Malformed JSON text makes fastjson throw here, which sends arousePay to its failure
        // runnable.
        JSONObject bizContentJson = JSON.parseObject(bizContentJsonStr);

        retOIdSb.setLength(0);
        // StringBuilder.append(null) writes the text "null", so a missing out_trade_no or
        // total_amount gives "null" rather than an empty string.
        retOIdSb.append(bizContentJson.getString("out_trade_no"));

        retTCashSb.setLength(0);
        retTCashSb.append(bizContentJson.getString("total_amount"));
    }

    /**
     * TextUtils.equals accepts null, so a null status gives fail. Example: "9000" returns success,
     * while "6001" or any other value returns fail.
     */
    public static String getPayStatusFromRespStatus(String respStatus) {
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(respStatus, "9000")) {
            return "success";
        } else {
            return "fail";
        }
    }
}
