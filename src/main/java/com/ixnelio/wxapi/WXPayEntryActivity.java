package com.ixnelio.wxapi;

/**
 * 接收微信支付的回调
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
