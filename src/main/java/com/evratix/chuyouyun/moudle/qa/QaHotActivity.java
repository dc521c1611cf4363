/*
 * Lists Q&A items for the wdtype given in the launching intent, loaded once when the screen opens.
 * getNetData waits on a polling thread while Receiver_ss.isNet is false, otherwise requests JSON
 * through NetComTools. The listener parses the data array into Qa objects before posting what 1
 * with that list, or posts what 0 with error text. Failures go to retry, which limits the number
 * of attempts. handler creates or updates a QaListAdapter and then flips visibility with
 * showListView.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Qa;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QaHotActivity extends Activity implements View.OnClickListener {
	private TextView mBack;
	private ListView mQaList;
	private QaListAdapter adapter;
	private int wdtype = 0;

	private LinearLayout refresh_layout;
	/**
	 * Static, so its value is shared by every instance of this activity; it chooses between
	 * creating a new adapter and updating the existing one.
	 */
	private static boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qa_hotweek);
		wdtype = getIntent().getIntExtra("wdtype", 0);
		mBack = (TextView) findViewById(R.id.title_back);
		mBack.setOnClickListener(this);

		refresh_layout = (LinearLayout) findViewById(R.id.refresh_layout);

		mQaList = (ListView) findViewById(R.id.listview);
		String path = "http://demo.edu-platform.example/index.php?app=api&mod=Wenda&act=sevendayHot"
				+ Utils.getTokenString(this);
		// Example: extra wdtype 2 appends "&wdtype=2"; without the extra, 0 is sent.
		path += "&wdtype=" + wdtype;
		getNetData(path);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	private Thread netWaitThread;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	private int retries;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (netWaitThread != null) {
			try {
				// Ends the wait loop, which checks isInterrupted on each pass.
				netWaitThread.interrupt();
			} catch (Exception e) {

			}
		}
	}

	public void getNetData(final String path) {
		try {
			if (!(Receiver_ss.isNet)) {
				Utils.newdialog(this);
				netWaitThread = new Thread() {
					public void run() {
						while (true) {
							if (isNet.isNets(QaHotActivity.this)) {
								break;
							}
							// 界面已关闭：不再等待
							if (isInterrupted()) {
								return;
							}
						}
						getNetData(path);
					}
				};
				netWaitThread.start();
			} else {
				NetComTools.getInstance(this).getNetJson(path,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject jsonObject) {
								try {
									int code = jsonObject.getInt("code");
									if (code != 0
											|| jsonObject.get("data") == JSONObject.NULL) {
										Message message = handler
												.obtainMessage(0);
										// Server error text is read from the message key and shown
										// as a long toast, without a retry.
										message.obj = jsonObject
												.getString("message");
										handler.sendMessage(message);
										return;
									}
									JSONArray arr = jsonObject
											.getJSONArray("data");
									// All items are parsed before anything is posted, so one bad
									// element sends the whole reply to retry and posts no list.
									ArrayList<Qa> list = new ArrayList<Qa>();

									for (int i = 0; i < arr.length(); i++) {
										JSONObject obj = arr.getJSONObject(i);
										Qa qa = new Qa(obj);
										list.add(qa);

									}
									Message message = handler.obtainMessage(1);
									message.obj = list;
									handler.sendMessage(message);
								} catch (JSONException e) {
									e.printStackTrace();
									retry(path);
								}

							}

							@Override
							public void OnError(String error) {
								retry(path);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
			retry(path);
		}

	}

	// 界面还在时有限次重试，用完才提示
	private void retry(String path) {
		// Trace: with MAX_RETRIES 2 the counter passes at 0 and 1 and fails at 2, giving at most
		// three requests in total; a finishing activity gets the failure text at once.
		if (retries++ < MAX_RETRIES && !isFinishing()) {
			getNetData(path);
			return;
		}
		handler.sendMessage(handler.obtainMessage(0, getString(R.string.get_server_data_faile)));
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(QaHotActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				if (isFirst) {
					adapter = new QaListAdapter(QaHotActivity.this,
							(ArrayList<Qa>) msg.obj);
					mQaList.setAdapter(adapter);
				} else {
					adapter.setData((ArrayList<Qa>) msg.obj);
					adapter.notifyDataSetChanged();
				}
				showListView();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Flips between the list and the loading layout based on the list's current visibility, so two
	 * calls return to the state they started from.
	 */
	private void showListView() {
		if (mQaList.getVisibility() == View.VISIBLE) {
			// 显示提示动画
			mQaList.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.VISIBLE);
		} else {
			// 显示列表
			mQaList.setVisibility(View.VISIBLE);
			refresh_layout.setVisibility(View.GONE);
		}
	}
}
