/*
 * A dialog in the Loading style that sets the loading layout in its constructor, so callers only
 * show and dismiss it.
 */
package com.belvenia.uppv2.pay.sdk.android.app.widget;

import android.app.Dialog;
import android.content.Context;

import com.belvenia.uppv2.pay.sdk.android.app.R$layout;
import com.belvenia.uppv2.pay.sdk.android.app.R$style;

/**
 * 加载中对话框
 */
public class Loading extends Dialog {

    public Loading(Context context) {
        super(context, R$style.Loading);
        setContentView(R$layout.gzdsy_belvenia_uppv2_view_loading);
    }
}
