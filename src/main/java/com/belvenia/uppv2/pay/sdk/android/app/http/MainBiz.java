/*
 * Keeps one lazily created MainBiz, sharing its OkHttp client across calls. getZjAlipayResult
 * sends a GET with an empty parameter map, so the query already on the URL is sent as is.
 */
package com.belvenia.uppv2.pay.sdk.android.app.http;

import java.util.HashMap;
import java.util.Map;

public class MainBiz extends BaseBiz {

    private static MainBiz mainBiz;

    public static MainBiz newInstance() {

        if (mainBiz == null) {
            synchronized (MainBiz.class) {

                mainBiz = new MainBiz();

            }
        }
        return mainBiz;
    }

    public void getZjAlipayResult(String url, UppvUrlCallback uppvUrlCallback) {
        Map<String, String> params = new HashMap<>();
        get(url, params, uppvUrlCallback);
    }

}
