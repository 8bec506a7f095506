/*
 * Records each promise settling as a string, so a test can check the whole history with one
 * toString comparison; every reject overload funnels into the four-argument form.
 */
package com.ixnelio.wxapi;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays React Native's side of a promise: records each settling, as "resolve:VALUE" or "reject:CODE:MESSAGE".
 */
public class RecordingPromise implements Promise {
    /**
     * Public and never cleared here: a test sees every settling in order, including a second one
     * if the code under test settles twice, and clears it itself when reusing the promise.
     */
    public final List<String> settled = new ArrayList<>();

    @Override
    public void resolve(Object value) {
        settled.add("resolve:" + value);
    }

    @Override
    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        // A present message wins; only a null message with a throwable falls back to the
        // throwable's message. For example, reject("E", new Exception("boom")) records
        // "reject:E:boom", while a null message with no throwable records "reject:E:null".
        settled.add("reject:" + code + ":" + (message != null || throwable == null ? message : throwable.getMessage()));
    }

    @Override public void reject(String code, String message) { reject(code, message, null, null); }
    @Override public void reject(String code, Throwable throwable) { reject(code, null, throwable, null); }
    @Override public void reject(String code, String message, Throwable throwable) { reject(code, message, throwable, null); }
    @Override public void reject(Throwable throwable) { reject(null, null, throwable, null); }
    @Override public void reject(Throwable throwable, WritableMap userInfo) { reject(null, null, throwable, userInfo); }
    @Override public void reject(String code, WritableMap userInfo) { reject(code, null, null, userInfo); }
    @Override public void reject(String code, Throwable throwable, WritableMap userInfo) { reject(code, null, throwable, userInfo); }
    @Override public void reject(String code, String message, WritableMap userInfo) { reject(code, message, null, userInfo); }
    /**
     * The single argument is taken as the message, so reject("m") records "reject:null:m".
     */
    @Override public void reject(String message) { reject(null, message, null, null); }
}
