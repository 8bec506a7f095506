/*
 * Adapts OkHttp's Callback into two hooks: switchAndFail with a message and switchAndSuccess with
 * the body parsed as a JSON object. Network errors, a missing body, a body parseObject rejects and
 * a null parse all go to switchAndFail. Subclasses such as the cashdesk activity's override both
 * hooks, which are called on OkHttp's worker thread, not the main thread.
 */
package com.belvenia.uppv2.pay.sdk.android.app.http;

import android.annotation.SuppressLint;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract  class UppvUrlCallback implements Callback {
    @SuppressLint("CheckResult")
    @Override
    public void onFailure(Call call, final IOException e) {
        // Passes only the IOException message, which can be null.
        switchAndFail(e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        JSONObject data_obj;

        if (response.body() == null) {
            switchAndFail("请求返回原始数据为空！");
            return;
        }

        // string() reads the whole body; an IOException while reading leaves onResponse instead of
        // reaching switchAndFail.
        String res = response.body().string();
        try {
            // Any exception from parseObject is reported as a data error rather than rethrown.
            data_obj = JSON.parseObject(res);
        } catch (Exception e) {
            switchAndFail("请求数据错误");
            return;
        }
        // An empty body parses to null and counts as a failure too.
        if (data_obj == null) {
            switchAndFail("请求返回原始数据为空！");
            return;
        }

        switchAndSuccess(data_obj);
    }

    @SuppressLint("CheckResult")
    public void switchAndFail(final String msg) {
        // Default hook: emits true on the main thread to an empty consumer; overriding subclasses
        // replace this body.
        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {

                    }
                });

    }

    @SuppressLint("CheckResult")
    public void switchAndSuccess(final JSONObject data) {
        // Same default as switchAndFail, without using data; overrides receive the parsed object.
        Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {

                    }
                });

    }


}
