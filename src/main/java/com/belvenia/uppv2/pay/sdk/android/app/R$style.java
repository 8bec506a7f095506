/*
 * Holds the integer resource ID of the Loading style.
 */
package com.belvenia.uppv2.pay.sdk.android.app;

public final class R$style {
   public static final int Loading = 2131820772;
}
