/*
 * Stand-in for the CPCN pay SDK's Alipay result: the "resultStatus", "result" and "memo" of
 * Alipay's payV2 map.
 */
package com.cpcn.cpcn_pay_sdk;

import java.util.Map;

public class PayResult {
    private final Map<String, String> rawResult;

    public PayResult(Map<String, String> rawResult) {
        this.rawResult = rawResult;
    }

    public String getResultStatus() {
        return rawResult.get("resultStatus");
    }

    public String getResult() {
        return rawResult.get("result");
    }

    public String getMemo() {
        return rawResult.get("memo");
    }
}
