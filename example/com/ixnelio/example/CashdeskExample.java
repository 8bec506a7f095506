/*
 * Runs the React Native payment flow end to end under Robolectric. A resumed host activity feeds a
 * ReactApplicationContext, the package builds the module, and payCYB is called with a promise that
 * counts its answers. The Intent the host was asked to start is then replayed to build the
 * cashdesk activity, whose title and loaded URL are printed. Each element of the -Dinvoke JSON
 * array goes to the page bridge, and the main looper is pumped until the count moves or the wait
 * runs out.
 */
package com.ixnelio.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvenia.uppv2.pay.sdk.android.app.GzdsyCashdeskActivity;
import com.belvenia.uppv2.pay.sdk.android.app.R$id;
import com.belvenia.uppv2.pay.sdk.android.app.pay.PayFacade;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.ixnelio.wxapi.RecordingPromise;
import com.ixnelio.wxapi.WxpayModule;
import com.ixnelio.wxapi.WxpayPackage;
import com.tencent.smtt.sdk.WebView;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host app under Robolectric: React Native calls payCYB with -DcashDesk and -Denv, the
 * cashdesk opens, and the page's script calls the bridge with each JSON of the -Dinvoke array.
 * Not part of the test run; the README shows how to start it.
 */
@RunWith(RobolectricTestRunner.class)
public class CashdeskExample {

    @Test
    public void run() throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Resumed before payCYB so the context has a current activity; the next start is then read
        // back from this host's shadow.
        context.onHostResume(host);
        // WxpayPackage returns a one-element list, so index 0 is the module.
        WxpayModule module = (WxpayModule) new WxpayPackage().createNativeModules(context).get(0);
        // Both resolve and reject bump it, so the loop only learns that an answer came, not which
        // kind.
        AtomicInteger answers = new AtomicInteger();
        RecordingPromise promise = new RecordingPromise() {
            @Override
            public void resolve(Object value) {
                answers.incrementAndGet();
                System.out.println("promise resolved: " + value);
            }

            @Override
            public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
                answers.incrementAndGet();
                System.out.println("promise rejected: " + code + " " + message);
            }
        };

        // env falls back to dev when -Denv is absent.
        module.payCYB(System.getProperty("cashDesk"), System.getProperty("env", "dev"), promise);
        Intent sent = shadowOf(host).getNextStartedActivity();
        GzdsyCashdeskActivity cashdesk = Robolectric.buildActivity(GzdsyCashdeskActivity.class, sent).setup().get();
        ShadowWebView page = shadowOf((android.webkit.WebView) ((WebView)
                cashdesk.findViewById(R$id.gzdsy_belvenia_uppv2_cashdesk_webveiw)).getView());
        System.out.println("cashdesk title: " + ((TextView) cashdesk.findViewById(R$id.tv_title)).getText());
        System.out.println("cashdesk loaded: " + page.getLastLoadedUrl());

        // Each element is turned back into JSON text for the bridge, with cb as the callback name;
        // an absent -Dinvoke parses as an empty array, so nothing is invoked.
        for (Object call : JSON.parseArray(System.getProperty("invoke", "[]"))) {
            System.out.println("page invokes: " + call);
            int before = answers.get();
            ((PayFacade) page.getJavascriptInterface("GzdsyUppv2Android")).invoke(JSON.toJSONString(call), "cb");
            shadowOf(Looper.getMainLooper()).idle();
            // channels such as Alipay answer from a worker thread: wait a bounded while for the answer
            for (int i = 0; i < 200 && answers.get() == before; i++) {
                // At most 200 rounds of 50 ms, about 10 seconds, each followed by an idle so
                // main-thread work posted from the worker runs; after that the next call goes
                // ahead even without an answer.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
