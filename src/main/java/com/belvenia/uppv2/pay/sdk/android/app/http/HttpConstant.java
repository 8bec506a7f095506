/*
 * Builds server URLs by joining a per-environment base with a fixed path. The base is picked from
 * UppvSdkEnv on every call, so changes to the env or to the public base fields take effect on the
 * next call.
 */
package com.belvenia.uppv2.pay.sdk.android.app.http;

import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;

/**
 * 服务端地址。各环境的地址由接入方设置，默认为占位地址。
 */
public class HttpConstant {
    public static String BASE_URL_PRO = "https://uppv2.example.com";
    public static String BASE_URL_TEST = "https://uppv2-test.example.com";
    public static String BASE_URL_DEV = "https://uppv2-dev.example.com";

    //中金支付宝支付结果查询
    private static final String ZJ_ALIPAY_RESULT = "/uppv2/cashdesk/zjzf/alipay/result";

    public static String getZjAlipayResultUrl() {
        return getBaseUrl() + ZJ_ALIPAY_RESULT;
    }

    /**
     * ENV_DEV picks DEV and ENV_TEST picks TEST; any other value, including an unknown env, falls
     * through to PRO.
     */
    private static String getBaseUrl() {
        if (UppvSdkEnv.ENV_DEV.equals(UppvSdkEnv.getEnv())) {
            return BASE_URL_DEV;
        } else if (UppvSdkEnv.ENV_TEST.equals(UppvSdkEnv.getEnv())) {
            return BASE_URL_TEST;
        }
        return BASE_URL_PRO;
    }
}
