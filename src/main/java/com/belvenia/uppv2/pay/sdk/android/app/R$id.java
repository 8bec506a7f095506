/*
 * Resource IDs of the web view, back arrow and title the cashdesk activity finds.
 */
package com.belvenia.uppv2.pay.sdk.android.app;

public final class R$id {
   public static final int gzdsy_belvenia_uppv2_cashdesk_webveiw = 2131230863;

   public static final int iv_back = 2131230879;

   public static final int tv_title = 2131231045;
}
