/*
 * Drives the balance screen through AppDriver after logging in with the first demo account. It
 * covers withdrawing, recharging and listing transactions, and how the screen copes with a refused
 * token, no network and a failing server. Each test starts from balance() or its own login, then
 * checks the newest toast, the texts awaited on screen and the request lines ApiServer logs. The
 * PaidPayTask shadow is enabled only on the paid-recharge test through @Config and makes pay
 * report a paid result. Every other test gets PayTask's own unpaid answer.
 */
package com.evratix.chuyouyun.moudle.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alipay.sdk.app.PayTask;
import com.evratix.chuyouyun.AppDriver;
import com.evratix.chuyouyun.utils.Receiver_ss;

import apistub.ApiServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/** Balance, recharge, withdrawal and records, reached from the me tab's settings. */
@RunWith(RobolectricTestRunner.class)
public class OwnerMoneyTest {

	/** The payment service, set to paid for one test. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		/**
		 * While this shadow is active, Robolectric routes PayTask.pay here. The answer keeps the
		 * resultStatus/memo/result shape of the unshadowed class but uses status 9000 instead of
		 * 6001, and echoes the order info as the result; aPaidRechargeRaisesTheBalance expects
		 * 9000 to end in a successful recharge.
		 */
		@Implementation
		public String pay(String orderInfo) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
	}

	/**
	 * Logs in, opens the me tab, goes through settings to the balance screen and waits for the
	 * seeded balance of 120. The tests reckon from it: a 50 recharge reads 170 and a 100
	 * withdrawal reads 20.
	 */
	private static AppDriver balance() {
		AppDriver app = AppDriver.launch().login("alice@demo.example", "alice123");
		app.click("home_bottom_owner").await("alice").click("system_set").click("my_balance");
		app.current(OwnerBalance.class);
		return app.await("120 学币");
	}

	/**
	 * Reads the list from its end, so it fails when no toast has been shown yet, because index -1
	 * is asked for.
	 */
	private static String lastToast(AppDriver app) {
		return app.toasts().get(app.toasts().size() - 1);
	}

	@Test
	public void withdrawingWholeHundredsLowersTheBalanceAndShowsInTheRecords() throws Exception {
		// 150 is above the 120 held yet gets the invalid-input toast, not the insufficient-funds
		// one, so the whole-hundreds check runs before the funds check. 200 passes the format
		// check and fails on funds.
		AppDriver app = balance().click("crash").await("120学币");
		app.type("crash_money", "150").click("confirm_btn");
		assertEquals("输入不合法", lastToast(app));
		app.type("crash_money", "200").click("confirm_btn");
		assertEquals("余额不足", lastToast(app));

		app.type("crash_money", "100").click("confirm_btn");
		assertEquals("申请成功", lastToast(app));
		// Fails on any logged line that holds both the withdraw action and the session token, so
		// the withdrawal must not carry the token in a loggable form.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains("act=withdraw") && item.msg.contains("token-alice"));
		}
		app.current(OwnerBalance.class);
		// 120 minus the 100 withdrawn leaves 20. The records list the withdrawal as -100 beside an
		// earlier purchase.
		app.await("20 学币").click("transaction").current(OwnerTransactionActivity.class);
		app.await("提现").await("-100学币").await("《Android 开发实战》");
		// a record with a fractional price keeps it
		ApiServer.store().rows("transactions").add(new JSONObject().put("id", 99).put("uid", 1).put("video_id", 3)
				.put("title", "《PHP 接口设计》").put("price", 12.5).put("type", "buy").put("ctime", "1900000000"));
		// Going back and reopening makes the records screen fetch again, which is how the row just
		// inserted into the server store reaches the list.
		app.back().click("transaction").current(OwnerTransactionActivity.class);
		app.await("-12.5学币");
		// The records come from a GET on the Home module's account_pay action over https.
		assertTrue(ApiServer.accessLog().stream().anyMatch(line -> line.startsWith("GET https /index.php?app=api&mod=Home&act=account_pay")));
	}

	@Test
	public void aRefusedSessionShowsTheServersAnswerInsteadOfAskingForTheBalanceAgainAndAgain() throws Exception {
		// The stored token is changed after login, so every balance request from the device is
		// refused.
		AppDriver app = AppDriver.launch().login("alice@demo.example", "alice123");
		app.click("home_bottom_owner").await("alice").click("system_set").await("120 学币");
		ApiServer.store().find("users", "uid", "1").put("oauth_token", "token-elsewhere");
		// Counted after the settings page has already shown its own balance, so only requests made
		// by the balance screen are compared. The expected +3 means the screen stops after three
		// tries and shows the server's refusal text.
		long asked = balanceRequests();
		app.click("my_balance").current(OwnerBalance.class);
		app.settle().settle();
		assertEquals("请先登录", lastToast(app));
		assertEquals(asked + 3, balanceRequests());
	}

	@Test
	public void anOfflineBalanceClosedAfterAnotherScreenLeavesNoThreadWaiting() throws Exception {
		// With no active network and Receiver_ss.isNet false, the test does three things: it opens
		// the balance screen and cancels its notice, enters recharge and leaves, then closes the
		// screen. Afterwards no OwnerBalance thread may still be alive.
		AppDriver app = AppDriver.launch().login("alice@demo.example", "alice123");
		app.click("home_bottom_owner").await("alice").click("system_set").await("120 学币");
		ConnectivityManager connectivity = (ConnectivityManager) app.current().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Receiver_ss.isNet is static and shared across tests, so the finally block restores it
		// together with the saved network info.
		Receiver_ss.isNet = false;
		try {
			app.click("my_balance").current(OwnerBalance.class);
			app.clickText("取消").click("recharge").back().clickText("取消").current(OwnerBalance.class);
			app.back();
			int waiting = 0;
			// Threads are picked by class name: OwnerBalance's name plus '$' matches only its
			// nested Thread subclasses. A thread running a plain Runnable has class Thread and is
			// not checked. Each one gets up to five seconds to end.
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getClass().getName().startsWith(OwnerBalance.class.getName() + "$")) {
					thread.join(5000);
					waiting += thread.isAlive() ? 1 : 0;
				}
			}
			assertEquals(0, waiting);
		} finally {
			Receiver_ss.isNet = true;
			shadowOf(connectivity).setActiveNetworkInfo(online);
		}
	}

	/**
	 * Counts every logged request line holding act=learnc. The refused-session test compares this
	 * count before and after opening the screen.
	 */
	private static long balanceRequests() {
		return ApiServer.accessLog().stream().filter(line -> line.contains("act=learnc")).count();
	}

	@Test
	public void anUnpaidRechargeFailsAndTheBalanceStays() {
		// The recharge button stays disabled until the agreement is ticked. The fifty option then
		// fails, because the unshadowed PayTask answers unpaid. The online option is refused, and
		// the balance still reads 120 afterwards.
		AppDriver app = balance().click("recharge");
		app.current(OwnerRechargeActivity.class);
		assertFalse(app.enabled("recharge"));
		app.click("agree");
		assertTrue(app.enabled("recharge"));
		// Typing then clearing leaves the amount empty, which must give the empty-amount toast
		// rather than start a payment.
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
		// With PaidPayTask active, the fifty option pays, so the balance goes from 120 to 170 once
		// back on the balance screen.
		AppDriver app = balance().click("recharge").click("fifty").click("agree").click("recharge");
		assertEquals("充值成功", lastToast(app));
		app.back().current(OwnerBalance.class);
		app.await("170 学币");
	}

	@Test
	public void whenTheServerFailsTheRecordsAreAskedThriceThenReported() {
		AppDriver app = balance();
		// failedAnswer must report 3 for Home/account_pay while the records open and settle twice.
		// The failure then surfaces as the network-error toast.
		assertEquals(3, AppDriver.failedAnswer("Home", "account_pay", () -> app.click("transaction").settle().settle()));
		assertEquals("获取数据失败，请检测网络设置！", lastToast(app));
	}
}
