/*
 * Fetches the user's system notifications into a list and opens a detail screen for the tapped
 * one. onCreate sets up the list with an empty adapter and calls getSystemMsg. getSystemMsg either
 * waits on a background thread until Receiver_ss.isNet turns true or issues the request through
 * NetComTools. The listener parses the JSON into SystemMsg objects, hands them to the adapter and
 * posts SUCCESS or ERROR to handler. On the main thread, handler then refreshes the list or shows
 * the empty-state text and a toast.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.OwnerSystemMsgAdapter;
import com.evratix.chuyouyun.bean.SystemMsg;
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

public class OwnerSystemMsg extends Activity {

	/**
	 * Message codes passed from the network listener to handler.
	 */
	private static final int ERROR = 0x10;
	private static final int SUCCESS = 0x11;
	private ListView listview;
	private OwnerSystemMsgAdapter adapter;
	private TextView back_btn;
	private TextView title_name;
	private static final String TITLE_NAME = "系统消息";
	private TextView te_wu;
	private Thread netWaitThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owner_system_message);
		back_btn = (TextView) findViewById(R.id.back_btn);
		te_wu = (TextView) findViewById(R.id.te_wu);
		title_name = (TextView) findViewById(R.id.title_name);
		listview = (ListView) findViewById(R.id.listview);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title_name.setText(TITLE_NAME);
		adapter = new OwnerSystemMsgAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int pos, long arg3) {
				Intent intent = new Intent(OwnerSystemMsg.this, OwnerSystemMsgDetails.class);
				Bundle bundle = new Bundle();
				// The row's view holder comes from the view tag, and clearing new_img removes the
				// row's marker before the detail screen opens. The tapped SystemMsg is passed as a
				// parcelable under the key "data", which OwnerSystemMsgDetails reads back.
				OwnerSystemMsgAdapter.SystemMsgViewHolder viewHolder = (OwnerSystemMsgAdapter.SystemMsgViewHolder) view.getTag();
				viewHolder.new_img.setImageBitmap(null);
				bundle.putParcelable("data", adapter.getItem(pos));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		String path = "https://demo.eduhost.example/index.php?app=api&mod=Home&act=notify"+ Utils.getTokenString(this);
		getSystemMsg(path);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(netWaitThread!=null){
			try{
				netWaitThread.interrupt();
			}catch(Exception e){
			}
		}
	}

	
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message first hides the empty-state text; only ERROR shows it again.
			te_wu.setVisibility(View.GONE);
			switch (msg.what) {
			case ERROR:
				te_wu.setVisibility(View.VISIBLE);
				String error = msg.obj.toString();
				Toast.makeText(OwnerSystemMsg.this, error, Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				adapter.notifyDataSetChanged();
			}
		}
	};

	private void getSystemMsg(final String path) {
			try {
				// Without network a dialog is shown and a thread spins until Receiver_ss.isNet
				// flips, then calls getSystemMsg again from that thread; an interrupt from
				// onDestroy ends the loop.
				if (!Receiver_ss.isNet) {
					Utils.newdialog(this);
					netWaitThread = new Thread() {
						@Override
						public void run() {
							while (!Receiver_ss.isNet) {
								if (isInterrupted()) return;
							}
							getSystemMsg(path);
						}
					};
					netWaitThread.start();
				} else {
					NetComTools.getInstance(this).getNetJson(path, new JsonDataListener() {

						@Override
						public void OnReceive(JSONObject jsonObject) {
							try {
								// Only code 0 with a non-null data array counts as success; any
								// other code, or a missing data field, is reported as no messages.
								int code = jsonObject.getInt("code");
								if (code == 0 && !jsonObject.isNull("data")) {
									JSONArray data = jsonObject.getJSONArray("data");
									List<SystemMsg> list = new ArrayList<SystemMsg>();
									for (int i = 0; i < data.length(); i++) {
										JSONObject obj = data.getJSONObject(i);
										int id = obj.getInt("id");
										String title = obj.getString("title");
										String content = obj.getString("body");
										// ctime is a Unix time turned into "yyyy-MM-dd HH:mm:ss";
										// an is_read value of 1 means read, and any other value
										// means unread.
										String time = Utils.parseUnixTime(obj.getString("ctime"),"yyyy-MM-dd HH:mm:ss");
										boolean isRead = obj.getInt("is_read")==1;
										SystemMsg systemMsg = new SystemMsg(id, title, content, time, isRead);
										list.add(systemMsg);
									}
									// The adapter's list is set inside the listener, and the
									// visible refresh happens when handler processes SUCCESS.
									adapter.setList(list);
									Message msg = handler.obtainMessage(SUCCESS);
									handler.sendMessage(msg);
								} else {
									Message msg = handler.obtainMessage(ERROR);
									msg.obj = "暂无任何消息";
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								// A malformed field in any entry drops the whole list and reports
								// a parse failure instead.
								Message msg = handler.obtainMessage(ERROR);
								msg.obj = getString(R.string.parse_data_faile);
								handler.sendMessage(msg);
							}

						}

						@Override
						public void OnError(String error) {
							Message msg = handler.obtainMessage(ERROR);
							msg.obj = getString(R.string.get_server_data_faile);
							handler.sendMessage(msg);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while starting the wait or the request makes getSystemMsg call
				// itself again with the same path.
				getSystemMsg(path);
			}
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and false is returned for every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
		}
		return false;
	}
}
