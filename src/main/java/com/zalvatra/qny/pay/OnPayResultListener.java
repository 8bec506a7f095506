package com.zalvatra.qny.pay;

/**
 * 支付结果回调，result 为 {@link com.zalvatra.qny.utils.ResultV2} 可解析的结果串
 */
public interface OnPayResultListener {
    void onResult(String result);
}
