/*
 * Shared harness for the cashdesk tests. Each test opens GzdsyCashdeskActivity with an intent
 * carrying splashPay, payTitle and a RecordingListener. It then talks to the activity through the
 * WebView's GzdsyUppv2Android bridge and reads what the listener was told from the static results
 * list. results is cleared before each test, and UppvSdkEnv is set to PRO with an app id before
 * each test and reset with an empty id after.
 */
package com.belvenia.uppv2.pay.sdk.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;
import com.belvenia.uppv2.pay.sdk.android.app.pay.PayFacade;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.tencent.smtt.sdk.WebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the cashdesk as an integrating app does and records what its listener gets.
 */
public abstract class CashdeskTestBase {
    /**
     * Its redirectUrl parameter percent-decodes to REDIRECT_URL, which the leaving tests rely on.
     */
    public static final String CASHDESK_URL = "https://cashdesk.example.com/pay?cashStageSessionId=S1&redirectUrl=https%3A%2F%2Fshop.example.com%2Fdone";
    public static final String REDIRECT_URL = "https://shop.example.com/done";

    /** A WXAPP payment as the page asks for it, with its status left open. */
    protected static final String WX_PAY = "{\"funcName\":\"arousePay\",\"payChannel\":\"WXAPP\",\"retmsg\":\"no order\","
            + "\"param\":{\"status\":\"%s\",\"appid\":\"wxA\",\"partnerid\":\"P1\",\"prepayid\":\"PRE1\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"N1\",\"timestamp\":\"1700000000\",\"sign\":\"S1\"}}";

    /** Each payResult text the listener got, parsed. */
    public static final List<JSONObject> results = new ArrayList<>();

    /**
     * A static nested class holds no reference to a test instance, so it reaches the recorded
     * state only through the static results list.
     */
    public static class RecordingListener implements IPayNotifyThirdPartListener {
        @Override
        public void notify(Bundle bundle) {
            // Stores the whole payResult text parsed; lastPayResult then reads the payResult
            // object nested inside it.
            results.add(JSON.parseObject(bundle.getString("payResult")));
        }
    }

    protected ActivityController<GzdsyCashdeskActivity> controller;
    protected GzdsyCashdeskActivity activity;

    @Before
    public void resetState() throws Exception {
        results.clear();
        // PRO makes HttpConstant choose BASE_URL_PRO. The wxSdkAppId id reappears in the mini
        // program query that OutsidePayChannelsTest checks.
        UppvSdkEnv.init(UppvSdkEnv.ENV_PRO, "wxSdkAppId");
    }

    @After
    public void resetEnv() throws Exception {
        // Clears the app id so it does not leak into later test classes.
        UppvSdkEnv.init(UppvSdkEnv.ENV_PRO, "");
    }

    public static Intent cashdeskIntent(String splashPay) {
        Intent intent = new Intent();
        intent.putExtra("splashPay", splashPay);
        intent.putExtra("payTitle", "收银台");
        intent.putExtra("payNotify", new RecordingListener());
        return intent;
    }

    protected GzdsyCashdeskActivity open(String splashPay) {
        // setup() runs the activity through create, start and resume, so anything reported while
        // starting is already in results.
        controller = Robolectric.buildActivity(GzdsyCashdeskActivity.class, cashdeskIntent(splashPay)).setup();
        activity = controller.get();
        return activity;
    }

    protected GzdsyCashdeskActivity open() {
        // The default splashPay carries CASHDESK_URL as cashdeskUrl.
        return open("{\"cashdeskUrl\":\"" + CASHDESK_URL + "\"}");
    }

    protected ShadowWebView webView() {
        // The found view is the WebView wrapper; getView returns the android.webkit.WebView that
        // Robolectric can shadow.
        WebView x5 = (WebView) activity.findViewById(R$id.gzdsy_belvenia_uppv2_cashdesk_webveiw);
        return shadowOf((android.webkit.WebView) x5.getView());
    }

    /** Calls the bridge as the page's script does. */
    protected void invoke(String json) {
        ((PayFacade) webView().getJavascriptInterface("GzdsyUppv2Android")).invoke(json, "cb");
    }

    /** Runs the main looper until the listener has heard n results, as worker threads report. */
    protected static void awaitResults(int n) throws InterruptedException {
        // Exits as soon as n results are in, or after 200 rounds of 50 ms, about 10 seconds.
        for (int i = 0; i < 200 && results.size() < n; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails on too few results and also on too many.
        assertEquals(n, results.size());
    }

    /** The payResult object of the last payNotify. */
    protected static JSONObject lastPayResult() {
        // Throws on an empty list, and returns null when the last result has no nested payResult
        // object.
        return results.get(results.size() - 1).getJSONObject("payResult");
    }
}
