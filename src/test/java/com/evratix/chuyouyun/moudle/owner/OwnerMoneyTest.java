package com.evratix.chuyouyun.moudle.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.evratix.chuyouyun.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Balance, recharge, withdrawal and records, reached from the me tab's settings. */
@RunWith(RobolectricTestRunner.class)
public class OwnerMoneyTest {

	/** The payment service, set to paid for one test. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		@Implementation
		public String pay(String orderInfo) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
	}

	private static AppDriver balance() {
		AppDriver app = AppDriver.launch().login("alice@demo.example", "alice123");
		app.click("home_bottom_owner").await("alice").click("system_set").click("my_balance");
		app.current(OwnerBalance.class);
		return app.await("120 学币");
	}

	private static String lastToast(AppDriver app) {
		return app.toasts().get(app.toasts().size() - 1);
	}

	@Test
	public void withdrawingWholeHundredsLowersTheBalanceAndShowsInTheRecords() {
		AppDriver app = balance().click("crash").await("120学币");
		app.type("crash_money", "150").click("confirm_btn");
		assertEquals("输入不合法", lastToast(app));
		app.type("crash_money", "200").click("confirm_btn");
		assertEquals("余额不足", lastToast(app));

		app.type("crash_money", "100").click("confirm_btn");
		assertEquals("申请成功", lastToast(app));
		app.current(OwnerBalance.class);
		app.await("20 学币").click("transaction").current(OwnerTransactionActivity.class);
		app.await("提现").await("-100学币").await("《Android 开发实战》");
	}

	@Test
	public void anUnpaidRechargeFailsAndTheBalanceStays() {
		AppDriver app = balance().click("recharge");
		app.current(OwnerRechargeActivity.class);
		assertFalse(app.enabled("recharge"));
		app.click("agree");
		assertTrue(app.enabled("recharge"));
		app.type("learn_edit", "5").type("learn_edit", "").click("recharge");
		assertEquals("充值金额不能为空", lastToast(app));

		app.click("fifty").await("50元").click("recharge");
		assertEquals("支付失败", lastToast(app));
		app.click("online_pay").click("recharge");
		app.current(OwnerRechargeActivity.class);
		assertEquals("暂时没开发", lastToast(app));
		app.back().current(OwnerBalance.class);
		app.await("120 学币");
	}

	@Test
	@Config(shadows = PaidPayTask.class)
	public void aPaidRechargeRaisesTheBalance() {
		AppDriver app = balance().click("recharge").click("fifty").click("agree").click("recharge");
		assertEquals("充值成功", lastToast(app));
		app.back().current(OwnerBalance.class);
		app.await("170 学币");
	}
}
