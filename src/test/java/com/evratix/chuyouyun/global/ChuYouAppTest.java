/*
 * Tests the stored login. HasLoginUser finds only a UserSqlHelper row added as logged in,
 * Utils.getTokenString builds the token query from ChuYouApp's current user, and loginOut clears
 * that user. A user's location and area are also kept across an update. Each test starts from
 * AppDriver.newProcess().
 */
package com.evratix.chuyouyun.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evratix.chuyouyun.AppDriver;
import com.evratix.chuyouyun.bean.User;
import com.evratix.chuyouyun.db.DatabaseTableSqlHelper;
import com.evratix.chuyouyun.db.UserSqlHelper;
import com.evratix.chuyouyun.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChuYouAppTest {

	@Before
	public void newProcess() throws Exception {
		AppDriver.newProcess();
	}

	private User user(int uid, String token) {
		User user = new User();
		user.setUid(uid);
		user.setUserName("user" + uid);
		user.setOauthToken(token);
		user.setOauthTokenSecret(token + "s");
		return user;
	}

	@Test
	public void storedLoginUserIsFoundAgainAndGivesTheTokenString() {
		ChuYouApp app = (ChuYouApp) RuntimeEnvironment.getApplication();
		// An empty table, and then a row added with false, both leave no logged-in user.
		assertNull(app.HasLoginUser());
		UserSqlHelper.getInstance(app).addUser(user(7, "other"), false);
		assertNull(app.HasLoginUser());
		UserSqlHelper.getInstance(app).addUser(user(8, "tok"), true);

		User found = app.HasLoginUser();
		assertEquals(8, found.getUid());
		assertEquals("tok", found.getOauthToken());
		ChuYouApp.setMy(found);
		// The string is "&oauth_token=" plus the token, then "&oauth_token_secret=" plus the
		// secret. Here the secret is "toks", from user(8, "tok").
		assertEquals("&oauth_token=tok&oauth_token_secret=toks", Utils.getTokenString(app));

		app.loginOut();
		assertNull(ChuYouApp.getMy());
		// After loginOut both values are empty, but their keys are still sent.
		assertEquals("&oauth_token=&oauth_token_secret=", Utils.getTokenString(app));
	}

	@Test
	public void aStoredUsersLocationAndAreaKeepTheirOwnColumns() throws Exception {
		UserSqlHelper helper = UserSqlHelper.getInstance(RuntimeEnvironment.getApplication());
		User user = user(9, "tok");
		user.setArea(12);
		user.setLocation("北京 海淀");
		helper.addUser(user, true);
		// getUser takes a where clause built from the id column's name.
		assertEquals("北京 海淀", helper.getUser(DatabaseTableSqlHelper.id + "=9").getLocation());

		user.setArea(13);
		user.setLocation("上海 浦东");
		helper.updateUser(user);
		assertEquals("上海 浦东", helper.getUser(DatabaseTableSqlHelper.id + "=9").getLocation());
		// getLoginedUser sees the updated area, 13.
		assertEquals(13, helper.getLoginedUser().getArea());
	}
}
