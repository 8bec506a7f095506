/*
 * Covers channels that leave the app. These are the wallet com.unionpay started for a result with
 * tn and mode, ZJZF_WXAPP opening a WeChat mini program through WeChat's content provider, and
 * ZJZF_ABC_APP starting com.android.bankabc. For each it checks what is sent out and that nothing
 * is reported while the outside app is at work. It also checks the toast or fail given when that
 * app is missing or refuses.
 */
package com.belvenia.uppv2.pay.sdk.android.app;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutsidePayChannelsTest extends CashdeskTestBase {

    /**
     * param is pasted in unquoted, so it must already be JSON text.
     */
    private static String ysfCall(String channel, String param) {
        return "{\"funcName\":\"arousePay\",\"payChannel\":\"" + channel + "\",\"param\":" + param + "}";
    }

    @Test
    public void unionPayWalletPaysAndAnswersTheCashdesk() throws Exception {
        // ENV_DEV makes the wallet intent carry mode 01, while the PRO set by the base gives 00 in
        // the next test.
        UppvSdkEnv.init(UppvSdkEnv.ENV_DEV, "wxSdkAppId");
        Phone.install("com.unionpay", true);
        open();
        invoke(ysfCall("UNIONPAY_CLOUD_FLASH_APP", "{\"tn\":\"TN1\"}"));
        ShadowActivity.IntentForResult toWallet = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.unionpay", toWallet.intent.getComponent().getPackageName());
        assertEquals("TN1", toWallet.intent.getStringExtra("tn"));
        assertEquals("01", toWallet.intent.getStringExtra("mode"));
        assertTrue(results.isEmpty());

        // A canceled return reports nothing; only the OK return with pay_result success reports
        // success and closes the cashdesk.
        shadowOf(activity).receiveResult(toWallet.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(results.isEmpty());
        shadowOf(activity).receiveResult(toWallet.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertEquals("success", lastPayResult().getString("status"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unionPayModeNoWalletAndMissingTn() throws Exception {
        Phone.install("com.unionpay", true);
        open();
        invoke(ysfCall("ZJZF_YSFAPP", "{\"tn\":\"TN2\"}"));
        // ZJZF_YSFAPP goes to the same wallet, here with mode 00 under PRO.
        assertEquals("00", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("mode"));

        // A param without tn reports fail.
        invoke(ysfCall("ZJZF_YSFAPP", "{}"));
        assertEquals("fail", lastPayResult().getString("status"));

        // With the wallet removed, a fresh cashdesk only toasts, starts nothing and reports
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.unionpay");
        results.clear();
        open();
        invoke(ysfCall("UNIONPAY_CLOUD_FLASH_APP", "{\"tn\":\"TN3\"}"));
        assertEquals("请先安装云闪付app", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(results.isEmpty());
    }

    /** WeChat's provider, which opens mini programs; it records what it was asked. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static so the test can read what the instance Robolectric creates recorded; each entry
         * is the last path segment followed by the selection args.
         */
        static final List<String> asked = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            asked.add(uri.getLastPathSegment() + Arrays.toString(selectionArgs));
            // An empty cursor with one column.
            return new MatrixCursor(new String[]{"_id"});
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void cpcnWeChatPayOpensTheMiniProgramWithTheAuthCode() {
        String call = ysfCall("ZJZF_WXAPP", "{\"authCode\":\"AUTH1\"}");
        // an app that only claims WeChat's name: weixinPay answers false
        Phone.install(Phone.WECHAT, false);
        open();
        invoke(call);
        // The app that only claims WeChat's name gets a fail report, and the cashdesk closes.
        assertEquals("fail", lastPayResult().getString("status"));
        assertTrue(activity.isFinishing());

        results.clear();
        Phone.installWeChat();
        // Registers the recording provider under the authority the WeChat SDK queries.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        open();
        invoke(call);
        assertTrue(activity.isFinishing());
        // No result; the outcome is left to WeChat's later response.
        assertTrue(results.isEmpty());
        // The one query asks for launchWXMiniprogram with the base's app id, a fixed id, a path
        // carrying authCode AUTH1, then 0 and an empty string.
        assertEquals("[launchWXMiniprogram[wxSdkAppId, gh_000000000000, ?authCode=AUTH1, 0, ]]", WeChatProvider.asked.toString());
    }

    @Test
    public void cpcnAbcPayStartsTheBankAppWhichReturnsToTheCashdesk() {
        String call = ysfCall("ZJZF_ABC_APP", "{\"form\":\"FORM1\"}");
        open();
        invoke(call);
        // Without the bank app only a toast shows; the cashdesk stays open and reports nothing, so
        // the same page can call again.
        assertEquals("没安装农行掌银，或已安装农行掌银版本不支持", ShadowToast.getTextOfLatestToast());

        Phone.install("com.android.bankabc", true);
        invoke(call);
        Intent toBank = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.bankabc", toBank.getComponent().getPackageName());
        assertEquals("pay", toBank.getStringExtra("method"));
        assertEquals("FORM1", toBank.getStringExtra("form"));
        // callerPackage and callerClass name this activity so the bank app knows where to return.
        assertEquals(activity.getPackageName(), toBank.getStringExtra("callerPackage"));
        assertEquals(GzdsyCashdeskActivity.class.getName(), toBank.getStringExtra("callerClass"));
        // The cashdesk stays open, with no result, while the bank app works.
        assertFalse(activity.isFinishing());
        assertTrue(results.isEmpty());
    }
}
