/*
 * Layout resource IDs; the cashdesk one is the activity's content view.
 */
package com.belvenia.uppv2.pay.sdk.android.app;

public final class R$layout {
   public static final int gzdsy_belvenia_uppv2_activity_cashdesk = 2131427375;

   public static final int gzdsy_belvenia_uppv2_view_loading = 2131427377;
}
