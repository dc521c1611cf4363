/*
 * Loads the user's transaction records and shows them in a list. onCreate binds the views, wires a
 * GetJsonHandler to the list view and the adapter, then calls initData. initData waits on a
 * background thread while there is no network, or else requests the records through NetComTools.
 * Parsed TransactionRecords go to the adapter, and the handler is told SUCCESS or EMPTY. Request
 * and parse failures go through retry, which re-runs initData a bounded number of times before
 * showing a toast.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.OwnerTransactionAdapter;
import com.evratix.chuyouyun.bean.TransactionRecords;
import com.evratix.chuyouyun.handler.GetJsonHandler;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerTransactionActivity extends Activity implements
		View.OnClickListener {

	private static final String TITLE = "交易记录";
	private static final String TITLE_RIGHT = "更多记录";
	private TextView title_name;
	private TextView title_back;
	private TextView title_right;
	private ListView listview;
	private OwnerTransactionAdapter adapter;
	private Thread waitThread;
	private TextView wu_jl;
	private GetJsonHandler handler;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	/**
	 * Counts failures across all attempts and is never reset.
	 */
	private int retries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_transaction);
		initView();

		// The handler needs listview, so initView must run first; the adapter is attached before
		// initData so that responses reach the list.
		handler = new GetJsonHandler(this, listview);
		adapter = new OwnerTransactionAdapter(this);
		handler.setAdapter(adapter);
		initData();
	}

	private void initView() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_back = (TextView) findViewById(R.id.back_btn);
		title_right = (TextView) findViewById(R.id.title_right);
		listview = (ListView) findViewById(R.id.listview);
		wu_jl = (TextView) findViewById(R.id.wu_jl);

		title_name.setText(TITLE);
		title_right.setText(TITLE_RIGHT);
		// The right-hand title text is set but kept hidden.
		title_right.setVisibility(View.GONE);
		title_back.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(waitThread!=null){
			try{
				waitThread.interrupt();
			}catch(Exception e){
			}
		}
	}

	private void initData() {
		try {
			if (!Receiver_ss.isNet) {
				Utils.newdialog(this);
				waitThread = new Thread() {
					@Override
					public void run() {
						// Polls isNet.isNets on each pass; once it reports a connection, the
						// thread calls initData, and an interrupt from onDestroy ends the loop
						// early.
						while (!isNet.isNets(OwnerTransactionActivity.this)) {
							if (isInterrupted()) return;
						}
						initData();
					}
				};
				waitThread.start();
			} else {
				String path = "https://demo.eduhost.example/index.php?app=api&mod=Home&act=account_pay"
						+ Utils.getTokenString(this);
				NetComTools.getInstance(this).getNetJson(path,
						new JsonDataListener() {
							@Override
							public void OnReceive(JSONObject jsonObject) {
								try {
									int code = jsonObject.getInt("code");
									if (code == 0
											&& !jsonObject.isNull("data")) {
										List<TransactionRecords> list = new ArrayList<TransactionRecords>();
										JSONArray data = jsonObject.getJSONArray("data");
										for (int i = 0; i < data.length(); i++) {
											JSONObject obj = data.getJSONObject(i);
											int id = obj.getInt("id");
											int uid = obj.getInt("uid");
											int video_id = obj.getInt("video_id");
											// ctime is a Unix time formatted as "yyyy-MM-dd
											// HH:mm"; price is read as a double and narrowed to
											// float.
											String time = Utils.parseUnixTime(obj.getString("ctime"),"yyyy-MM-dd HH:mm");
											String title = obj.getString("title");
											float price = (float) obj.getDouble("price");
											TransactionRecords tr = new TransactionRecords(
													id, uid, video_id, time,
													price, title);
											list.add(tr);
										}
										adapter.setList(list);
										Message msg = handler.obtainMessage(GetJsonHandler.SUCCESS);
										// The message goes straight to handleMessage instead of
										// being queued, so GetJsonHandler runs inside this
										// callback.
										handler.handleMessage(msg);
									} else {
										// A non-zero code or null data is treated as no records:
										// the empty text is shown and EMPTY carries the message.
										wu_jl.setVisibility(View.VISIBLE);
										Message msg = handler.obtainMessage(GetJsonHandler.EMPTY);
										msg.obj = "没有任何记录";
										handler.handleMessage(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									retry();
								}
							}

							@Override
							public void OnError(String error) {
								retry();
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			retry();
		}
	}

	/**
	 * 界面还在时有限次重试，用完才提示
	 */
	private void retry() {
		// Post-increment: failures seen with retries at 0 and 1 re-run initData, and the third
		// sees 2 and shows the toast, so at most three attempts are made; a finishing activity
		// goes to the toast at once.
		if (retries++ < MAX_RETRIES && !isFinishing()) {
			initData();
		} else {
			Utils.showToast(this, "获取数据失败，请检测网络设置！");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen, and false is returned for every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
