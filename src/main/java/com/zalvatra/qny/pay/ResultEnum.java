/*
 * Results made by the SDK itself, each a code and message that result() turns into ResultV2 JSON.
 * For example, Enum6001 gives resultStatus 6001 with the cancel message.
 */
package com.zalvatra.qny.pay;

import com.zalvatra.qny.utils.ResultV2;

/**
 * SDK 自身给出的支付结果
 */
public enum ResultEnum {
    Enum4000("4000", "设备已root，不支持支付"),
    Enum4001("4001", "支付参数错误"),
    Enum6001("6001", "用户取消支付");

    private final String code;
    private final String msg;

    ResultEnum(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String result() {
        return ResultV2.result(code, msg);
    }
}
