/*
 * Shows a full-screen launch page and starts UpDataCityService when the "citys" preferences lack a
 * true "ok" flag. After a fixed delay it routes to HomeActivity or LoginActivity. The delay is a
 * LAUNCHER message posted to an ActivityHandler bound to the Worker's looper, so the routing code
 * runs on that looper rather than the main one. The Worker is quit after routing and again in
 * onDestroy, which also drops a pending LAUNCHER message so nothing opens once this page closes.
 */
package com.evratix.chuyouyun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.User;
import com.evratix.chuyouyun.global.ChuYouApp;
import com.evratix.chuyouyun.http.HttpHelper;
import com.evratix.chuyouyun.thread.Worker;
import com.evratix.chuyouyun.utils.Anim;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.UpDataCityService;

/**
 * 启动页面
 */
public class LauncherActivity extends Activity {

	private static final String TAG = LauncherActivity.class.getSimpleName();
	/**
	 * Delay in milliseconds before LAUNCHER is handled.
	 */
	private static int LAUNCHER_TIME = 2000;
	private static final int LAUNCHER = 0;
	// 城市数据是否已加载的标记
	private SharedPreferences sp;
	private ActivityHandler handler = null;
	private Worker thread = null;
	protected static final int NOTNETWORK = 4 * 1;// 无网络

	// 线程间传递消息标记
	protected static int INIT_OK = 0; // 初始化完成
	protected static int AUTHING = 1; // 正在认证
	protected static int AUTH_DONE = 2; // 认证完成
	protected static int AUTH_ERROR = 3; // 认证错误

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.launcher_layout);
		// 判断网络
		Receiver_ss.isnet(this);
		handler = new ActivityHandler(getMainLooper());
		sp = getSharedPreferences("citys", Context.MODE_PRIVATE);
		// 如果没有城市的数据,则进行刷新
		if (sp.getBoolean("ok", false) == false) {
			// 服务
			Intent intent = new Intent(this, UpDataCityService.class);
			startService(intent);

		}
		initApp();
		// context
		HttpHelper.setContext(getApplicationContext());

	}

	private void initApp() {
		thread = new Worker((ChuYouApp) getApplicationContext());
		// Replaces the main-looper handler made in onCreate, so both the pending message and
		// handleMessage belong to the Worker's looper.
		handler = new ActivityHandler(thread.getLooper());
		Message msg = handler.obtainMessage(LAUNCHER);
		handler.sendMessageDelayed(msg, LAUNCHER_TIME);
	}

	@Override
	protected void onDestroy() {
		// 启动页提前关闭(如按返回键)时不再进入下一页面
		handler.removeMessages(LAUNCHER);
		thread.quit();
		super.onDestroy();
	}

	/**
	 * 主线程与消息处理线程之间交互
	 * 
	 */
	private final class ActivityHandler extends Handler {
		public ActivityHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LAUNCHER:
				ChuYouApp app = thread.getApp();
				app.initApi();
				// 确认是否登录过
				Intent intent = null;
				// A stored user is installed with ChuYouApp.setMy and leads to HomeActivity; null
				// leads to LoginActivity.
				User loginUser = app.HasLoginUser();
				if (loginUser != null) {
					ChuYouApp.setMy(loginUser);
					intent = new Intent(LauncherActivity.this, HomeActivity.class);
				} else {
					intent = new Intent(LauncherActivity.this, LoginActivity.class);
				}
				// 从启动页面到主页
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				thread.quit();
				Anim.in(LauncherActivity.this);
				finish();
				break;
			default:
				break;
			}
		}

	}
}
