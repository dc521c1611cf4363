/*
 * Loads the note list once, when the activity is created, and shows it in a ListView whose rows
 * open OwnerNoteDetails. The request path is a fixed endpoint plus the token string from Utils. If
 * Receiver_ss.isNet is false, a background thread waits for the flag and then repeats the request.
 * Replies become NoteHandler messages, so the list and toasts are updated on the main thread;
 * empty and failed replies only show a toast. getNetData is synchronized on the activity, so the
 * retry from the waiting thread and a call from the main thread never run their set-up at the same
 * time.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.NoteListAdapter;
import com.evratix.chuyouyun.bean.Note;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerNoteaActivity extends Activity {
	private NoteListAdapter adapter;
	private ListView note_listview;
	private TextView back_btn;
	private Thread netWaitThread;
	private NoteHandler handler;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.owner_biji_layout);
		initView();
		// Created before getNetData below, because the reply callbacks post to it.
		handler = new NoteHandler();

		path = "https://demo.learning-portal.example/index.php?app=api&mod=Home&act=getNoteList"+Utils.getTokenString(this);
		getNetData(path);
	}

	private void initView() {

		back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OwnerNoteaActivity.this.finish();
			}
		});

		note_listview = (ListView) findViewById(R.id.note_listview);
		// Without an adapter the ListView has no rows, so clicks arrive only after a SUCCESS
		// message has set adapter.
		note_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OwnerNoteaActivity.this,
						OwnerNoteDetails.class);
				Bundle bundle = new Bundle();
				// The Note for the clicked row is sent as a Parcelable under the key "data" for
				// OwnerNoteDetails to read.
				Note note=adapter.getItem(position);
				bundle.putParcelable("data", note);
				intent.putExtras(bundle);
				startActivity(intent);
				
				Log.d("DEBUG", "onItemClick position:"+position+" note title:"+note.getNote_title());
			}
		});

	}

	public void onDestroy() {
		super.onDestroy();
		// Interrupts the wait thread so it stops polling once the activity is destroyed.
		if (netWaitThread != null) {
			try {
				netWaitThread.interrupt();
			} catch (Exception e) {
			}
		}
	};

	private synchronized void getNetData(final String path) {
		try {
			if (!Receiver_ss.isNet) {
				Utils.newdialog(this);
				netWaitThread = new Thread() {
					// Polls the flag until it is true or the thread is interrupted, then calls
					// getNetData from this thread, taking the activity's lock there.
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

									// A nonzero code or JSON null data counts as empty; a missing
									// key throws JSONException and becomes a parse-error message.
									if (jsonObject.getInt("code") != 0
											|| jsonObject.get("data") == JSONObject.NULL) {
										Message msg = handler
												.obtainMessage(NoteHandler.EMPTY);
										handler.sendMessage(msg);

									} else {

										Message msg = handler
												.obtainMessage(NoteHandler.SUCCESS);
										// Passed as-is and cast to JSONArray in handleMessage, so
										// data must be an array.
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
			// Any exception while starting the request restarts the same attempt; Java locks are
			// reentrant, so the synchronized method can call itself here.
			getNetData(path);

		}

	}

	@SuppressLint("HandlerLeak")
	public class NoteHandler extends Handler {
		/**
		 * Three distinct what codes; the switch in handleMessage only needs them to differ.
		 */
		public static final int EMPTY = 0x0110;
		public static final int SUCCESS = 16;
		public static final int ERROR = 17;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				adapter = new NoteListAdapter(OwnerNoteaActivity.this,(JSONArray) msg.obj);
				// Gives the adapter the URL the list came from.
				adapter.setUrl(path);
				note_listview.setAdapter(adapter);
				break;

			case EMPTY:
				Toast.makeText(OwnerNoteaActivity.this, "暂时没有任何笔记",
						Toast.LENGTH_SHORT).show();
				break;
				
			case ERROR:
				Toast.makeText(OwnerNoteaActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
