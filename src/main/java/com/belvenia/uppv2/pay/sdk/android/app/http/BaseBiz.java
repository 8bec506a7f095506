/*
 * Wraps one OkHttp client with 20-second connect and read timeouts and sends asynchronous GET
 * requests whose outcome goes to a caller-supplied OkHttp Callback.
 */
package com.belvenia.uppv2.pay.sdk.android.app.http;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class BaseBiz {
    public OkHttpClient mOkHttpClient;

    public BaseBiz() {

        //初始化okHttp
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            mOkHttpClient = builder.connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }

    }

    /**
     * Joins params as key=value pairs with '&' and appends them after '?'; a map {a=1, b=2} gives
     * url?a=1&b=2 in map iteration order, and an empty map leaves url unchanged.
     */
    public void get(String url, Map<String, String> params, Callback callback) {

        try {
            String params1 = "";
            for (String key : params.keySet()) {
                if (params1 == "") {
                    params1 = key + "=" + params.get(key);
                } else {
                    params1 += "&" + key + "=" + params.get(key);
                }
            }

            if (params1 != "") {
                url += "?" + params1;
            }

            Request.Builder builder = new Request.Builder().url(url);

            builder.method("GET", null);

            Request request = builder.build();

            // enqueue returns at once; the callback later runs on an OkHttp worker thread.
            mOkHttpClient.newCall(request).enqueue(callback);
        } catch (Exception e) {
            // Errors while building the request, such as an invalid URL, are only logged here and
            // the callback is not called.
            Log.e("BaseBiz", "get请求错误: " + e);
        }
    }

}
