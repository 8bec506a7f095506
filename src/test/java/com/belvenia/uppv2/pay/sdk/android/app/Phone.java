/*
 * Simulates the device for Robolectric tests by registering installed packages in the shadow
 * package manager and replaying WeChat's answers into the app's entry activities. install is the
 * base step. installWeChat builds on it and patches the stored package info with the meta-data and
 * signature the WeChat open SDK looks for. weChatAnswers sends a response through the SDK's own
 * message channel and then builds the activity that received it. All state lives in the
 * Robolectric application's package manager and started-activity queue.
 */
package com.belvenia.uppv2.pay.sdk.android.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device: the apps installed on it, and WeChat's answers.
 */
public final class Phone {
    /**
     * Tests compare this against the component package of intents sent to WeChat.
     */
    public static final String WECHAT = "com.tencent.mm";

    private Phone() {
    }

    /**
     * The shadow is fetched on each call, so installs go to the current test's application.
     */
    private static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** Installs an app; with a launcher activity, it can be started by package. */
    public static void install(String packageName, boolean withLauncher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Without a launcher, the package is visible to getPackageInfo but has no launch intent.
        packageManager().installPackage(info);
        if (withLauncher) {
            // The activity name is made up from the package; only the MAIN action and LAUNCHER
            // category matter for resolving a launch intent.
            ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
            packageManager().addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packageManager().addIntentFilterForActivity(main, filter);
        }
    }

    /** WeChat as the SDK expects it: its signature and its pay entry. */
    public static void installWeChat() {
        install(WECHAT, false);
        // The stored info is edited in place, so the meta-data and signature below take effect
        // without reinstalling.
        PackageInfo info = packageManager().getInternalMutablePackageInfo(WECHAT);
        info.applicationInfo.metaData = new Bundle();
        // The meta-data value is an arbitrary class name; only the key has to be present under
        // WeChat's package.
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        // The signature is read by reflection from the open SDK's own WX_APP_SIGNATURE field, so
        // it matches whatever the SDK on the classpath compares against.
        info.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(Phone.class.getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"),
                "WX_APP_SIGNATURE"))};
    }

    /** WeChat sends its answer to an entry activity of the app, which handles it. */
    public static <T extends Activity> T weChatAnswers(Class<T> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response in the SDK's bundle form, which the entry activity reads
        // back.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=wx";
        args.bundle = bundle;
        // send starts the target activity on the application; Robolectric only records the start,
        // so the next line picks up that intent.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // setup() drives the entry activity from onCreate to onResume so it handles the response;
        // callers check isFinishing on the returned activity.
        return Robolectric.buildActivity(entry, intent).setup().get();
    }
}
