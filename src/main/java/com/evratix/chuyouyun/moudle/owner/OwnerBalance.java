/*
 * Shows the user's balance from the learnc API and opens the withdraw, recharge and transaction
 * screens. onResume resets the retry counter and calls getBalance every time the screen comes
 * back. When offline, getBalance replaces any waiting thread with one that polls isNet.isNets and
 * then calls getBalance again. When online, a success writes the balance to the label and to the
 * static money field. Every failure goes through retry, which requests again a limited number of
 * times before showing a toast.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerBalance extends Activity implements OnClickListener {
	private static final String TITLE = "我的余额";
	private TextView back_btn;
	private TextView title_name;
	private TextView balance;
	private RelativeLayout crash;
	private RelativeLayout recharge;
	private RelativeLayout transaction;
	/**
	 * This field is static, so all instances share the last balance received. It stays null until
	 * a request succeeds, and it is passed on as the "balance" extra.
	 */
	private static String money;
	private Thread waitThread;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	/**
	 * Counts the retries in the current round. It is reset in onResume.
	 */
	private int retries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.owner_balance);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here gives each return to the screen its full MAX_RETRIES.
		retries = 0;
		getBalance();
	}

	private void initView() {
		back_btn = (TextView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		balance = (TextView) findViewById(R.id.balance);
		crash = (RelativeLayout) findViewById(R.id.crash);
		recharge = (RelativeLayout) findViewById(R.id.recharge);
		transaction = (RelativeLayout) findViewById(R.id.transaction);
		back_btn.setOnClickListener(this);
		title_name.setText(TITLE);
		crash.setOnClickListener(this);
		recharge.setOnClickListener(this);
		transaction.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (waitThread != null) {
			try {
				waitThread.interrupt();
			} catch (Exception e) {

			}

		}
	}

	private void getBalance() {
		try {
			if (!Receiver_ss.isNet) {
				Utils.newdialog(OwnerBalance.this);
				// Any earlier waiting thread is interrupted, so only one thread polls at a time.
				if (waitThread != null) {
					waitThread.interrupt();
				}
				waitThread = new Thread() {
					public void run() {
						// wait until the network is back, then retry
						while (!isNet.isNets(OwnerBalance.this)) {
							if (isInterrupted()) {
								return;
							}
						}
						// getBalance runs again on this waiting thread.
						getBalance();

					};
				};
				waitThread.start();
			} else {
				String url = "http://demo.example/index.php?"
						+ "app=api&mod=Home&act=learnc"
						+ Utils.getTokenString(OwnerBalance.this);

				NetComTools.getInstance(OwnerBalance.this).getNetJson(url,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject jsonObject) {
								try {
									if (jsonObject.getInt("code") == 0
											&& jsonObject.get("data") != JSONObject.NULL) {
										money = ((JSONObject) jsonObject
												.get("data"))
												.getString("balance");
										// For example, a balance of "12.5" is shown as "12.5 学币".
										balance.setText(money + " 学币");
									} else {
										// The server's msg is passed on. optString gives an empty
										// string when msg is absent.
										retry(jsonObject.optString("msg"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									retry("获取数据失败，请检测网络设置！");
								}
							}

							@Override
							public void OnError(String error) {
								retry("获取数据失败，请检测网络设置！");

							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			retry("获取数据失败，请检测网络设置！");
		}
	}

	/**
	 * 界面还在时有限次重试，用完才提示
	 */
	private void retry(String error) {
		// The post-increment allows two retries. On the first failure retries goes from 0 to 1 and
		// the request is repeated. On the second it goes from 1 to 2 and the request is repeated
		// again. On the third, 2 < 2 is false, so the toast is shown. The toast also appears at
		// once if the activity is finishing.
		if (retries++ < MAX_RETRIES && !isFinishing()) {
			getBalance();
		} else {
			Utils.showToast(this, error);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.crash:
			intent = new Intent(OwnerBalance.this, OwnerCrashActivity.class);
			// money is still null here if no balance has arrived yet.
			intent.putExtra("balance", money);
			startActivity(intent);
			break;
		case R.id.recharge:
			intent = new Intent(OwnerBalance.this, OwnerRechargeActivity.class);
			startActivity(intent);
			break;
		case R.id.transaction:
			intent = new Intent(OwnerBalance.this,
					OwnerTransactionActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
