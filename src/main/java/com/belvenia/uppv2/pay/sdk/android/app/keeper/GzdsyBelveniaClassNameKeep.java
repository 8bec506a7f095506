package com.belvenia.uppv2.pay.sdk.android.app.keeper;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 混淆时保留被标注类的类名
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface GzdsyBelveniaClassNameKeep {
}
