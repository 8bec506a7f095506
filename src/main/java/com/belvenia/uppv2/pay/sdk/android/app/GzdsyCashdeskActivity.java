/*
 * Hosts the payment cashdesk page in a WebView and reports the outcome to a listener passed in the
 * launching intent. onCreate takes the cashdesk URL from the splashPay JSON extra, keeps its
 * cashStageSessionId and redirectUrl query values, wires a PayFacade into the WebView and loads
 * the page; a failure there closes the activity with a fail notice. Pay code can arm
 * setSearchPayResultAndUrl, and the next onResume then asks the server once for the result and
 * reports it. The back arrow and system back report the back status, and results from a started
 * activity go to YsfPay.
 */
package com.belvenia.uppv2.pay.sdk.android.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belvenia.uppv2.pay.sdk.android.app.common.Constants;
import com.belvenia.uppv2.pay.sdk.android.app.http.HttpConstant;
import com.belvenia.uppv2.pay.sdk.android.app.http.MainBiz;
import com.belvenia.uppv2.pay.sdk.android.app.http.UppvUrlCallback;
import com.belvenia.uppv2.pay.sdk.android.app.keeper.GzdsyBelveniaClassNameKeep;
import com.belvenia.uppv2.pay.sdk.android.app.pay.PayFacade;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.ysf.YsfPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.AbstractPayMethods;
import com.belvenia.uppv2.pay.sdk.android.app.pay.notify.interf.IPayNotifyThirdPartListener;
import com.belvenia.uppv2.pay.sdk.android.app.util.AppLog;
import com.belvenia.uppv2.pay.sdk.android.app.util.ToastUtil;
import com.belvenia.uppv2.pay.sdk.android.app.util.WebViewSetting;
import com.belvenia.uppv2.pay.sdk.android.app.widget.Loading;
import com.tencent.smtt.sdk.WebView;

/**
 * 收银台实现
 */
@GzdsyBelveniaClassNameKeep
public class GzdsyCashdeskActivity extends Activity {

    public static final String TAG = GzdsyCashdeskActivity.class.getSimpleName();

    private WebView mWebView = null;
    /**
     * Query value from the cashdesk URL, passed with every payNotify call; it is still null there
     * if onCreate failed before reading it.
     */
    private String mRedirectUrl = null;
    private IPayNotifyThirdPartListener mPayNotifyThirdPartListener = null;
    /**
     * One-shot flag: set through setSearchPayResultAndUrl, read and cleared in onResume.
     */
    private boolean mSearchPayResult = false;
    /**
     * cashStageSessionId query value from the cashdesk URL, sent again when the pay result is
     * queried.
     */
    private String mCashStageSessionId = null;

    //商户id
    private String mMerchantId = null;

    //统一支付中心订单号---即UPPV生成的支付订单号
    private String mUppPayNo = null;
    private Loading mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R$layout.gzdsy_belvenia_uppv2_activity_cashdesk);
        mWebView = findViewById(R$id.gzdsy_belvenia_uppv2_cashdesk_webveiw);
        mLoading = new Loading(this);

        Intent i = getIntent();
        Bundle b = i.getExtras();
        // The extras are cast directly: splashPay and payTitle must be strings and payNotify an
        // IPayNotifyThirdPartListener, and these reads sit outside the try block below.
        String splashPay = (String) b.get(Constants.ThirdPart.SPLASH_PAY);
        String payTitle = (String) b.get(Constants.ThirdPart.PAY_TITLE);
        ((TextView) findViewById(R$id.tv_title)).setText(payTitle);
        mPayNotifyThirdPartListener = (IPayNotifyThirdPartListener) b.get(Constants.ThirdPart.PAY_NOTIFY);

        try {
            // splashPay is a JSON object string whose cashdeskUrl field is the page to load; a URL
            // ending in ?cashStageSessionId=s1&redirectUrl=r yields s1 and r below, and a missing
            // parameter yields null.
            JSONObject splashPayJson = JSON.parseObject(splashPay);
            String cashdeskUrl = splashPayJson.getString(Constants.ThirdPart.SplashPay.CASHDESK_URL);

            Uri uri = Uri.parse(cashdeskUrl);

            mCashStageSessionId = uri.getQueryParameter("cashStageSessionId");
            mRedirectUrl = uri.getQueryParameter("redirectUrl");

            // PayFacade takes redirectUrl and the listener, so it is built only after both are
            // known.
            PayFacade payFacade = new PayFacade(this, mRedirectUrl, mPayNotifyThirdPartListener);
            WebViewSetting.initWebView(this, mWebView, payFacade);

            doSplashPay(cashdeskUrl);

            initListener();
        } catch (Exception e) {
            // Parse and load errors end here: the activity closes and the listener gets the fail
            // status with the exception message.
            AppLog.error(TAG, "init failed, exit.", e);
            finish();

            AbstractPayMethods.payNotify(mPayNotifyThirdPartListener,
                    Constants.ThirdPart.PayResult.Status.FAIL, "唤起支付异常:" + e.getMessage(),
                    "GzdsyCashdeskActivity.onCreate", mRedirectUrl, null, null, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only calls super; without setIntent, getIntent keeps returning the launching intent and
        // the page is not reloaded.
        super.onNewIntent(intent);
    }


    /**
     * The back arrow closes the activity and reports the back status, as onBackPressed does.
     */
    private void initListener() {
        //返回
        findViewById(R$id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                backFromCashDesk();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only after setSearchPayResultAndUrl(true, ...), and once per arming because the
        // flag is cleared below.
        if (mSearchPayResult) {
            mLoading.show();

            // The query carries the stored session id, merchant id and UPPV pay number; MainBiz
            // adds no further parameters.
            Uri.Builder zjAlipayResultUrl = Uri.parse(HttpConstant.getZjAlipayResultUrl()).buildUpon();
            zjAlipayResultUrl.appendQueryParameter("cashStageSessionId", mCashStageSessionId);
            zjAlipayResultUrl.appendQueryParameter("merchantId", mMerchantId);
            zjAlipayResultUrl.appendQueryParameter("merchantOrderId", mUppPayNo);
            // Copied before the fields are reset below, because the reply arrives later, when
            // mUppPayNo already holds an empty string.
            final String uppPayNo = mUppPayNo;
            MainBiz.newInstance().getZjAlipayResult(zjAlipayResultUrl.toString(), new UppvUrlCallback() {
                @Override
                public void switchAndSuccess(final JSONObject data) {
                    // The hook is called on OkHttp's worker thread, so Loading and listener work
                    // is moved to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoading.dismiss();
                            // Status and msg are taken straight from the response JSON, and the
                            // whole JSON text goes along as the source result; the activity then
                            // closes.
                            AbstractPayMethods.payNotify(mPayNotifyThirdPartListener,
                                    data.getString(Constants.ThirdPart.PayResult.STATUS),
                                    data.getString(Constants.ThirdPart.PayResult.MSG), null,
                                    mRedirectUrl, uppPayNo, null, data.toJSONString());
                            finish();
                        }
                    });
                }

                @Override
                public void switchAndFail(final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoading.dismiss();
                            // On failure the activity stays open and only shows the message; the
                            // flag is already cleared, so a later resume does not retry.
                            ToastUtil.showToast(GzdsyCashdeskActivity.this, msg, "", Toast.LENGTH_LONG);
                        }
                    });
                }
            });

            //查完就不再查了
            setSearchPayResultAndUrl(false, "", "");
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super closes the activity first; the listener then gets the back status.
        backFromCashDesk();
    }

    private void doSplashPay(String url) throws Exception {
        mWebView.loadUrl(url);
    }

    /**
     * Stores the merchant id and UPPV pay number for the next onResume query; passing false
     * disarms it.
     */
    public void setSearchPayResultAndUrl(boolean searchPayResult, String merchantId, String uppPayNo) {
        mSearchPayResult = searchPayResult;
        mMerchantId = merchantId;
        mUppPayNo = uppPayNo;
    }

    private void backFromCashDesk() {
        AbstractPayMethods.payNotify(mPayNotifyThirdPartListener,
                Constants.ThirdPart.PayResult.Status.BACK, "从收银台返回",
                "GzdsyCashdeskActivity.back", mRedirectUrl, null, null, null);
    }

    /**
     * Passes "pay_result" from the returned intent to YsfPay. Values other than success, fail or
     * cancel (case ignored) are dropped. A null intent, or one without "pay_result", is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null || data.getStringExtra("pay_result") == null) {
            return;
        }
        // getStringExtra above already showed the extras hold pay_result, so bundle is not null
        // here.
        Bundle bundle = data.getExtras();
        String result = bundle.getString("pay_result");
        // requestCode and resultCode are not checked; a match passes the lowercase constant, so
        // SUCCESS arrives as success.
        if (result.equalsIgnoreCase("success")) {
            YsfPay.wxOnRespFromThirdPart("success");
        } else if (result.equalsIgnoreCase("fail")) {
            YsfPay.wxOnRespFromThirdPart("fail");
        } else if (result.equalsIgnoreCase("cancel")) {
            YsfPay.wxOnRespFromThirdPart("cancel");
        }
    }
}
