/*
 * Pins down the pay SDK's pure rules under Robolectric: how each channel's raw answer code maps to
 * a status word, how a result is packed into the JSON bundle handed to listeners, how BaseBiz.get
 * builds its query string, and which base address each SDK environment selects. Most tests call
 * static members directly; the private mini-program mapping is reached through ReflectionHelpers.
 * The HTTP test sends real requests to a local MockWebServer and reads back the recorded path.
 */
package com.belvenia.uppv2.pay.sdk.android.app;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;
import com.belvenia.uppv2.pay.sdk.android.app.http.BaseBiz;
import com.belvenia.uppv2.pay.sdk.android.app.http.HttpConstant;
import com.belvenia.uppv2.pay.sdk.android.app.http.UppvUrlCallback;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.wx.WxPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zfb.ZfbPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zjzf.ZjzfPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    @Test
    public void statusMappings() {
        // The two arrays pair by index, so codes 0, -1, -2 and -3 must give the four status words
        // in the same order from both WxPay and ZjzfPay; a new case needs an entry at the same
        // index in each array.
        int[] errCodes = {0, -1, -2, -3};
        String[] statuses = {"success", "fail", "cancel", "unkown"};
        for (int i = 0; i < errCodes.length; i++) {
            assertEquals(statuses[i], WxPay.getPayStatusFromRespErrCode(errCodes[i]));
            assertEquals(statuses[i], ZjzfPay.getPayStatusFromRespErrCode(errCodes[i]));
        }
        // Only "9000" counts as success: "6001" and null both map to fail, so a null status is
        // part of the contract for ZfbPay and ZjzfPay alike.
        for (String alipayStatus : new String[]{"9000", "6001", null}) {
            String expected = "9000".equals(alipayStatus) ? "success" : "fail";
            assertEquals(expected, ZfbPay.getPayStatusFromRespStatus(alipayStatus));
            assertEquals(expected, ZjzfPay.getPayStatusFromRespStatus(alipayStatus));
        }
        // For the mini-program mapping, "20" is success, "30" fail and "10" cancel, and null falls
        // to cancel rather than fail, unlike the Alipay rule above.
        String[] miniStatuses = {"20", "30", "10", null};
        String[] miniResults = {"success", "fail", "cancel", "cancel"};
        for (int i = 0; i < miniStatuses.length; i++) {
            // ClassParameter.from names the declared String type, so the method is found by
            // signature even when the argument is null.
            assertEquals(miniResults[i], ReflectionHelpers.callStaticMethod(ZjzfPay.class,
                    "getMiniPayStatusFromRespErrCode", ClassParameter.from(String.class, miniStatuses[i])));
        }
    }

    @Test
    public void payResultBundleWrapsTheResultAndEncodesTheSource() {
        // Both sides are parsed before comparing, so key order does not matter; the source
        // "a=1&b=2" must come back URL-encoded as "a%3D1%26b%3D2" in srcResult.
        assertEquals(JSON.parseObject("{\"payResult\":{\"status\":\"success\",\"msg\":\"ok\",\"descr\":\"d\","
                        + "\"redirectUrl\":\"https://r\",\"orderId\":\"O1\",\"theCash\":\"9.90\",\"srcResult\":\"a%3D1%26b%3D2\"}}"),
                JSON.parseObject(AbstractPayMethods.buildPayNotifyBundle(
                        "success", "ok", "d", "https://r", "O1", "9.90", "a=1&b=2").getString("payResult")));
        // The bundle's payResult string itself parses to an object wrapping payResult, hence the
        // second lookup. With every optional field null, the test expects the fixed error text in
        // srcResult rather than an exception.
        JSONObject         payResult = JSON.parseObject(AbstractPayMethods.buildPayNotifyBundle(
                "fail", null, null, null, null, null, null).getString("payResult")).getJSONObject("payResult");
        assertEquals("URLEncoder.encode error", payResult.getString("srcResult"));
    }

    @Test
    public void getJoinsTheParametersOntoTheUrl() throws Exception {
        // One empty response is queued for each get call below.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        server.start();
        // The callback does nothing; the test checks only what reached the server.
        UppvUrlCallback ignore = new UppvUrlCallback() {
        };
        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("a", "1");
            params.put("b", "2");
            // LinkedHashMap keeps insertion order, so the query must read a=1&b=2 in that order.
            // takeRequest waits up to 5 seconds for the request to arrive.
            new BaseBiz().get(server.url("/q").toString(), params, ignore);
            assertEquals("/q?a=1&b=2", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // An empty map must leave the URL without a trailing "?".
            new BaseBiz().get(server.url("/q").toString(), new LinkedHashMap<String, String>(), ignore);
            assertEquals("/q", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        } finally {
            // Shutting down in finally frees the server's port even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void sdkEnvironmentPicksTheServerAddress() throws Exception {
        // envs and bases pair by index: after init with each environment, the Zjzf Alipay result
        // URL must start with that environment's base.
        String[] envs = {UppvSdkEnv.ENV_DEV, UppvSdkEnv.ENV_TEST, UppvSdkEnv.ENV_PRO};
        String[] bases = {HttpConstant.BASE_URL_DEV, HttpConstant.BASE_URL_TEST, HttpConstant.BASE_URL_PRO};
        for (int i = 0; i < envs.length; i++) {
            UppvSdkEnv.init(envs[i], "wxA");
            assertEquals(bases[i] + "/uppv2/cashdesk/zjzf/alipay/result", HttpConstant.getZjAlipayResultUrl());
        }
        // The SDK environment is static, so it is reset with an empty app id so that the "wxA" set
        // in the loop does not linger.
        UppvSdkEnv.init(UppvSdkEnv.ENV_PRO, "");
    }
}
