/*
 * Shows UserHomeActivity, a fragment, full screen in the window's content area. The activity sets
 * no layout of its own.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * 个人主页：整屏显示 UserHomeActivity（它是一个 Fragment，返回键结束所在的这个界面）
 */
public class UserHomePage extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Skipped on recreation, where the restored fragment would otherwise be added a second
		// time.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new UserHomeActivity()).commit();
		}
	}
}
