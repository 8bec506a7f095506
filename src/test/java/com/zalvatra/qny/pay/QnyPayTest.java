/*
 * Tests the GRCBAPP channel. The cashdesk hands the payment to PayStartActivity, which starts the
 * csii.com.qny wallet for a result and relays the wallet's answer to the cashdesk listener.
 * openWallet walks the normal path up to the wallet intent. The tests then feed back a result or a
 * cancel, or start without the wallet or without a required field.
 */
package com.zalvatra.qny.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.belvenia.uppv2.pay.sdk.android.app.CashdeskTestBase;
import com.belvenia.uppv2.pay.sdk.android.app.Phone;
import com.zalvatra.qny.utils.ResultV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QnyPayTest extends CashdeskTestBase {
    /**
     * %s takes the optional extra fields with their leading comma: ",\"Token\":\"T1\"" adds a
     * Token after SignType, while "" leaves it out.
     */
    private static final String QNY_PAY = "{\"funcName\":\"arousePay\",\"payChannel\":\"GRCBAPP\",\"param\":"
            + "{\"AppNo\":\"A1\",\"MerNo\":\"M1\",\"Sign\":\"S1\",\"SignType\":\"RSA\"%s}}";

    /**
     * Kept so that tests can feed the wallet's result to it and check that it finishes.
     */
    private PayStartActivity payStart;

    /** Pays through the cashdesk; gives the wallet intent that PayStartActivity started. */
    private Intent openWallet() {
        // The wallet is installed with a launcher so that it can be started by package.
        Phone.install("csii.com.qny", true);
        // The app's own signatures are replaced with one known value, so the Sha1 extra is
        // predictable.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("0102")};
        open();
        invoke(String.format(QNY_PAY, ",\"Token\":\"T1\""));
        // The cashdesk only records the start of PayStartActivity; the test builds it, and its own
        // start for result to the wallet is then read back.
        Intent toPayStart = shadowOf(activity).getNextStartedActivity();
        payStart = Robolectric.buildActivity(PayStartActivity.class, toPayStart).setup().get();
        return shadowOf(payStart).getNextStartedActivityForResult().intent;
    }

    @Test
    public void walletPaysAndItsAnswerReachesTheListener() {
        Intent toWallet = openWallet();
        assertEquals("csii.com.qny", toWallet.getComponent().getPackageName());
        assertEquals("A1", toWallet.getStringExtra("AppNo"));
        assertEquals("T1", toWallet.getStringExtra("Token"));
        assertEquals(activity.getPackageName(), toWallet.getStringExtra("AppPackage"));
        assertEquals("Uppv2 Pay", toWallet.getStringExtra("AppName"));
        // SHA-1 of the bytes 01 02
        assertEquals("0CA623E2855F2C75C842AD302FE820E41B4D197D", toWallet.getStringExtra("Sha1"));
        // Nothing is reported until the wallet answers.
        assertTrue(results.isEmpty());

        // receiveResult delivers the result to onActivityResult; the wallet's status "9000" is
        // passed through unchanged.
        shadowOf(payStart).receiveResult(toWallet, Activity.RESULT_OK,
                new Intent().putExtra("result", ResultV2.result("9000", "paid")));
        assertEquals("9000", lastPayResult().getString("status"));
        assertEquals("paid", lastPayResult().getString("msg"));
        assertTrue(payStart.isFinishing());
        // PayStartActivity and the cashdesk both finish once the result is relayed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void walletReturningNoAnswerIsACancel() {
        Intent toWallet = openWallet();
        // RESULT_CANCELED with no data is reported as status "6001".
        shadowOf(payStart).receiveResult(toWallet, Activity.RESULT_CANCELED, null);
        assertEquals("6001", lastPayResult().getString("status"));
        assertTrue(payStart.isFinishing());
    }

    @Test
    public void noWalletShowsTheDownloadTipsAndReportsNothing() {
        open();
        invoke(String.format(QNY_PAY, ",\"Token\":\"T1\""));
        // Without the wallet installed, no wallet is started and a tips dialog appears instead.
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有安装黔农云，请前往下载", shadowOf(tips).getMessage().toString());
        // The click's work is posted, so the main looper is idled before reading the market intent
        // for the wallet package.
        tips.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=csii.com.qny", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(results.isEmpty());
    }

    @Test
    public void missingFieldAnswersAtOnce() {
        Phone.install("csii.com.qny", true);
        open();
        // An empty format leaves out Token, so status "4001" is reported at once and nothing is
        // started.
        invoke(String.format(QNY_PAY, ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("4001", lastPayResult().getString("status"));
        assertEquals("支付参数错误", lastPayResult().getString("msg"));
    }
}
