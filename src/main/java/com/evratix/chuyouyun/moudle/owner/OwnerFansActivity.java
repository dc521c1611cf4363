/*
 * Lists the users who follow the current user. onCreate binds an empty FansListAdapter to the
 * list, creates GetJsonHandler and then requests the followers list. The reply is parsed into
 * Attention objects and posted to the handler, which fills the existing adapter or shows the
 * fans_null placeholder with an error or empty message. When Receiver_ss.isNet is false,
 * netWaitThread loops until the network returns and then repeats the request; onDestroy interrupts
 * it.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.FansListAdapter;
import com.evratix.chuyouyun.bean.Attention;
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

/**
 * 这是我的粉丝界面
 * 
 */
public class OwnerFansActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private ListView fans_listview;
	private TextView fans_null;
	private FansListAdapter adapter;
	private GetJsonHandler handler;
	private Thread netWaitThread;
	private TextView back_btn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_fans);
		initView();
		// Created after initView because handleMessage uses fans_null and adapter.
		handler = new GetJsonHandler(this);
		String path = "http://api.example/index.php?app=api&mod=User&act=user_followers"
				+ Utils.getTokenString(this);
		 getFans(path);
	}

	private void initView() {
		fans_null = (TextView) findViewById(R.id.fans_null);
		back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		fans_listview = (ListView) findViewById(R.id.fans_listview);
		adapter = new FansListAdapter(this);
		// Attached once here; later replies replace its list instead of creating a new adapter.
		fans_listview.setAdapter(adapter);
		
	}

	/**
	 * Required by the interface; the shown code never registers this activity as the list's item
	 * listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (netWaitThread != null) {
			try {
				// Interrupting makes the waiting loop return instead of calling getFans on a
				// destroyed activity.
				netWaitThread.interrupt();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Requests the followers list, waiting on netWaitThread while Receiver_ss.isNet is false.
	 */
	private void getFans(final String path) {
		try {
			if (!Receiver_ss.isNet) {
				
				Utils.newdialog(this);
				netWaitThread = new Thread(){
					public void run() {
						while(!Receiver_ss.isNet){ if (isInterrupted()) return; };
						// Runs on netWaitThread, so this repeat call starts the request from that
						// thread.
						getFans(path);
					}
				};
				netWaitThread.start();
			} else {
				NetComTools.getInstance(this).getNetJson(path,
						new JsonDataListener() {
							// One Message slot per listener, refilled before each send.
							private Message msg;

							@Override
							public void OnReceive(JSONObject jsonObject) {
								try {
									Log.i("info_fans", jsonObject
											.toString());
									int code = jsonObject.getInt("code");
									// Code 0 with non-null data counts as success; a non-zero code
									// or null data posts EMPTY, which carries no obj.
									if (code == 0
											&& jsonObject.get("data") != JSONObject.NULL) {
										JSONArray jsonArray = jsonObject
												.getJSONArray("data");
										List<Attention> list = new ArrayList<Attention>();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject data = jsonArray
													.getJSONObject(i);
											Attention atten = new Attention(
													data);
											list.add(atten);
										}
										msg = handler
												.obtainMessage(GetJsonHandler.SUCCESS);
										msg.obj = list;
										handler.sendMessage(msg);
									} else {
		
										msg = handler
												.obtainMessage(GetJsonHandler.EMPTY);
										handler.sendMessage(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A parse failure posts ERROR with the parse-failure text
									// resource.
									msg = handler.obtainMessage(GetJsonHandler.ERROR);
									msg.obj = getString(R.string.parse_data_faile);
									handler.sendMessage(msg);
								}
							}

							@Override
							public void OnError(String error) {
								msg = handler.obtainMessage(GetJsonHandler.ERROR);
								msg.obj = getString(R.string.get_server_data_faile);
								handler.sendMessage(msg);
							}
						});
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while starting the request calls getFans again at once with the same
			// path, with no count.
			getFans(path);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	public class GetJsonHandler extends Handler {
		/**
		 * Used only for the empty-list toast.
		 */
		private Context mContext;

		public final static int ERROR = 0x10;
		public final static int SUCCESS = 0x11;
		public final static int EMPTY = 0x110;
		private ListView mListView;

		public GetJsonHandler(Context context) {
			mContext = context;
		}

		public void setAdapter(BaseAdapter adapter) {
			mListView.setAdapter(adapter);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hidden first for every message; ERROR and EMPTY show it again.
			OwnerFansActivity.this.fans_null.setVisibility(View.GONE);
			switch (msg.what) {
			case ERROR:
				// The ERROR senders shown all put a String in obj, so the cast holds for them.
				fans_null.setText((String) msg.obj);
				fans_null.setVisibility(View.VISIBLE);
				break;
			case EMPTY:
				fans_null.setText("暂时没有任何粉丝！");
				fans_null.setVisibility(View.VISIBLE);
				Toast.makeText(mContext, "暂时没有任何粉丝！", Toast.LENGTH_SHORT)
						.show();
				break;
			case SUCCESS:
				List<Attention> list = (List<Attention>) msg.obj;
				// Replaces the adapter's list and refreshes the existing list view.
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				break;

			}

		}
	}
}
