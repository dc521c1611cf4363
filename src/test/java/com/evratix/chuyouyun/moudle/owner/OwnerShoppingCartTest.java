/*
 * Drives the shopping cart screen reached from the me tab. It covers buying ticked courses with
 * the balance, refusing a course dearer than the balance, deleting down to an empty cart, and a
 * cart whose load the server refused. Each test reaches the cart through cart() or its own login,
 * then checks toasts and row texts.
 */
package com.evratix.chuyouyun.moudle.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evratix.chuyouyun.AppDriver;

import apistub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shopping cart from the me tab: courses added from their details, bought with the balance. */
@RunWith(RobolectricTestRunner.class)
public class OwnerShoppingCartTest {

	/**
	 * Awaits the me tab on the account name, taken as the text before '@' in the login address. An
	 * address without '@' makes indexOf return -1, and substring then throws.
	 */
	private static AppDriver cart(String account, String password) {
		AppDriver app = AppDriver.launch().login(account, password);
		app.click("home_bottom_owner").await(account.substring(0, account.indexOf('@'))).click("shopping_cart");
		app.current(OwnerShoppingCartActivity.class);
		return app;
	}

	private static String lastToast(AppDriver app) {
		return app.toasts().get(app.toasts().size() - 1);
	}

	@Test
	public void twoCheckedCoursesAreBoughtWithTheBalance() {
		AppDriver app = cart("alice@demo.example", "alice123").await("PHP 接口设计");
		app.clickInRow("数据分析入门", "shopping_check").clickInRow("界面设计进阶", "shopping_check");
		// The two ticked courses cost 40 and 60, for a total of 100 against a balance of 120.
		app.click("shopping_button").await("100学币").await("120学币");
		app.click("agree").click("confirm");
		assertEquals("购买成功", lastToast(app));
		app.current(OwnerShoppingCartActivity.class);
		app.await("数据分析入门 | 40学币 | 已购买").await("界面设计进阶 | 60学币 | 已购买")
				.await("PHP 接口设计 | 20学币 | 未支付");

		// Only the 20-coin course is left unpaid, and the balance is now 120 - 100 = 20.
		app.clickInRow("PHP 接口设计", "shopping_check").click("shopping_button").await("20学币 | 余额： | 20学币");
	}

	@Test
	public void aCourseDearerThanTheBalanceIsRefusedAndAnEmptiedCartStillWorks() {
		AppDriver app = cart("bob@demo.example", "bob123").await("数据分析入门");
		// The second account holds 0, so the 40-coin course is refused even with the agreement
		// ticked.
		app.clickInRow("数据分析入门", "shopping_check").click("shopping_button").await("40学币").await("0学币");
		app.click("agree").click("confirm");
		assertEquals("无法购买", lastToast(app));
		app.click("cancel");

		app.clickInRow("数据分析入门", "shoppig_del");
		assertEquals("删除成功", lastToast(app));
		app.await("购物车是空的");
		// In an emptied cart, both buying after select-all and batch delete must answer with their
		// nothing-selected toasts instead of failing.
		app.click("shopping_check").click("shopping_button");
		assertEquals("请选择要购买的商品", lastToast(app));
		app.click("batch_button");
		assertEquals("请选择不需要的课程。", lastToast(app));
	}

	@Test
	public void selectAllAfterAFailedLoadLeavesTheCartUsable() throws Exception {
		AppDriver app = AppDriver.launch().login("bob@demo.example", "bob123");
		app.click("home_bottom_owner").await("bob");
		// Changing the stored token makes the cart load refused. Select-all and buy on the
		// unloaded list must still give the nothing-selected toast.
		ApiServer.store().find("users", "uid", "2").put("oauth_token", "token-elsewhere");
		app.click("shopping_cart").current(OwnerShoppingCartActivity.class);
		app.settle();
		assertEquals("请先登录", lastToast(app));
		app.click("shopping_check").click("shopping_button");
		assertTrue(app.toasts().contains("请选择要购买的商品"));
	}
}
