/*
 * Checks that PayResult takes the resultStatus and result values out of the payment SDK's
 * brace-delimited text, including a result whose braces are empty.
 */
package com.evratix.chuyouyun.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {

	@Test
	public void readsStatusAndResultFromTheSdkText() {
		PayResult r = new PayResult("resultStatus={9000};memo={处理成功};"
				+ "result={out_trade_no=\"0612101010123\"&total_fee=\"10\"&success=\"true\"}");
		assertEquals("9000", r.getResultStatus());
		// The quotes and ampersands inside the result braces come back as they are.
		assertEquals("out_trade_no=\"0612101010123\"&total_fee=\"10\"&success=\"true\"", r.getResult());

		PayResult unpaid = new PayResult("resultStatus={6001};memo={};result={}");
		assertEquals("6001", unpaid.getResultStatus());
		assertEquals("", unpaid.getResult());
	}
}
