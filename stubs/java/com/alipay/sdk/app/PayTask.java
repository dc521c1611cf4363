// Stand-in for the wallet payment SDK's PayTask (a billing SDK that no registry serves). Plain
// stand-in: no payment is made; pay always answers unpaid, in the SDK's result text
// resultStatus={…};memo={…};result={…}. Written from the app's caller, not from the library.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/** 付款（阻塞，在子线程调）；这里总答未支付 */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={未支付};result={}";
	}
}
