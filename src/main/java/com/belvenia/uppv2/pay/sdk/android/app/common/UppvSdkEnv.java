/*
 * Holds process-wide static SDK settings: the environment name, which starts as ENV_PRO, and a
 * WeChat app id, which starts empty; init overwrites both, and the getters read them.
 */
package com.belvenia.uppv2.pay.sdk.android.app.common;

import com.belvenia.uppv2.pay.sdk.android.app.keeper.GzdsyBelveniaKeep;

/**
 * <p>uppv sdk的环境</p>
 */
@GzdsyBelveniaKeep
public class UppvSdkEnv {
    public static final String ENV_PRO = "ENV_PRO";
    public static final String ENV_TEST = "ENV_TEST";

    private static String ENV = ENV_PRO;
    public static String WX_APP_ID = "";
    public static final String ENV_DEV = "ENV_DEV";

    public static void init(String env, String wxAppId) throws Exception {
        ENV = env;
        WX_APP_ID = wxAppId;
    }

    public static String getEnv() {
        return ENV;
    }

    public static String getWxAppId() {
        return WX_APP_ID;
    }

}
