/*
 * Shows the list of users the signed-in user follows. onCreate reads the saved uid, builds the
 * user_following request and passes it to getAttention. When Receiver_ss.isNet is false,
 * getAttention shows a dialog and starts a thread that polls the flag and calls getAttention again
 * once it turns true. Otherwise NetComTools fetches the JSON, and the listener turns it into a
 * SUCCESS, EMPTY or ERROR message for GetJsonHandler, which fills the adapter or shows text in
 * guanzhu_null. onDestroy interrupts the waiting thread.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.AttentionListAdapter;
import com.evratix.chuyouyun.bean.Attention;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.PreferenceUtil;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerAttentionActivity extends Activity implements
		OnClickListener {
	private TextView back_btn;
	private TextView guanzhu_null;
	private ListView attention_listview;
	private AttentionListAdapter adapter;
	private int userId;
	private GetJsonHandler handler;
	private Thread netWaitThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_attention);
		// The uid falls back to 0 when the preference is missing, and it goes unchanged into the
		// user_id query parameter.
		userId = PreferenceUtil.getInstance(this).getInt("uid", 0);
		initView();
		// The handler must exist before getAttention runs because the listener posts to it. It is
		// created on the UI thread, so its messages run there, which is why only handleMessage
		// touches the views.
		handler = new GetJsonHandler(OwnerAttentionActivity.this);
		String path = "http://demo.example/index.php?"
				+ "app=api&mod=User&act=user_following"
				+ Utils.getTokenString(OwnerAttentionActivity.this)
				+ "&user_id=" + userId;
		getAttention(path);
	}

	private void initView() {
		guanzhu_null = (TextView) findViewById(R.id.guanzhu_null);
		back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		attention_listview = (ListView) findViewById(R.id.attention_listview);
		adapter = new AttentionListAdapter(OwnerAttentionActivity.this);
		attention_listview.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Interrupting is enough to stop the thread, because its loop checks isInterrupted on
		// every pass and returns.
		if (netWaitThread != null) {
			try {
				netWaitThread.interrupt();
			} catch (Exception e) {

			}

		}
	}

	private void getAttention(final String path) {
		try {
			if (!Receiver_ss.isNet) {
				Utils.newdialog(OwnerAttentionActivity.this);
				netWaitThread = new Thread() {
					public void run() {
						// wait until the network is back, then retry
						while (!Receiver_ss.isNet) {
							// The check runs on every pass, so onDestroy can end the wait even if
							// the network never returns.
							if (isInterrupted()) return;
						}
						// The retry runs on this waiting thread, not on the UI thread.
						getAttention(path);
					};
				};
				netWaitThread.start();

			} else {
				NetComTools
						.getInstance(OwnerAttentionActivity.this)
						.getNetJson(path, new JsonDataListener() {
							// Both callbacks share this field, and each one obtains a fresh
							// Message before sending.
							private Message msg;

							@Override
							public void OnReceive(JSONObject jsonObject) {
								try {
									Log.i("info_guanzhu", jsonObject.toString());
									// Success needs code 0 and non-null data. Any other reply,
									// including a non-zero code, is shown as EMPTY with the "not
									// following anyone" text rather than as an error.
									if (jsonObject.getInt("code") == 0
											&& jsonObject.get("data") != JSONObject.NULL) {
										JSONArray array = jsonObject
												.getJSONArray("data");
										List<Attention> list = new ArrayList<Attention>();
										// Each array element becomes one Attention. An empty array
										// still yields SUCCESS with an empty list, which hides
										// guanzhu_null.
										for (int i = 0; i < array.length(); i++) {
											JSONObject data = array
													.getJSONObject(i);
											Attention atten = new Attention(
													data);
											list.add(atten);
										}
										msg = handler.obtainMessage(GetJsonHandler.SUCCESS);
										msg.obj = list;
										handler.sendMessage(msg);
									} else {
										msg = handler.obtainMessage(GetJsonHandler.EMPTY);
										msg.obj = "您还没有关注任何人！";
										handler.sendMessage(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// This path is taken when code is missing or data is not an
									// array of objects.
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
			// Any exception thrown while starting the request calls getAttention again at once
			// with the same path.
			getAttention(path);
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
		// The back key finishes the activity, and the method returns false for every key.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * The handler is an inner class, so it writes straight to the outer activity's guanzhu_null
	 * and adapter.
	 */
	public class GetJsonHandler extends Handler {

		/**
		 * ERROR and EMPTY do the same thing: they show msg.obj as text in guanzhu_null.
		 */
		public static final int ERROR = 0x10;
		public static final int SUCCESS = 0x11;
		public static final int EMPTY = 0x110;

		private BaseAdapter mAdapter;
		private Context mContext;
		private ListView mListView;

		public GetJsonHandler(Context context) {
			this.mContext = context;

		}

		public void setAdapter(BaseAdapter adapter) {
			mAdapter = adapter;
			mListView.setAdapter(mAdapter);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR:
				guanzhu_null.setText((String) msg.obj);
				guanzhu_null.setVisibility(View.VISIBLE);
				break;
			case SUCCESS:
				guanzhu_null.setVisibility(View.GONE);
				List<Attention> list = (List<Attention>) msg.obj;
				// The whole list is replaced, then the adapter is told to redraw.
				adapter.setList(list);
				adapter.notifyDataSetChanged();
				break;
			case EMPTY:
				guanzhu_null.setText((String) msg.obj);
				guanzhu_null.setVisibility(View.VISIBLE);
				break;
			}
		}

	}

}
