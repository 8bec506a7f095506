/*
 * Checks the cashdesk activity from the outside. It opens the splashPay URL with the given title
 * and the GzdsyUppv2Android bridge. A bad splashPay or bridge call reports fail once and closes.
 * Leaving by the back view or back key reports back with the redirect URL. A page result reaches
 * the listener without funcName and payChannel. Pay links go to outside apps, while https links
 * stay in the page.
 */
package com.belvenia.uppv2.pay.sdk.android.app;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CashdeskTest extends CashdeskTestBase {

    @Test
    public void opensTheCashdeskUrlWithTitleAndBridge() {
        open();
        // The title comes from the payTitle extra that cashdeskIntent sets.
        assertEquals("收银台", ((TextView) activity.findViewById(R$id.tv_title)).getText().toString());
        assertEquals(CASHDESK_URL, webView().getLastLoadedUrl());
        assertNotNull(webView().getJavascriptInterface("GzdsyUppv2Android"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void badSplashPayReportsFailAndCloses() {
        // Text that is not JSON and JSON without cashdeskUrl both count as bad; each reports
        // during setup, so the result is already in when open returns.
        for (String splashPay : new String[]{"not json", "{\"other\":1}"}) {
            results.clear();
            open(splashPay);
            assertTrue(activity.isFinishing());
            assertEquals(1, results.size());
            assertEquals("fail", lastPayResult().getString("status"));
        }
    }

    @Test
    public void leavingReportsBackWithTheRedirectUrl() {
        open();
        activity.findViewById(R$id.iv_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("back", lastPayResult().getString("status"));
        // The expected value is the percent-decoded redirectUrl query parameter of CASHDESK_URL.
        assertEquals(REDIRECT_URL, lastPayResult().getString("redirectUrl"));

        // results is not cleared before this second open, so the back key's report makes two.
        open();
        activity.onBackPressed();
        assertEquals(2, results.size());
        assertEquals("back", lastPayResult().getString("status"));
    }

    @Test
    public void pageResultReachesTheListenerLessFuncNameAndChannel() {
        open();
        invoke("{\"funcName\":\"notifyPayResult\",\"payChannel\":\"WXAPP\",\"status\":\"success\",\"orderId\":\"O1\"}");
        assertTrue(activity.isFinishing());
        assertEquals(1, results.size());
        // Here the listener gets the page's fields themselves minus funcName and payChannel, not
        // wrapped in a payResult object as the other reports are; JSONObject equality ignores key
        // order.
        assertEquals(JSON.parseObject("{\"status\":\"success\",\"orderId\":\"O1\"}"), results.get(0));
    }

    @Test
    public void badCallsReportFailAndClose() {
        // Text that is not JSON, an unknown funcName, an unknown channel and a missing channel;
        // each gets a fresh cashdesk.
        String[] calls = {
                "not json",
                "{\"funcName\":\"other\",\"payChannel\":\"WXAPP\"}",
                "{\"funcName\":\"arousePay\",\"payChannel\":\"NOPE\"}",
                "{\"funcName\":\"arousePay\"}"};
        for (String call : calls) {
            results.clear();
            open();
            invoke(call);
            assertTrue(call, activity.isFinishing());
            assertEquals(call, 1, results.size());
            assertEquals(call, "fail", lastPayResult().getString("status"));
        }
    }

    /**
     * Asks the page's WebViewClient whether it handles the URL itself; true means the page does
     * not load it.
     */
    private boolean pageOpens(String url) {
        android.webkit.WebView systemWebView = (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView)
                activity.findViewById(R$id.gzdsy_belvenia_uppv2_cashdesk_webveiw)).getView();
        return webView().getWebViewClient().shouldOverrideUrlLoading(systemWebView, url);
    }

    @Test
    public void payLinksOpenTheOutsideAppsOtherLinksLoadInThePage() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // With activity checking on, a start that no activity matches fails as on a device, which
        // produces the not-found toasts.
        app.checkActivities(true);

        open();
        assertTrue(pageOpens("weixin://wap/pay?prepayid=1"));
        assertNull(app.getNextStartedActivity());
        assertEquals("未找到微信客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(pageOpens("alipays://platformapi/startApp?appId=1"));
        assertEquals("未找到支付宝客户端", ShadowToast.getTextOfLatestToast());
        // With no app for mbspay, the link is still taken and nothing is started.
        assertTrue(pageOpens("mbspay:order=1"));
        assertNull(app.getNextStartedActivity());
        // An ordinary https link returns false and loads in the page.
        assertFalse(pageOpens("https://cashdesk.example.com/next"));

        app.checkActivities(false);
        // With checking off and com.chinamworld.main installed, each of the three links starts an
        // ACTION_VIEW of the same URI.
        Phone.install("com.chinamworld.main", true);
        for (String url : new String[]{"mbspay:order=1", "weixin://wap/pay?prepayid=1", "alipays://platformapi/startApp?appId=1"}) {
            assertTrue(pageOpens(url));
            Intent started = app.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(url), started.getData());
        }
        // After a successful hand-off the cashdesk closes, unlike the not-found cases above.
        assertTrue(activity.isFinishing());
    }
}
