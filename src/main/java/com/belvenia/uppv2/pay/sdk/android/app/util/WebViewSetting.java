/*
 * Configures a com.tencent.smtt WebView that shows a payment page inside an Activity. It sets
 * JavaScript, caching, DOM storage, user agent and zoom, and registers a JavaScript bridge to a
 * PayFacade. It also adds back-key handling and a WebViewClient that hands payment URL schemes to
 * other apps. The bridge and client act on pages loaded after the call, so initWebView is meant to
 * run before the first load. Any exception during setup reaches the caller unchanged.
 */
package com.belvenia.uppv2.pay.sdk.android.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;
import com.belvenia.uppv2.pay.sdk.android.app.keeper.GzdsyBelveniaKeep;
import com.belvenia.uppv2.pay.sdk.android.app.pay.PayFacade;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

public class WebViewSetting {
    public WebViewSetting() {}

    public static void initWebView(Activity activity, WebView mWebView, PayFacade payFacade) throws Exception {
        try {
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setJavaScriptEnabled(true);//支持javascript
            webSettings.setAllowFileAccess(true); //设置可以访问文件
            webSettings.setAppCacheEnabled(true);//开启应用缓存
            webSettings.setAppCachePath(activity.getCacheDir().getAbsolutePath() + File.separator + "WebviewCache");//应用缓存地址
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//是否使用缓存
            // 1024*1024*5 is 5,242,880 bytes, so the app cache is capped at 5 MB.
            webSettings.setAppCacheMaxSize(1024*1024*5);//缓存大小
            webSettings.setDomStorageEnabled(true);//开启DOM Storage缓存(即localStorage和sessionStorage)
            webSettings.setUserAgentString("@pyramid-kit/mobile-eco/android");//设置userAgent
            // With both flags false, scripts in pages loaded from file URLs can't read other files
            // or other origins, even though file access itself is enabled.
            webSettings.setAllowFileAccessFromFileURLs(false);// 文件页面之间不可跨文件访问
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setUseWideViewPort(false); //不使用宽视口
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(true);
            // Remote debugging of web contents is on in every environment except ENV_PRO. This is
            // a static call, not tied to this particular view.
            WebView.setWebContentsDebuggingEnabled(!"ENV_PRO".equals(UppvSdkEnv.getEnv()));
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            // Page scripts reach the PayFacade under the global name GzdsyUppv2Android.
            mWebView.addJavascriptInterface(payFacade,"GzdsyUppv2Android");
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down of Back is consumed, and only when the WebView has history
                    // to go back to. Otherwise returning false leaves Back to the activity.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        if (mWebView.canGoBack()) {
                            mWebView.goBack();
                            return true;
                        }
                    }
                    return false;
                }
            });
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
                    // Any SSL error cancels the load rather than proceeding.
                    handler.cancel();
                }

                @GzdsyBelveniaKeep
                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                }

                @GzdsyBelveniaKeep
                @Override
                public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                    super.onPageStarted(webView, s, bitmap);
                }

                @GzdsyBelveniaKeep
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Both weixin pay URL forms are opened as ACTION_VIEW intents. On success the
                    // activity finishes, so control leaves the WebView. Returning true keeps the
                    // WebView from loading the URL itself, whether or not the launch worked.
                    if (url.startsWith("weixin://wap/pay?") || url.startsWith("http://weixin/wap/pay")) {

                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            activity.startActivity(intent);
                            activity.finish();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            ToastUtil.showToast(activity, "未找到微信客户端", e.getMessage(), Toast.LENGTH_LONG);
                        }
                        return true;
                    } else if (url.startsWith("alipays://platformapi/startApp?")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            activity.startActivity(intent);
                            activity.finish();
                        } catch (Exception e) {
                            ToastUtil.showToast(activity, "未找到支付宝客户端", e.getMessage(), Toast.LENGTH_LONG);
                        }
                        return true;
                    } else if (url.startsWith("mbspay:")) {
                        /* mbspay 协议：仅在已安装对应银行客户端时跳转 */
                        Intent launchIntent = activity.getPackageManager()
                                .getLaunchIntentForPackage("com.chinamworld.main");
                        // The mbspay URL is opened only when package com.chinamworld.main has a
                        // launch intent. Otherwise nothing happens, yet true still stops the
                        // WebView from loading it. The activity is not finished in either case.
                        if (null != launchIntent) {
                            Intent floatWeb = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            activity.startActivity(floatWeb);
                        }
                        return true;
                    } else {
                        // All other URLs get the default handling, so the WebView loads them
                        // itself.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
            });
        } catch (Exception e) {
            // Settings applied before the failure remain on the WebView when the exception
            // propagates.
            throw e;
        }

    }
}
