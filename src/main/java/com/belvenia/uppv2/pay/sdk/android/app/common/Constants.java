/*
 * String keys shared between the launching app, the cashdesk activity and the pay code: intent
 * extra names under ThirdPart, JSON field names under PayResult and SplashPay, and the status
 * values reported to the listener. The cashdesk activity reads SPLASH_PAY, PAY_TITLE and
 * PAY_NOTIFY from its extras, and reads status and msg from the server's pay result JSON. AliPay
 * holds one derived length: "bizContent" has 10 characters, plus 2 gives 12.
 */
package com.belvenia.uppv2.pay.sdk.android.app.common;

import com.belvenia.uppv2.pay.sdk.android.app.keeper.GzdsyBelveniaKeep;

/**
 * Nested classes group the keys by use, so callers write paths such as
 * Constants.ThirdPart.PayResult.Status.BACK.
 */
@GzdsyBelveniaKeep
public final class Constants {
    //功能名称
    public static final String FUNC_NAME = "funcName";
    //支付通道 aliPay微信wxPay
    public static final String PAY_CHANNEL = "payChannel";

    //起购商户号
    public static final String METCHANT_ID = "YOUR_MERCHANT_ID";

    /**
     * 起购聚合第三方回参key
     */
    @GzdsyBelveniaKeep
    public static final class ThirdPart {
        //拉起支付参数
        public static final String SPLASH_PAY = "splashPay";
        //支付结果
        public static final String PAY_RESULT = "payResult";
        //支付通知
        public static final String PAY_NOTIFY = "payNotify";
        //支付页的title
        public static final String PAY_TITLE = "payTitle";
        //商户号码merChantId
        public static final String MER_CHANT_id = "merChantId";

        /**
         * 启购sdk环境变量key
         */
        @GzdsyBelveniaKeep
        public static final class SdkEnv {
            //微信AppID
            public static final String WX_APPID = "wxAppId";
        }

        /**
         * 支付结果
         */
        @GzdsyBelveniaKeep
        public static final class PayResult {
            //重定向url
            public static final String REDIRECT_URL = "redirectUrl";
            //状态
            public static final String STATUS = "status";
            //描述
            public static final String DESCR = "descr";
            //消息
            public static final String MSG = "msg";
            //订单号
            public static final String ORDER_ID = "orderId";
            /**
             * Field name for one pay result entry, alongside ORDER_ID and SRC_RESULT.
             */
            public static final String THE_CASH = "theCash";
            //源结果
            public static final String SRC_RESULT = "srcResult";

            /**
             * 支付状态取值
             */
            @GzdsyBelveniaKeep
            public static final class Status {
                /**
                 * Lowercase values; the cashdesk activity matches returned pay_result strings
                 * ignoring case and then passes these lowercase forms on.
                 */
                public static final String SUCCESS = "success";
                public static final String FAIL = "fail";
                public static final String CANCEL = "cancel";
                //返回，即未支付直接从结算页回到商户指定的结果页
                public static final String BACK = "back";
                //未知
                public static final String UNKOWN = "unkown";
            }
        }

        /**
         * 拉起支付参数
         */
        @GzdsyBelveniaKeep
        public static final class SplashPay {
            //收银台的url
            public static final String CASHDESK_URL = "cashdeskUrl";
        }

    }

    /**
     * 支付宝支付参数
     */
    public static final class AliPay {
        /**
         * 支付宝.支付参数bizContent标记长度
         */
        public static final int PAY_PARAM_BIZ_CONTENT_FLAG_LEN = "bizContent".length() + 2;
    }
}
