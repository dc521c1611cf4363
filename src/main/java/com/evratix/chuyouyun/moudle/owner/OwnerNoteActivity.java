/*
 * Fetches a note list as JSON and shows it in a ListView, or shows a text label and a toast when
 * the reply is empty or fails. onCreate builds the request path from a fixed endpoint plus the
 * token string from Utils. onResume then starts a fetch each time the activity comes to the front.
 * When Receiver_ss.isNet is false, a background thread waits for it to turn true and then retries.
 * Replies are turned into NoteHandler messages, so all view changes happen in handleMessage on the
 * main thread, where the handler was created.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.NoteListAdapter;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerNoteActivity extends Activity {
	private NoteListAdapter adapter;
	private ListView note_listview;
	private TextView back_btn, biji_null;
	/**
	 * Built once in onCreate and also handed to the adapter on success.
	 */
	private String path;
	/**
	 * Holds only the latest waiting thread; onDestroy interrupts this one.
	 */
	private Thread netWaitThread;
	private NoteHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.owner_biji_layout);
		initView();
		// Must exist before any reply arrives; the first fetch starts in onResume, which the
		// lifecycle runs after onCreate.
		handler = new NoteHandler();
		path = "https://demo.learning-portal.example/index.php?app=api&mod=Home&act=getNoteList"+Utils.getTokenString(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches on every resume, so returning from another screen reloads the list.
		getNetData(path);
		
	}

	private void initView() {
		biji_null=(TextView) findViewById(R.id.biji_null);
		
		back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OwnerNoteActivity.this.finish();
			}
		});

		note_listview = (ListView) findViewById(R.id.note_listview);

	}

	public void onDestroy() {
		super.onDestroy();
		// Stops a pending wait-for-network thread so it does not retry after the activity is gone.
		if (netWaitThread != null) {
			try {
				netWaitThread.interrupt();
			} catch (Exception e) {
			}
		}
	};

	private void getNetData(final String path) {
		try {
			if (!Receiver_ss.isNet) {
				Utils.newdialog(this);
				netWaitThread = new Thread() {
					// Polls the flag until it turns true or the thread is interrupted; the retry
					// then runs on this background thread, not the main thread.
					public void run() {
						// wait until the network is available again, then retry
						while (!Receiver_ss.isNet) {
							if (isInterrupted()) return;
						}
						getNetData(path);
					};
				};
				netWaitThread.start();
			} else {
				NetComTools.getInstance(this).getNetJson(path,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject jsonObject) {

								try {

									// A nonzero code or a JSON null data field counts as empty; a
									// missing code or data key throws JSONException and is
									// reported as a parse error instead.
									if (jsonObject.getInt("code") != 0
											|| jsonObject.get("data") == JSONObject.NULL) {
										Message msg = handler
												.obtainMessage(NoteHandler.EMPTY);
										handler.sendMessage(msg);

									} else {

										Message msg = handler
												.obtainMessage(NoteHandler.SUCCESS);
										// The raw data value is passed on; handleMessage casts it
										// to JSONArray, so the server must send an array here.
										msg.obj = jsonObject.get("data");
										handler.sendMessage(msg);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									Message msg = handler.obtainMessage(NoteHandler.ERROR);
									msg.obj = getString(R.string.parse_data_faile);
									handler.sendMessage(msg);
								}
							}

							@Override
							public void OnError(String error) {
								Message msg = handler.obtainMessage(NoteHandler.ERROR);
								msg.obj = getString(R.string.get_server_data_faile);
								handler.sendMessage(msg);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while starting the request starts the same attempt again.
			getNetData(path);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}

		// The back key finishes the activity; false is returned for every key, so no key event is
		// marked as consumed.
		return false;
	}

	@SuppressLint("HandlerLeak")
	public class NoteHandler extends Handler {
		public static final int EMPTY = 0x0110;
		public static final int SUCCESS = 16;
		public static final int ERROR = 17;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hidden first so that a later SUCCESS clears a label left by an earlier EMPTY or
			// ERROR.
			biji_null.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:
				adapter = new NoteListAdapter(OwnerNoteActivity.this,(JSONArray) msg.obj);
				// Gives the adapter the URL the list came from.
				adapter.setUrl(path);
				note_listview.setAdapter(adapter);
				break;

			case EMPTY:
				biji_null.setText("暂时没有笔记");
				biji_null.setVisibility(View.VISIBLE);
				Toast.makeText(OwnerNoteActivity.this, "暂时没有任何笔记",
						Toast.LENGTH_SHORT).show();
				break;
				
			case ERROR:
				biji_null.setText("获取数据失败，请重试！");
				biji_null.setVisibility(View.VISIBLE);
				Toast.makeText(OwnerNoteActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
