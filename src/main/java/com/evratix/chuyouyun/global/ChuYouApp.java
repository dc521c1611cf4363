/*
 * Keeps process-wide state: its own instance for static helpers, the current user, the Oauth
 * handle and the activities to close on logout. onCreate must run before setMy, and initApi before
 * getOauth, or those calls see null.
 */
package com.evratix.chuyouyun.global;

import android.app.Activity;
import android.app.Application;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.api.Api;
import com.evratix.chuyouyun.bean.User;
import com.evratix.chuyouyun.db.UserSqlHelper;
import com.evratix.chuyouyun.exception.UserDataInvalidException;
import com.evratix.chuyouyun.utils.PreferenceUtil;
import com.evratix.chuyouyun.utils.isNet;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用全局：当前用户、接口与打开的页面
 */
public class ChuYouApp extends Application {
	private static ChuYouApp instance;
	private static User my;
	private Api.Oauth oauth;
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public void initApi() {
		// The new Api object is discarded. Constructing it only sets Api's static host to the
		// first entry of site_url, which Oauth then uses.
		new Api(getResources().getStringArray(R.array.site_url)[0]);
		oauth = new Api.Oauth();
	}

	public Api.Oauth getOauth() {
		return oauth;
	}

	/**
	 * 本地保存的已登录用户，没有则为 null
	 */
	public User HasLoginUser() {
		try {
			return UserSqlHelper.getInstance(this).getLoginedUser();
		} catch (UserDataInvalidException e) {
			// A missing local user is reported as null rather than as an exception.
			return null;
		}
	}

	public static User getMy() {
		return my;
	}

	/**
	 * 设置当前登录用户，并保存其令牌供接口调用
	 */
	public static void setMy(User user) {
		my = user;
		// Uses the static instance, so onCreate must already have run. user must be non-null
		// because its tokens are read.
		PreferenceUtil preference = PreferenceUtil.getInstance(instance);
		preference.putString("oauth_token", user.getOauthToken());
		preference.putString("oauth_token_secret", user.getOauthTokenSecret());
		preference.putInt("uid", user.getUid());
	}

	public void saveActivity(Activity activity) {
		activities.add(activity);
	}

	public boolean isNetWorkOn() {
		return isNet.isNets(this);
	}

	/**
	 * 退出登录：清除令牌与当前用户，关闭保存的页面
	 */
	public void loginOut() {
		my = null;
		PreferenceUtil.getInstance(this).clear();
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}
}
