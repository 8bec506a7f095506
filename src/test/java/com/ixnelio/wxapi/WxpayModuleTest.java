/*
 * Drives the React Native WeChat module on a Robolectric device. Its calls to WeChat appear as
 * recorded intents, which are decoded back into open SDK requests. WeChat's answers come back
 * through Phone into WXPayEntryActivity or WXEntryActivity, which settle a RecordingPromise.
 * Further tests cover payCYB, which opens the cashdesk activity and resolves with its notified
 * result, as well as shares with thumbnails and the installed check. Each test gets a fresh module
 * from WxpayPackage on a context whose host activity is resumed, since the module starts
 * activities from that host.
 */
package com.ixnelio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.belvenia.uppv2.pay.sdk.android.app.CashdeskTestBase;
import com.belvenia.uppv2.pay.sdk.android.app.GzdsyCashdeskActivity;
import com.belvenia.uppv2.pay.sdk.android.app.OutsidePayChannelsTest;
import com.belvenia.uppv2.pay.sdk.android.app.Phone;
import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.wx.WxPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zjzf.ZjzfPay;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WxpayModuleTest extends CashdeskTestBase {
    /**
     * Holds the thumbnail file written during a test; the folder is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity host;
    private WxpayModule module;
    private final RecordingPromise promise = new RecordingPromise();

    @Before
    public void startModule() {
        // WeChat's answers also go to the listener of the last cashdesk payment; none here
        ReflectionHelpers.setStaticField(WxPay.class, "sPayNotifyThirdPartListener", null);
        // Each pay class keeps its own static listener, so both must be cleared.
        ReflectionHelpers.setStaticField(ZjzfPay.class, "sPayNotifyThirdPartListener", null);
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the host makes it the context's current activity, which is where payCYB's start
        // is recorded.
        context.onHostResume(host);
        // The cast assumes the module is the first one the package returns.
        module = (WxpayModule) new WxpayPackage().createNativeModules(context).get(0);
    }

    /**
     * Each call consumes one recorded start, so every request must be read exactly once, in order.
     */
    private static Intent sentToWeChat() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Phone.WECHAT, intent.getComponent().getPackageName());
        return intent;
    }

    /**
     * errStr is derived from the code, for example -2 gives "err-2", so the reject message shows
     * which answer arrived.
     */
    private static PayResp payResp(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = "err" + errCode;
        return resp;
    }

    @Test
    public void payGoesToWeChatAndItsAnswerSettlesThePromise() {
        Phone.installWeChat();
        module.registerApp("wxA");
        // These values are only copied into the PayReq that WeChat receives.
        JavaOnlyMap config = JavaOnlyMap.of("appid", "wxA", "partnerid", "P1", "prepayid", "PRE1", "noncestr", "N1",
                "timestamp", "1700000000", "sign", "S1");
        module.pay(config, promise);
        PayReq req = new PayReq();
        // fromBundle decodes the extras back into a PayReq: prepayId comes from the config, while
        // packageValue is the fixed "Sign=WXPay".
        req.fromBundle(sentToWeChat().getExtras());
        assertEquals("PRE1", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);

        // Code 0 resolves with the code itself, and the entry activity finishes after handling it.
        assertTrue(Phone.weChatAnswers(WXPayEntryActivity.class, payResp(0)).isFinishing());
        assertEquals("[resolve:0]", promise.settled.toString());

        // A new promise is used because the first is already settled; the -2 cancel must reject
        // with the code and errStr.
        RecordingPromise cancelled = new RecordingPromise();
        module.pay(config, cancelled);
        Phone.weChatAnswers(WXPayEntryActivity.class, payResp(-2));
        assertEquals("[reject:-2:err-2]", cancelled.settled.toString());
    }

    @Test
    public void weChatAuthResolvesWithTheCode() {
        Phone.installWeChat();
        module.registerApp("wxA");
        module.weChatAuth(promise);
        // The auth request asks for the snsapi_userinfo scope; the answer's code is the resolved
        // value.
        assertEquals("snsapi_userinfo", new SendAuth.Req(sentToWeChat().getExtras()).scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE1";
        Phone.weChatAnswers(WXEntryActivity.class, resp);
        assertEquals("[resolve:CODE1]", promise.settled.toString());
    }

    /**
     * Calls payCYB in the dev environment, builds the cashdesk from the intent recorded on the
     * host, and stores it in the base class's controller and activity fields so that invoke and
     * webView act on it.
     */
    private GzdsyCashdeskActivity payCyb() {
        module.registerApp("wxA");
        module.payCYB("{\"cashdeskUrl\":\"" + CASHDESK_URL + "\"}", "dev", promise);
        Intent toCashdesk = shadowOf(host).getNextStartedActivity();
        assertEquals(GzdsyCashdeskActivity.class.getName(), toCashdesk.getComponent().getClassName());
        controller = Robolectric.buildActivity(GzdsyCashdeskActivity.class, toCashdesk).setup();
        activity = controller.get();
        return activity;
    }

    @Test
    public void payCybOpensTheCashdeskAndResolvesWithItsResult() throws Exception {
        payCyb();
        // payCYB stores both the "dev" environment and the registered app id in UppvSdkEnv.
        assertEquals(UppvSdkEnv.ENV_DEV, UppvSdkEnv.getEnv());
        assertEquals("wxA", UppvSdkEnv.getWxAppId());
        assertEquals(CASHDESK_URL, webView().getLastLoadedUrl());
        invoke("{\"funcName\":\"notifyPayResult\",\"payChannel\":\"WXAPP\",\"status\":\"success\"}");
        // The promise resolves with the notified JSON as a string.
        assertEquals("[resolve:{\"status\":\"success\"}]", promise.settled.toString());

        try {
            // A config that is not JSON throws out of payCYB before any activity is started.
            module.payCYB("not json", "dev", new RecordingPromise());
            fail();
        } catch (RuntimeException expected) {
            assertNull(shadowOf(host).getNextStartedActivity());
        }
    }

    @Test
    public void weChatsAnswersReachTheCashdesksListener() {
        Phone.installWeChat();
        payCyb();
        // Starting a WeChat payment from the cashdesk sets the static listener, so the -1 answer
        // sent to WXPayEntryActivity reaches payCYB's promise.
        invoke(String.format(WX_PAY, "0000"));
        Phone.weChatAnswers(WXPayEntryActivity.class, payResp(-1));
        // The promise resolves even for a failure, because the cashdesk route reports the status
        // inside the payResult bundle.
        assertTrue(promise.settled.get(0).startsWith("resolve:{\"payResult\":{"));
        assertTrue(promise.settled.get(0).contains("\"status\":\"fail\""));

        promise.settled.clear();
        // The provider is registered under that authority before the ZJZF WeChat payment, which
        // launches a mini program through the WeChat SDK.
        Robolectric.setupContentProvider(OutsidePayChannelsTest.WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        payCyb();
        invoke("{\"funcName\":\"arousePay\",\"payChannel\":\"ZJZF_WXAPP\",\"param\":{\"authCode\":\"AUTH1\"}}");
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // Status "20" maps to success under the mini-program rule; this answer goes to
        // WXEntryActivity, not WXPayEntryActivity.
        resp.extMsg = "{\"status\":\"20\"}";
        Phone.weChatAnswers(WXEntryActivity.class, resp);
        assertTrue(promise.settled.get(0).contains("\"status\":\"success\""));
    }

    /**
     * Writes a 300x200 PNG to the temporary folder and returns its file URI, which the share
     * methods load as the thumbnail.
     */
    private String imageUrl() throws Exception {
        File image = folder.newFile("thumb.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image.toURI().toString();
    }

    @Test
    public void sharesGoToWeChatWithAThumbnail() throws Exception {
        Phone.installWeChat();
        module.registerApp("wxA");
        String image = imageUrl();
        // false shares to a chat session and true to the timeline, as the scene check below
        // expects.
        for (boolean friendCircle : new boolean[]{false, true}) {
            module.shareFriendsCircle(friendCircle, "desc", image, "https://shop.example.com", "title");
            SendMessageToWX.Req req = new SendMessageToWX.Req(sentToWeChat().getExtras());
            assertEquals(friendCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession, req.scene);
            assertEquals("title", req.message.title);
            assertEquals("desc", req.message.description);
            assertTrue(req.message.thumbData.length > 0);
        }

        module.shareWxSmallRoutine("desc", image, "pages/index", "title", "https://shop.example.com");
        Intent miniProgram = sentToWeChat();
        // The mini-program path travels in its own extra beside the message.
        assertEquals("pages/index", miniProgram.getStringExtra("_wxminiprogram_path"));
        assertTrue(new SendMessageToWX.Req(miniProgram.getExtras()).message.thumbData.length > 0);

        // An image URL that points at no file shows a toast and sends nothing to WeChat.
        module.shareWxSmallRoutine("desc", "file:///nowhere.png", "pages/index", "title", "https://shop.example.com");
        assertEquals("分享对象图片有误，请联系管理员", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void isSupportedTellsWhetherWeChatIsInstalled() {
        // The first call happens before WeChat is installed and the second after it; both settle
        // the same promise, so the entries follow call order.
        module.isSupported(promise);
        Phone.installWeChat();
        module.isSupported(promise);
        assertEquals("[resolve:false, resolve:true]", promise.settled.toString());
    }
}
