/*
 * Bridges React Native JavaScript to the WeChat open SDK for login, payment and sharing, and to a
 * separate cashier activity for another payment flow. One IWXAPI instance serves every request.
 * registerApp must run first, because it sets the static APP_ID and registers it with that
 * instance, which the constructor created without an app id. Login and payment calls park their
 * promise in a static field and return at once, since WeChat answers only after sendReq has
 * returned. Share methods fetch a thumbnail through GetLocalOrNetBitmap, crop and JPEG-encode it
 * in bmpToByteArray, then send a SendMessageToWX request.
 */
package com.ixnelio.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.belvenia.uppv2.pay.sdk.android.app.GzdsyCashdeskActivity;
import com.belvenia.uppv2.pay.sdk.android.app.common.UppvSdkEnv;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class WxpayModule extends ReactContextBaseJavaModule {
    /**
     * Shared across instances; each login or payment call overwrites it, so only the most recent
     * caller's promise is held.
     */
    static Promise promise;
    /**
     * Empty until registerApp runs; payCYB passes it to the payment SDK initialisation.
     */
    static String APP_ID = "";
    private IWXAPI api;

    public WxpayModule(ReactApplicationContext reactContext) {
        super(reactContext);
        api = WXAPIFactory.createWXAPI(reactContext, null);
    }

    @Override
    public String getName() {
        // JavaScript finds this module in NativeModules under this name.
        return "WxpayModule";
    }

    @ReactMethod
    public void registerApp(String appId) {
        APP_ID = appId;
        api.registerApp(APP_ID);
    }

    @ReactMethod
    public void weChatAuth(final Promise promise) {
        this.promise = promise;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        //用于保持请求和回调的状态，授权请求后原样带回给第三方。该参数可用于防止 csrf 攻击（跨站请求伪造攻击），建议第三方带上该参数，可设置为简单的随机数加 session 进行校验
        req.state = "wx_login_duzun";
        //调用api接口，发送数据到微信
        api.sendReq(req);
    }


    @ReactMethod
    public void pay(ReadableMap config, Promise promise) {
        this.promise = promise;
        PayReq req = new PayReq();
        req.appId = config.getString("appid");
        req.partnerId = config.getString("partnerid");
        req.prepayId = config.getString("prepayid");
        // The package value is fixed, and every other field is copied unchanged from config, so
        // the map's keys must match these lowercase names.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = config.getString("noncestr");
        req.timeStamp = config.getString("timestamp");
        req.sign = config.getString("sign");
        api.sendReq(req);
    }

    @ReactMethod
    public void payCYB(String cashDesk,String env, Promise promise) {
        this.promise = promise;
        String ENV = "ENV_PRO";
        // Maps "dev" to ENV_DEV and "test" to ENV_TEST; any other value, such as "prod" or "",
        // falls back to ENV_PRO. env must be non-null, since equals is called on it.
        if(env.equals("dev")){ENV = "ENV_DEV";}else if(env.equals("test")){ENV = "ENV_TEST";}
        Log.e("唤起支付当前环境？？",ENV);
        // An init failure is only printed; the cashier activity is still launched.
        try{UppvSdkEnv.init(ENV, APP_ID);}catch (Exception e){e.printStackTrace();}
        Intent it = new Intent(getCurrentActivity(), GzdsyCashdeskActivity.class);
        Bundle extras = new Bundle();
        Log.e("什么值？？？",cashDesk);
        // Parsed only so that cashdeskUrl can be logged; the activity receives the raw string.
        JSONObject json= JSON.parseObject(cashDesk);
        Log.e("什么值2？？？",json.getString("cashdeskUrl"));
        extras.putSerializable("splashPay", cashDesk);
        extras.putSerializable("payNotify", new PayNotifyThirdPartListenerImpl());
        it.putExtras(extras);
        // getCurrentActivity serves both as the intent's context and as the launcher, so a
        // foreground activity must exist.
        getCurrentActivity().startActivity(it);
    }

    @ReactMethod
    public void shareFriendsCircle(boolean isFriendCircle, String description, final String imgUrl, String linkUrl, String title) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = linkUrl;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;
        try {
            // If the download fails, bmp is null and bmpToByteArray throws, which is caught here,
            // so the share still goes out without a thumbnail.
            Bitmap bmp = GetLocalOrNetBitmap(imgUrl);
            msg.thumbData = bmpToByteArray(bmp, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp used as the per-request transaction id.
        req.transaction =  String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // true posts to the timeline (Moments), false to a chat session.
        req.scene = isFriendCircle?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
        Log.e("分享结果？？",""+api.sendReq(req));
    }

    /**
     *
     * @param desc 分享描述
     * @param thumb 分享图片
     * @param path 分享路径
     * @param title 分享标题
     * @param webpageUrl 兼容低版本网页
     */
    @ReactMethod
    public void shareWxSmallRoutine(String desc, String thumb, String path, String title, String webpageUrl) {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
        miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        miniProgramObj.userName = "gh_000000000000";     // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = desc;               // 小程序消息desc
        try {
            Bitmap bmp = GetLocalOrNetBitmap(thumb);
            // A null bitmap from a failed download throws here, landing in the catch that shows a
            // toast and returns without sharing. Scaling to 150x150 stretches non-square images,
            // so a 300x200 source is squeezed rather than cropped. The result is already square,
            // so bmpToByteArray keeps all of it.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);//压缩Bitmap
            msg.thumbData = bmpToByteArray(thumbBmp, true);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getCurrentActivity().getBaseContext(), "分享对象图片有误，请联系管理员", Toast.LENGTH_LONG).show();
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
// 目前支持会话
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        Log.e("分享结果？？",""+api.sendReq(req));
    }

    /**
     * 把bitmap裁剪成方形并转换成JPEG的byte数组
     */
    private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        Canvas canvas = null;
        int width;
        int height;
        //创建空白方形画布
        if (bmp.getHeight() > bmp.getWidth()){
            width = bmp.getWidth();
            height = bmp.getWidth();
        }else {
            width = bmp.getHeight();
            height = bmp.getHeight();
        }
        // RGB_565 has no alpha channel, so transparent areas of the source are not kept.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        canvas = new Canvas(output);
        canvas.drawBitmap(bmp, new Rect(0,0,width,height),new Rect(0,0,width,height) , null);
        // When needRecycle is true the caller's bitmap is freed, so it must not be used after this
        // call.
        if (needRecycle) {
            bmp.recycle();
        }

        int quality = 100;
        ByteArrayOutputStream output1 = new ByteArrayOutputStream();
        output.compress(Bitmap.CompressFormat.JPEG, quality, output1);
        //回收
        output.recycle();
        //根据流获得字节
        byte[] result = output1.toByteArray();
        try {
            output1.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Reads the whole stream from any scheme java.net.URL can open into memory, then decodes it.
     * It returns null on an I/O error, and also when the bytes are not a decodable image.
     */
    private Bitmap GetLocalOrNetBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            // The flush pushes the last buffered bytes (up to 1024) into dataStream; without it
            // toByteArray could miss the tail of the image.
            out.flush();
            byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Only the input needs closing; out wraps an in-memory buffer.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
     */
    private static void copy(InputStream in, OutputStream out)throws IOException
    {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1)
        {
            out.write(b, 0, read);
        }
    }

    @ReactMethod
    /**
     * 判断是否已安装微信,true:已安装，false：未安装
     */
    public void isSupported(Promise promise) {
        // Resolves true when the WeChat app is installed and false otherwise; it needs no prior
        // registerApp call.
        boolean isInstalled = api.isWXAppInstalled();
        try {
            promise.resolve(isInstalled);
        } catch (IllegalViewOperationException e) {
            promise.reject(e);
    }}

}
