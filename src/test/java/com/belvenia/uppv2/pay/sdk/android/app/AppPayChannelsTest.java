/*
 * Checks the in-app WeChat and Alipay channels through the cashdesk bridge. With WeChat installed,
 * a WXAPP call closes the cashdesk and hands WeChat a PayReq without reporting a result. A
 * non-0000 status reports fail, and a missing WeChat only toasts. An Alipay call reports the order
 * and amount from biz_content, and one without biz_content reports fail.
 */
package com.belvenia.uppv2.pay.sdk.android.app;

import android.content.Intent;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppPayChannelsTest extends CashdeskTestBase {
    @Test
    public void weChatPayGoesToWeChat() {
        Phone.installWeChat();
        open();
        invoke(String.format(WX_PAY, "0000"));
        // No result yet; the payment's outcome is left to WeChat's later response.
        assertTrue(results.toString(), results.isEmpty());
        assertTrue(activity.isFinishing());
        // The start goes through the application rather than the cashdesk, so it is read from the
        // application's shadow.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Phone.WECHAT, toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        // fromBundle rebuilds the request, showing that appid, prepayid and sign from the page's
        // param reach WeChat unchanged.
        req.fromBundle(toWeChat.getExtras());
        assertEquals("wxA", req.appId);
        assertEquals("PRE1", req.prepayId);
        assertEquals("S1", req.sign);
    }

    @Test
    public void weChatPayFailsOnStatusOrToastsWithoutWeChat() {
        open();
        // Status 1001 is not 0000, so WeChat is not called, and the fail message carries the
        // page's retmsg.
        invoke(String.format(WX_PAY, "1001"));
        assertEquals("fail", lastPayResult().getString("status"));
        assertTrue(lastPayResult().getString("msg").contains("retmsg=no order"));

        results.clear();
        // WeChat was never installed in this test, so the same 0000 call now only toasts.
        open();
        invoke(String.format(WX_PAY, "0000"));
        assertTrue(results.isEmpty());
        assertEquals("请先安装微信!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void alipayReportsOrderAndAmountWithAlipaysStatus() throws Exception {
        open();
        invoke("{\"funcName\":\"arousePay\",\"payChannel\":\"ALIPAYAPP\",\"param\":\"app_id=1&biz_content="
                + "%7B%22out_trade_no%22%3A%22T1%22%2C%22total_amount%22%3A%229.90%22%7D&sign=x\"}");
        assertTrue(activity.isFinishing());
        // The Alipay answer arrives from a worker thread, hence the wait instead of an immediate
        // check.
        awaitResults(1);
        // no Alipay app here: payV2 answers 5000
        assertEquals("fail", lastPayResult().getString("status"));
        assertEquals("T1", lastPayResult().getString("orderId"));
        assertEquals("9.90", lastPayResult().getString("theCash"));
        assertTrue(lastPayResult().getString("srcResult").contains("5000"));
    }

    @Test
    public void alipayOrderWithoutBizContentReportsFail() throws Exception {
        open();
        // Without biz_content the call still reports fail, and a toast saying the network is
        // unstable is shown.
        invoke("{\"funcName\":\"arousePay\",\"payChannel\":\"ALIPAYAPP\",\"param\":\"app_id=1&sign=x\"}");
        awaitResults(1);
        assertEquals("fail", lastPayResult().getString("status"));
        assertEquals("网络不稳定，支付失败", ShadowToast.getTextOfLatestToast());
    }
}
