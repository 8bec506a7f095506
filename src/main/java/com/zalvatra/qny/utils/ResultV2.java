/*
 * Converts between the resultStatus/result JSON text and a map holding the same two keys.
 */
package com.zalvatra.qny.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付结果串：{"resultStatus":"...","result":"..."}
 */
public class ResultV2 {

    public static String result(String resultStatus, String result) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", resultStatus);
        map.put("result", result);
        return new JSONObject(map).toString();
    }

    /**
     * Missing keys read as empty strings through optString. Text that is not a JSON object gives a
     * map holding only result, so get("resultStatus") then returns null.
     */
    public static Map<String, String> resultMap(String result) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject json = new JSONObject(result);
            map.put("resultStatus", json.optString("resultStatus"));
            map.put("result", json.optString("result"));
        } catch (JSONException e) {
            // 不是结果串时原样作为 result
            map.put("result", result);
        }
        return map;
    }
}
