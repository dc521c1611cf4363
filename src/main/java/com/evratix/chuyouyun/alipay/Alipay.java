/*
 * Wraps the Alipay SDK's PayTask. pay builds the order string on the caller's thread, runs
 * PayTask.pay on a new thread, and sends the result text to the given handler with what = 1.
 */
package com.evratix.chuyouyun.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：在子线程调起支付，结果文本以 what=1 发给 handler
 */
public class Alipay {
	private static final int SDK_PAY_FLAG = 1;
	private Activity activity;

	public Alipay(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 支付
	 * 
	 * @param subject
	 *            商品名
	 * @param body
	 *            商品描述
	 * @param price
	 *            金额（元）
	 * @param orderNo
	 *            订单号
	 * @param handler
	 *            收结果，msg.obj 为支付结果文本
	 */
	public void pay(String subject, String body, String price, String orderNo,
			final Handler handler) {
		final String orderInfo = getOrderInfo(subject, body, price, orderNo);
		// The SDK call runs on this worker thread, so the caller's thread does not wait for the
		// payment result.
		new Thread() {
			public void run() {
				PayTask task = new PayTask(activity);
				String result = task.pay(orderInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}

	// 订单信息
	private String getOrderInfo(String subject, String body, String price, String orderNo) {
		// Each value is wrapped in double quotes and joined with "&". For example, order "A1" and
		// price "0.01" give out_trade_no="A1"&subject="..."&body="..."&total_fee="0.01".
		return "out_trade_no=\"" + orderNo + "\"" + "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\"" + "&total_fee=\"" + price + "\"";
	}
}
