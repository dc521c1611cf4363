/*
 * Covers start-up and the home screen. It checks that the splash leads to login and fetches the
 * area lists, marked by "ok" in the "citys" preferences, and that the fetch waits while offline
 * until Receiver_ss.isnet runs with the network back. It also covers back on the splash, the login
 * surviving a relaunch, the login form's checks, the bottom tabs, double-back exit and logout.
 * Tests drive the app through AppDriver and check the current activity, the screen text or the
 * toasts.
 */
package com.evratix.chuyouyun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evratix.chuyouyun.AppDriver;
import com.evratix.chuyouyun.moudle.owner.OwnerSettingsActivity;
import com.evratix.chuyouyun.utils.Receiver_ss;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void theSplashLeadsToLoginAndTheFirstRunFetchesTheAreaLists() {
		AppDriver app = AppDriver.startAt(LauncherActivity.class);
		// A null current() becomes an empty string, so the assertion fails instead of reading the
		// text of some other screen.
		assertEquals("出游云", app.current(LauncherActivity.class) == null ? "" : app.screen());

		// 2100 ms of the Robolectric clock is enough for the splash to move on to login and for
		// the area fetch to set its flag.
		app.idleFor(2100).current(LoginActivity.class);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("citys", Context.MODE_PRIVATE)
				.getBoolean("ok", false));
	}

	@Test
	public void aFirstStartOfflineFetchesTheAreaListsWhenTheNetworkIsBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so that it can be put back after the offline start.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		AppDriver app = AppDriver.startAt(LauncherActivity.class).idleFor(2100);
		assertFalse(context.getSharedPreferences("citys", Context.MODE_PRIVATE).getBoolean("ok", false));

		shadowOf(cm).setActiveNetworkInfo(online);
		// isnet is called by hand once the network is restored. The loop then waits for the
		// deferred fetch to set "ok".
		Receiver_ss.isnet(context);
		// Each of at most 50 rounds advances the Robolectric clock by 100 ms and also sleeps 100
		// ms of real time. Work posted to the main looper and work on other threads can then both
		// progress, for about 5 s of real time at most.
		for (int i = 0; i < 50 && !context.getSharedPreferences("citys", Context.MODE_PRIVATE).getBoolean("ok", false); i++) {
			app.idleFor(100);
			Thread.sleep(100);
		}
		assertTrue(context.getSharedPreferences("citys", Context.MODE_PRIVATE).getBoolean("ok", false));
	}

	@Test
	public void backOnTheSplashLeavesTheAppClosed() {
		// Back on the splash closes it before the 2100 ms are up. current() then throws
		// IndexOutOfBoundsException because no activity is left open.
		AppDriver app = AppDriver.startAt(LauncherActivity.class).back().idleFor(2100).settle();
		assertThrows(IndexOutOfBoundsException.class, app::current);
	}

	@Test
	public void aRecreatedHomeShowsItsTabOnce() {
		AppDriver app = AppDriver.launch().login("alice@demo.example", "alice123").await("界面设计大全");
		app.recreate().await("界面设计大全");
		// After recreate the home screen still holds one fragment, so the tab was not added a
		// second time.
		assertEquals(1, app.current(HomeActivity.class).getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void loggingInOpensTheAlbumListAndTheNextStartGoesStraightHome() {
		AppDriver app = AppDriver.launch().login("alice@demo.example", "alice123");
		app.current(HomeActivity.class);
		app.await("界面设计大全");

		// A relaunch goes straight home, which shows that the login was stored.
		app.relaunch().current(HomeActivity.class);
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersMessage() {
		AppDriver app = AppDriver.launch().login("", "");
		assertEquals("请输入账号", app.toasts().get(app.toasts().size() - 1));
		app.login("alice@demo.example", "wrong").settle();
		assertEquals("账号或密码错误", app.toasts().get(app.toasts().size() - 1));
		app.current(LoginActivity.class);
	}

	@Test
	public void theRegisterScreensHandOnTheAccountAndOpenTheMeTab() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		// Extras in the form the register screens use: name and pwd fill the form, and current 4
		// selects the tab that shows bob and his empty purchase list.
		intent.putExtra("name", "bob@demo.example").putExtra("pwd", "bob123").putExtra("flag", 0).putExtra("current", 4);
		AppDriver app = AppDriver.launch().start(intent).click("login_btn");
		app.current(HomeActivity.class);
		app.await("暂无购买的课程和专辑").await("bob");
	}

	@Test
	public void eachTabShowsItsListFromTheServer() {
		AppDriver app = AppDriver.launch().login("alice@demo.example", "alice123");
		app.click("home_bottom_courses").await("界面设计进阶");
		app.click("home_bottom_lecturer").await("王老师");
		app.click("home_bottom_qa").await("界面设计用什么工具？");
		app.click("home_bottom_owner").await("alice").await("设计师成长");
		app.click("home_bottom_special").await("界面设计大全");
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		AppDriver app = AppDriver.launch().login("alice@demo.example", "alice123");
		app.back();
		assertEquals("再按一次退出程序", app.toasts().get(app.toasts().size() - 1));
		// The current security manager is kept so that the finally block can restore it for the
		// other tests.
		SecurityManager before = System.getSecurityManager();
		final int[] exit = { -1 };
		// This manager allows everything except exit. It records the exit status and throws, so
		// the app's System.exit ends only the back() call and not the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		try {
			app.back();
		} catch (SecurityException e) {
			// the app ended its process
		} finally {
			System.setSecurityManager(before);
		}
		// Still -1 would mean exit was never called; 0 is the status expected.
		assertEquals(0, exit[0]);
	}

	@Test
	public void loggingOutReturnsToLoginAndSoDoesTheNextStart() {
		AppDriver app = AppDriver.launch().login("alice@demo.example", "alice123");
		app.click("home_bottom_owner").await("alice");
		app.click("system_set").current(OwnerSettingsActivity.class);
		app.await("120").click("exit_btn").current(LoginActivity.class);

		// After logout a relaunch lands on login, so the stored login was cleared.
		app.relaunch().current(LoginActivity.class);
	}
}
