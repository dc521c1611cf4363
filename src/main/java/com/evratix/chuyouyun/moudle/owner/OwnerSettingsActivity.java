/*
 * Shows the signed-in user's settings page: name, avatar, learning-coin balance, links to the
 * profile, balance, bank card and password screens, and logout. Each onResume reloads the profile
 * and the balance through NetComTools JSON requests. When Receiver_ss.isNet is false, a request
 * shows a dialog and starts a thread that waits for connectivity and then calls the request again.
 * Failed requests retry under separate counters bounded by MAX_RETRIES, and onDestroy interrupts
 * any thread still waiting.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.activity.LoginActivity;
import com.evratix.chuyouyun.bean.User;
import com.evratix.chuyouyun.db.UserSqlHelper;
import com.evratix.chuyouyun.global.ChuYouApp;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.widget.CustomShapeImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerSettingsActivity extends Activity implements
		android.view.View.OnClickListener {
	
	private TextView back_btn;// 标题栏返回按钮
	private RelativeLayout user_info;// 个人信息
	private TextView user_name;// 个人姓名
	private RelativeLayout my_balance;// 我的余额
	private TextView balance;// 余额
	private RelativeLayout my_bank;// 我的银行卡
	private RelativeLayout change_pwd;// 修改密码
	private Button exit_btn;// 退出
	private CustomShapeImageView user_photo;//用户头像
	
	/**
	 * Each field holds at most one connectivity-wait thread per request type; a new wait
	 * interrupts the previous one.
	 */
	private Thread netWaitThread;
	private Thread balanceWaitThread;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	/**
	 * The two counters are separate so profile and balance failures do not use up each other's
	 * retries.
	 */
	private int userRetries, balanceRetries;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChuYouApp app = (ChuYouApp) getApplicationContext();
		app.saveActivity(OwnerSettingsActivity.this);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_settings);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the name, avatar and balance after the user returns
		// from a sub-screen.
		initUser();
		balanceRetries = 0;
		// The first call already takes one count. The counter goes 0 to 1, one retry takes it to
		// 2, and then 2 < 2 fails, so the balance gets two attempts in all.
		if (balanceRetries++ < MAX_RETRIES && !isFinishing()) {
			getBalance();
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		user_info = (RelativeLayout) findViewById(R.id.user_info);
		user_info.setOnClickListener(this);
		user_name = (TextView) findViewById(R.id.user_name);
		my_balance = (RelativeLayout) findViewById(R.id.my_balance);
		my_balance.setOnClickListener(this);
		balance = (TextView) findViewById(R.id.balance);
		my_bank = (RelativeLayout) findViewById(R.id.my_bank);
		my_bank.setOnClickListener(this);
		change_pwd = (RelativeLayout) findViewById(R.id.change_pwd);
		change_pwd.setOnClickListener(this);
		exit_btn = (Button) findViewById(R.id.exit_btn);
		exit_btn.setOnClickListener(this);
		user_photo=(CustomShapeImageView)findViewById(R.id.user_photo);
	}

	/**
	 * 获取个人信息
	 */
	private void initUser() {
		ChuYouApp ap = (ChuYouApp) getApplicationContext();
		User my = ChuYouApp.getMy();
		String urlString = "http://demo.learnhub.example/index.php?app=api&mod=User&act=show" + Utils.getTokenString(OwnerSettingsActivity.this);
		urlString += "&user_id=" + my.getUid();
		// userRetries is reset without counting the first call. Retries move it 0 to 1 and 1 to 2,
		// then stop, so the profile gets three attempts in all.
		userRetries = 0;
		getUserInfo(urlString);
		Log.i("用户id=--------", my.getUid() + "");
		Log.i("获取用户资料 url-------", urlString);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (netWaitThread != null) {
			try {
				netWaitThread.interrupt();
			} catch (Exception e) {
				
			}
		}
		if (balanceWaitThread != null) {
			try {
				balanceWaitThread.interrupt();
			} catch (Exception e) {
				
			}
		}
	}
	/**
	 * 获取个人资料
	 */
	private void getUserInfo(final String path) {
			try {
				if(!Receiver_ss.isNet){
					Utils.newdialog(OwnerSettingsActivity.this);
					if (netWaitThread != null) {
						netWaitThread.interrupt();
					}
					netWaitThread = new Thread(){
						@Override
						public void run() {
							// Spins until the network flag turns true or onDestroy interrupts the
							// thread, then repeats the request from this background thread.
							while (!Receiver_ss.isNet) {
								if (isInterrupted()) {
									return;
								}
							}
							getUserInfo(path);
						}
					};
					netWaitThread.start();
				}else{
					NetComTools.getInstance(OwnerSettingsActivity.this).getNetJson(path,new JsonDataListener(){
						@Override
						public void OnReceive(JSONObject sourceJson) {
							try {
								int code=sourceJson.getInt("code");
								// Only code 0 with a non-null data object updates the view; any
								// other reply shows the server's msg and is not retried.
								if(code==0&&sourceJson.get("data")!=JSONObject.NULL){
									JSONObject jObject = sourceJson
											.getJSONObject("data");
									user_name.setText(jObject.getString("uname"));//设置用户姓名
									 //设置头像
									 NetComTools.getInstance(OwnerSettingsActivity.this).loadNetImage(user_photo, jObject.getString("avatar_middle"), R.drawable.techer, 0, 0);
									
								}else{
									Toast.makeText(OwnerSettingsActivity.this, sourceJson.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Parsing or view errors in the reply retry the request while the
								// retry budget lasts and the activity is not finishing.
								if (userRetries++ < MAX_RETRIES && !isFinishing()) {
									getUserInfo(path);
								}
							}
						}

						@Override
						public void OnError(String error) {
							if (userRetries++ < MAX_RETRIES && !isFinishing()) {
								getUserInfo(path);
							}
						}
						
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (userRetries++ < MAX_RETRIES && !isFinishing()) {
					getUserInfo(path);
				}
			}
			
	}

	private void getBalance() {
		String url = "http://demo.learnhub.example/index.php?app=api&mod=Home&act=learnc"
				+ Utils.getTokenString(this);
			try {
				if(!Receiver_ss.isNet){
					Utils.newdialog(OwnerSettingsActivity.this);
					if (balanceWaitThread != null) {
						balanceWaitThread.interrupt();
					}
					balanceWaitThread = new Thread(){
						@Override
						public void run() {
							// Same wait-then-retry loop as the profile request, controlled by
							// balanceWaitThread.
							while (!Receiver_ss.isNet) {
								if (isInterrupted()) {
									return;
								}
							}
							getBalance();
						}
					};
					balanceWaitThread.start();
				}else{
					NetComTools.getInstance(OwnerSettingsActivity.this).getNetJson(url, new JsonDataListener(){
						@Override
						public void OnReceive(JSONObject sourceJson) {
							try {
								// The balance value is shown as returned, with the coin unit
								// added; a missing field throws JSONException and leads to a
								// retry.
								if(sourceJson.getInt("code")==0&&sourceJson.get("data")!=JSONObject.NULL){									
									JSONObject jsonObject = (JSONObject) sourceJson.get("data");
									balance.setText(jsonObject.getString("balance") + " 学币");									
								}else{
									Toast.makeText(OwnerSettingsActivity.this, sourceJson.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (balanceRetries++ < MAX_RETRIES && !isFinishing()) {
									getBalance();
								}
							}
						}

						@Override
						public void OnError(String error) {
							if (balanceRetries++ < MAX_RETRIES && !isFinishing()) {
								getBalance();
							}
						}
						
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (balanceRetries++ < MAX_RETRIES && !isFinishing()) {
					getBalance();
				}
			}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		// Back closes the screen; returning false leaves other keys to default handling.
		return false;

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.user_info:// 个人信息
			intent.setClass(OwnerSettingsActivity.this, OwnerUserInfo.class);
			startActivity(intent);
			break;
		case R.id.my_balance:// 我的余额
			intent.setClass(OwnerSettingsActivity.this, OwnerBalance.class);
			startActivity(intent);
			break;
		case R.id.my_bank:// 我的银行卡
			intent.setClass(OwnerSettingsActivity.this, OwneBankCard.class);
			startActivity(intent);
			break;
		case R.id.change_pwd:// 修改密码
			intent.setClass(OwnerSettingsActivity.this, OwnerChangePwd.class);
			startActivity(intent);
			break;
		case R.id.exit_btn:// 退出账号
			ChuYouApp.getMy();
			UserSqlHelper helper = UserSqlHelper
					.getInstance(OwnerSettingsActivity.this);
			// Logout clears the locally stored user, opens the login screen, and then calls
			// loginOut on the application object.
			helper.clear();
			intent.setClass(OwnerSettingsActivity.this, LoginActivity.class);
			startActivity(intent);
			ChuYouApp ap = (ChuYouApp) getApplicationContext();
			ap.loginOut();
			break;
		default:
			break;
		}

	}

}
