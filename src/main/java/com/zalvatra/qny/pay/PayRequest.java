/*
 * Carries payment parameters as public fields and copies all eight into a Bundle under keys equal
 * to the field names.
 */
package com.zalvatra.qny.pay;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 支付参数。AppNo、MerNo、Sign、SignType、Token 由调用方填写，其余由 PayTask 填写。
 */
public class PayRequest {
    public String AppNo;
    public String MerNo;
    public String Sign;
    public String SignType;
    public String Token;
    public String Sha1;
    public String AppPackage;
    public String AppName;

    /**
     * True only when all five caller-filled fields are non-null and non-empty; Sha1, AppPackage
     * and AppName are not checked.
     */
    public boolean checkArgs() {
        return !TextUtils.isEmpty(AppNo) && !TextUtils.isEmpty(MerNo) && !TextUtils.isEmpty(Sign)
                && !TextUtils.isEmpty(SignType) && !TextUtils.isEmpty(Token);
    }

    /**
     * Null fields are still written, as null values under their keys.
     */
    public void toBundle(Bundle bundle) {
        bundle.putString("AppNo", AppNo);
        bundle.putString("MerNo", MerNo);
        bundle.putString("Sign", Sign);
        bundle.putString("SignType", SignType);
        bundle.putString("Token", Token);
        bundle.putString("Sha1", Sha1);
        bundle.putString("AppPackage", AppPackage);
        bundle.putString("AppName", AppName);
    }
}
