/*
 * Drives the account screens end to end under Robolectric against the API stub: registration by
 * email and by phone, the checks each form makes before it sends, password reset by phone or by
 * email, and how a failing save is retried. Each test starts from AppDriver.launch(), types and
 * clicks its way through the screens, and then checks the newest toast, the current activity or
 * the screen text. SMS codes are read back from LoginApi.lastCode. The stub's access log is read
 * to check that the password appears in no logged request line and that it went out over https.
 */
package com.evratix.chuyouyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import android.widget.EditText;

import com.evratix.chuyouyun.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import apistub.ApiServer;
import apistub.LoginApi;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * With no toast yet, get(-1) throws IndexOutOfBoundsException, so callers use this only after
	 * an action that should have shown one.
	 */
	private static String lastToast(AppDriver app) {
		return app.toasts().get(app.toasts().size() - 1);
	}

	/** Taps "send code" and waits for the server's answer (the SMS is read from the server's log). */
	private static AppDriver sendCode(AppDriver app, String expectedToast) {
		// The toast count is taken first so that the loop below can see a new toast by the list
		// growing; the same text may already be in the list from an earlier send.
		int before = app.toasts().size();
		// Awaiting the countdown text on the button shows the tap was taken before the toast is
		// polled.
		app.click("send_code").await("s后重发");
		// There are at most 20 settle rounds, ending as soon as the list grows. If no toast comes,
		// the assertion compares with an older toast, or throws if there was none.
		for (int i = 0; i < 20 && app.toasts().size() == before; i++) {
			app.settle();
		}
		assertEquals(expectedToast, lastToast(app));
		return app;
	}

	/** The password went to the server in no URL (no log line holds it), and over TLS. */
	private static void assertSentInBodiesOverHttps(String password) {
		// Log entries have the form method, scheme, path (see the entry below). A password sent in
		// a query string would therefore show up in some line and fail here.
		for (String line : ApiServer.accessLog()) {
			assertFalse(line, line.contains(password));
		}
		// The exact entry needs a POST with no query string, made over https.
		assertTrue(ApiServer.accessLog().contains("POST https /index.php"));
	}

	@Test
	public void anAccountRegisteredByEmailLogsIn() {
		AppDriver app = AppDriver.launch().click("register_btn").click("email_reg");
		app.current(EmailRegisterActivity.class);
		// a one-letter name before a domain of several parts is a valid address
		app.type("email", "c@mail.carol.test").type("user_name", "carol").type("pwd", "carol123").click("reg_btn");
		assertEquals("注册成功", lastToast(app));

		// The login button is clicked without typing. The test relies on the register screen
		// having handed the new account to the login form.
		app.idleFor(1000).current(LoginActivity.class);
		app.click("login_btn").current(HomeActivity.class);
		app.await("carol");
		assertSentInBodiesOverHttps("carol123");
	}

	@Test
	public void emailRegistrationRefusesEmptyOrMalformedFieldsAndATakenName() {
		AppDriver app = AppDriver.launch().click("register_btn").click("email_reg");
		// Each click fixes one field at a time and checks the resulting toast, in this order:
		// email, user name, password, then the server-side check for a taken name ("alice" already
		// exists on the stub).
		app.type("email", "carol@").type("user_name", "carol").type("pwd", "carol123").click("reg_btn");
		assertEquals("请输入正确的邮箱地址", lastToast(app));
		app.type("email", "carol@mail.test").type("user_name", "").click("reg_btn");
		assertEquals("请输入正确的用户名", lastToast(app));
		app.type("user_name", "carol").type("pwd", "").click("reg_btn");
		assertEquals("请输入正确的密码", lastToast(app));
		app.type("user_name", "alice").type("pwd", "carol123").click("reg_btn");
		assertEquals("该用户名已被使用", lastToast(app));
		app.current(EmailRegisterActivity.class);

		// offline the button is given back for the next try
		shadowOf((ConnectivityManager) app.current().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The click is made while offline; the assertion expects reg_btn to be clickable again
		// afterwards.
		app.type("user_name", "carol").click("reg_btn");
		assertTrue(app.current().findViewById(com.evratix.chuyouyun.R.id.reg_btn).isClickable());
	}

	@Test
	public void anAccountRegisteredByPhoneLogsIn() {
		AppDriver app = AppDriver.launch().click("register_btn");
		app.type("phone_number", "13900000009").click("get_phone_code");
		app.current(GetPhoneCode.class);
		// Awaiting the registration title first shows that GetPhoneCode was opened in its register
		// mode before the code is sent.
		sendCode(app.await("注册"), "验证码已发送，请注意查收");
		// The stub records the code it sent for each number, so the test types the real code and
		// not a guess.
		app.type("mes_code", LoginApi.lastCode("13900000009")).click("next_btn").current(PhoneRegDone.class);
		app.type("et_pwd", "dave123").type("et_confirm_pwd", "dave123").click("done_btn");
		assertEquals("注册成功", lastToast(app));

		app.current(LoginActivity.class);
		app.click("login_btn").current(HomeActivity.class);
		// The home screen shows the phone number, since the account was made with no separate user
		// name.
		app.await("13900000009");
	}

	@Test
	public void phoneRegistrationRefusesABadNumberAndTellsWhenTheCodeIsNotSent() {
		AppDriver app = AppDriver.launch().click("register_btn");
		app.click("get_phone_code");
		assertEquals("请输入您的手机号码", lastToast(app));
		// A ten-digit number fails the format check before any request is sent.
		app.type("phone_number", "1230000000").click("get_phone_code");
		assertEquals("手机号码格式不正确", lastToast(app));

		// 13800000001 already exists on the stub. So "next" before any code gives the "get the
		// code first" toast, and sending gives the server's "already registered" toast instead of
		// the sent one.
		app.type("phone_number", "13800000001").click("get_phone_code").current(GetPhoneCode.class);
		app.click("next_btn");
		assertEquals("请先获取短信验证码", lastToast(app));
		sendCode(app, "该手机号已被注册");
	}

	@Test
	public void aPasswordResetByPhoneLogsInWithTheNewPasswordOnly() {
		AppDriver app = AppDriver.launch().click("forget_pwd");
		app.type("phone", "13800000001").click("next_btn").current(GetPhoneCode.class);
		sendCode(app.await("找回密码"), "验证码已发送，请注意查收");
		// A wrong code ("x"), and later mismatched passwords, each leave the user on the same step
		// with a toast.
		app.type("mes_code", "x").click("next_btn");
		assertEquals("验证码错误", lastToast(app));
		app.type("mes_code", LoginApi.lastCode("13800000001")).click("next_btn").current(GetPwdDone.class);
		app.type("et_pwd", "new456").type("et_confirm_pwd", "new457").click("done_btn");
		assertEquals("密码不一致", lastToast(app));
		app.type("et_confirm_pwd", "new456").click("done_btn");
		assertEquals("密码修改成功！", lastToast(app));

		// settle() lets the server's refusal of the old password arrive before its toast is read.
		app.login("alice@demo.example", "alice123").settle();
		assertEquals("账号或密码错误", lastToast(app));
		app.login("alice@demo.example", "new456").current(HomeActivity.class);
		assertSentInBodiesOverHttps("new456");
	}

	@Test
	public void aResetTheServerFailsIsTriedTwiceMoreThenReportedOnce() {
		// GetPwdDone is opened straight away with the phone and code extras, which skips the code
		// step.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetPwdDone.class);
		AppDriver app = AppDriver.launch().start(intent.putExtra("phone", "13800000001").putExtra("code", "1"));
		// failedAnswer makes the stub fail Login/savePwd while the action runs and returns how
		// many such requests arrived: 3, that is one try and two retries. The two settle() calls
		// give the retries time.
		assertEquals(3, AppDriver.failedAnswer("Login", "savePwd",
				() -> app.type("et_pwd", "new456").type("et_confirm_pwd", "new456").click("done_btn").settle().settle()));
		// Three failed requests still give a single network-error toast.
		assertEquals(1, Collections.frequency(app.toasts(), "获取数据失败，请检测网络设置！"));
	}

	@Test
	public void recoveryByEmailAnswersKnownAndUnknownEmailsAndLinksToThePhoneWay() {
		AppDriver app = AppDriver.launch().click("forget_pwd").click("get_email");
		app.current(GetPwdByEmailActivity.class);
		// An empty email is reported as an error on the field itself, not as a toast.
		app.click("next_btn");
		assertEquals("邮箱不能为空！", ((EditText) app.current().findViewById(com.evratix.chuyouyun.R.id.email)).getError().toString());
		app.type("email", "nobody@demo.example").click("next_btn");
		assertEquals("该邮箱未注册", lastToast(app));
		app.type("email", "bob@demo.example").click("next_btn");
		assertEquals("申请成功！", lastToast(app));

		app.click("phone").current(GetPwdByPhoneActivity.class);
		assertTrue(app.screen().contains("手机找回密码"));
	}
}
