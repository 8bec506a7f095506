/*
 * Maps a channel string to a newly created payment implementation on each call, and returns null
 * for channels it does not recognise.
 */
package com.belvenia.uppv2.pay.sdk.android.app.pay.factory;

import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.qny.QnyPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.wx.WxPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.ysf.YsfPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zfb.ZfbPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.impl.zjzf.ZjzfPay;
import com.belvenia.uppv2.pay.sdk.android.app.pay.factory.interf.IPayMethods;

public class PayOrgFactory
{
	public static IPayMethods newPayOrg(String payChannel)
	{
		if("WXAPP".equals(payChannel))
		{
			return newWxPayOrg();
		}
		else if("ALIPAYAPP".equals(payChannel))
		{
			return newZfbPayOrg();
		}
		else if("GRCBAPP".equals(payChannel))
		{
			return newQnyPayOrg();
		}
		else if("UNIONPAY_CLOUD_FLASH_APP".equals(payChannel)
			|| "ZJZF_YSFAPP".equals(payChannel))
		{
			// Reached for UNIONPAY_CLOUD_FLASH_APP or ZJZF_YSFAPP; because this test comes before
			// the prefix test, ZJZF_YSFAPP goes to YsfPay rather than ZjzfPay.
			return newYsfPayOrg();
		}
		else if(payChannel.startsWith("ZJZF_"))
		{
			// 其余ZJZF_开头的渠道
			return newZJPayOrg();
		}
		else
		{
			// Only non-null channels get here; a null channel fails every equals test and throws
			// NullPointerException at the startsWith test above.
			return null;
		}
	}
	
	private static IPayMethods newWxPayOrg()
	{
		return new WxPay();
	}
	
	private static IPayMethods newZfbPayOrg()
	{
		return new ZfbPay();
	}
	
	private static IPayMethods newQnyPayOrg()
	{
		return new QnyPay();
	}
	
	private static IPayMethods newYsfPayOrg()
	{
		return new YsfPay();
	}
	
	private static IPayMethods newZJPayOrg()
	{
		return new ZjzfPay();
	}
}
