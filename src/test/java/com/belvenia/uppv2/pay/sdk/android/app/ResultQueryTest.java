/*
 * Checks the cashdesk's result query on resume: after a CPCN Alipay payment, or after
 * setSearchPayResultAndUrl, the next resume asks the server for the result, shows a progress
 * dialog, and then reports the answer or shows a toast. Each test points the production base URL
 * at a fresh MockWebServer so that queries land locally. open, invoke, awaitResults, lastPayResult
 * and results come from CashdeskTestBase.
 */
package com.belvenia.uppv2.pay.sdk.android.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.belvenia.uppv2.pay.sdk.android.app.http.HttpConstant;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultQueryTest extends CashdeskTestBase {
    /**
     * A new server per test, started before each test and shut down after it.
     */
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // The trailing slash is stripped because the SDK appends paths starting with "/", as the
        // expected path below shows. Only BASE_URL_PRO is replaced, so these tests rely on the SDK
        // being in the production environment.
        HttpConstant.BASE_URL_PRO = server.url("/").toString().replaceAll("/$", "");
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void cpcnAlipayReportsItsResultThenArmsTheQueryForOneResume() throws Exception {
        // The answer is queued before the payment, so the query sent on resume receives it.
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"msg\":\"paid\"}"));
        // An activity taking VIEW intents for the alipays scheme is registered, so a check for
        // such a handler succeeds and the payment goes on to payV2.
        ComponentName alipay = new ComponentName("com.example.wallet", "com.example.wallet.Pay");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("alipays");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(alipay);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(alipay, filter);
        open();
        // body is the order string handed to the Alipay call; tEzfMerchantid and UPP_PAY_NO
        // reappear as merchantId and merchantOrderId in the query path below.
        invoke("{\"funcName\":\"arousePay\",\"payChannel\":\"ZJZF_ALIAPP\",\"params\":"
                + "{\"body\":\"app_id=1&sign=x\",\"tEzfMerchantid\":\"M1\",\"UPP_PAY_NO\":\"P1\"}}");
        // Waiting is needed because the Alipay call runs on a worker thread and reports through
        // the main looper.
        awaitResults(1);
        // no Alipay app here: payV2 answers 5000
        assertEquals("fail", lastPayResult().getString("status"));
        assertTrue(activity.isFinishing());

        // Pausing and resuming fires the armed query; the dialog stays up while it runs.
        controller.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The path proves that the query carries the merchant id and order number taken from the
        // arousePay params.
        assertEquals("/uppv2/cashdesk/zjzf/alipay/result?cashStageSessionId=S1&merchantId=M1&merchantOrderId=P1",
                server.takeRequest(5, TimeUnit.SECONDS).getPath());
        // The second result is the server's answer, with the order id and redirect URL added to
        // it.
        awaitResults(2);
        assertEquals("success", lastPayResult().getString("status"));
        assertEquals("paid", lastPayResult().getString("msg"));
        assertEquals("P1", lastPayResult().getString("orderId"));
        assertEquals(REDIRECT_URL, lastPayResult().getString("redirectUrl"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The query is armed for one resume only: a second pause and resume sends nothing, so the
        // request count stays at 1.
        controller.pause().resume();
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void answerThatIsNotJsonOrEmptyClosesTheDialogWithAToast() throws Exception {
        open();
        // Each pair holds the response body and the toast expected for it: one body that is not
        // JSON and one that is empty, each with its own message.
        for (String[] answer : new String[][]{{"oops", "请求数据错误"}, {"", "请求返回原始数据为空！"}}) {
            server.enqueue(new MockResponse().setBody(answer[0]));
            // Arms the query directly, with no payment before it.
            activity.setSearchPayResultAndUrl(true, "M1", "P1");
            controller.pause().resume();
            // Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper each time
            // so that the HTTP callback posted there can run and close the dialog.
            for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
        }
        // Neither bad answer reports a result or finishes the activity, so the cashdesk stays
        // open.
        assertTrue(results.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
