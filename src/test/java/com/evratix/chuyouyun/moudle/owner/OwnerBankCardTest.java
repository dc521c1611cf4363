package com.evratix.chuyouyun.moudle.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evratix.chuyouyun.AppDriver;

import apistub.ApiServer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My one bank card, from the me tab's settings; the pickers read the lists fetched at the first start. */
@RunWith(RobolectricTestRunner.class)
public class OwnerBankCardTest {

	@Test
	public void aCardIsAddedWithThePickersThenEdited() {
		AppDriver app = AppDriver.launch().login("alice@demo.example", "alice123");
		app.click("home_bottom_owner").await("alice").click("system_set").click("my_bank");
		app.current(OwneBankCard.class);
		assertTrue(app.toasts().contains("暂无任何银行卡"));

		app.click("add_btn").current(OwnerAddBankCard.class);
		app.click("confirm_btn");
		assertEquals("请填写完整的银行卡信息", app.toasts().get(app.toasts().size() - 1));
		app.type("account_name", "张丽").type("account_number", "6222000011112222").type("account_phone", "13800000001");
		app.click("bank_layout").clickRow("招商银行");
		// a province without cities and a city without districts leave the lower pickers empty
		app.click("account_province").clickRow("上海");
		assertEquals("", app.text("account_city") + app.text("account_area"));
		app.click("account_province").clickRow("江苏").await("南京市").await("玄武区");
		app.click("account_city").clickRow("苏州市");
		assertEquals("苏州市", app.text("account_city") + app.text("account_area"));
		app.click("account_province").clickRow("广东").await("广州市").await("天河区");
		app.click("account_city").clickRow("深圳市").await("南山区");
		int posts = Collections.frequency(ApiServer.accessLog(), "POST https /index.php");
		app.type("account_address", "科技园支行").click("confirm_btn");
		assertEquals("添加银行卡成功！", app.toasts().get(app.toasts().size() - 1));
		// the card went over https in a form body: the number is in no logged URL
		for (String line : ApiServer.accessLog()) {
			assertFalse(line, line.contains("6222000011112222"));
		}
		assertEquals(posts + 1, Collections.frequency(ApiServer.accessLog(), "POST https /index.php"));
		app.current(OwneBankCard.class);
		app.await("招商银行").await("6222000011112222");

		app.clickRow("招商银行").current(OwnerAddBankCard.class);
		app.await("修改我的银行卡").await("深圳市").await("南山区").await("科技园支行");
		app.click("bank_layout").clickRow("中国银行").click("confirm_btn");
		assertEquals("银行卡更新成功！", app.toasts().get(app.toasts().size() - 1));
		app.current(OwneBankCard.class);
		app.await("中国银行").await("6222000011112222");
	}
}
