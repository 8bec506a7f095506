package com.zalvatra.qny.pay;

import java.util.Map;

/**
 * 支付结果回调，结果为含 resultStatus 和 result 的 Map
 */
public interface OnPayResultV2Listener {
    void onResultV2(Map<String, String> result);
}
