/*
 * Shows a ranking list of users with their answer counts, loaded once when the screen opens.
 * getNetData checks the Receiver_ss.isNet flag. When it is false, it shows a dialog and starts a
 * thread that polls isNet.isNets until a connection appears, then calls getNetData again. When it
 * is true, it requests JSON through NetComTools and posts a Message to handler: what 1 with the
 * data array, or what 0 with error text. JSON errors, network errors and exceptions go to retry,
 * which limits the number of attempts. handler builds HonorListAdapter straight from the
 * JSONArray.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QaHonorActivity extends Activity {

	private ListView listview;
	private LinearLayout prog_layout;// 显示加载的动画界面
	private TextView back;// 返回

	private HonorListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qa_honor_layout);
		back = (TextView) findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				QaHonorActivity.this.finish();
			}
		});
		prog_layout = (LinearLayout) findViewById(R.id.prog_layout);
		listview = (ListView) findViewById(R.id.listview);
		// The token is appended to the fixed endpoint; no paging parameters are sent.
		String path = "http://demo.edu-platform.example/index.php?app=api&mod=Wenda&act=wendaCommentDesc"
				+ Utils.getTokenString(this);
		getNetData(path);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (netWaitThread != null) {
			try {
				// The wait loop checks isInterrupted, so this ends it once the screen is closed.
				netWaitThread.interrupt();
			} catch (Exception e) {

			}
		}
	}

	private Thread netWaitThread;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	/**
	 * Counts retries over the whole life of the activity. With MAX_RETRIES 2 there are at most
	 * three requests before the failure toast.
	 */
	private int retries;

	private void getNetData(final String path) {
		try {
			if (!(Receiver_ss.isNet)) {
				Utils.newdialog(this);
				netWaitThread = new Thread() {
					public void run() {
						while (true) {
							if (isNet.isNets(QaHonorActivity.this)) {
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
									// A server error code or a JSON null data field shows the
									// server's msg text and is not retried.
									if (code != 0
											|| jsonObject.get("data") == JSONObject.NULL) {
										Message message = handler
												.obtainMessage(0);
										message.obj = jsonObject
												.getString("msg");
										handler.sendMessage(message);
										return;
									}

									JSONArray arr = jsonObject
											.getJSONArray("data");
									Message message = handler.obtainMessage(1);
									message.obj = arr;
									handler.sendMessage(message);

								} catch (JSONException e) {
									// A reply that cannot be parsed is treated like a network
									// error and retried.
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
		// Trace: retries 0 and then 1 pass (the counter becomes 1, then 2); at 2 the test fails
		// and the failure text is posted. A finishing activity goes straight to the message.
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
				// The loading layout stays visible after a failure; only a successful reply hides
				// it.
				Toast.makeText(QaHonorActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// A new adapter is made for each successful reply, reading rows directly from the
				// JSON array.
				adapter = new HonorListAdapter((JSONArray) msg.obj);
				listview.setAdapter(adapter);
				prog_layout.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	// 排行榜适配器
	private class HonorListAdapter extends BaseAdapter {
		private JSONArray data = new JSONArray();

		public HonorListAdapter(JSONArray list) {
			data = list;
		}

		public void setData(JSONArray list) {

		}

		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the JSONObject at position, or a plain Object if that element is not an
			// object.
			Object object;
			try {
				object = data.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				object = new Object();
			}
			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Views are inflated only when there is no recycled row; the holder in the tag saves
			// repeated findViewById calls.
			if (convertView == null) {

				convertView = LayoutInflater.from(QaHonorActivity.this)
						.inflate(R.layout.qa_honor_list_item, null);

				holder = new ViewHolder();

				holder.name = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.user_img = (ImageView) convertView
						.findViewById(R.id.user_img);
				holder.user_intro = (TextView) convertView
						.findViewById(R.id.user_intro);
				holder.star_level = (ImageView) convertView
						.findViewById(R.id.star_level);
				holder.answer_count = (TextView) convertView
						.findViewById(R.id.answer_num);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject obj;
			try {
				obj = data.getJSONObject(position);
				// Each row reads uname, avatar_small and intro from its userinfo object. If a
				// field is missing, the exception stops filling and the remaining views keep their
				// previous content.
				JSONObject user_info = obj.getJSONObject("userinfo");

				holder.name.setText(user_info.getString("uname"));

				NetComTools.getInstance(QaHonorActivity.this).loadNetImage(
						holder.user_img, user_info.getString("avatar_small"),
						R.drawable.techer, 0, 0);

				holder.user_intro.setText(user_info.getString("intro"));

				// Turned into a String, because setText(int) would treat the number as a resource
				// id.
				holder.answer_count.setText(obj.getInt("count") + "");

				// 前三名显示名次图标
				switch (position) {
				case 0:
					holder.star_level.setImageResource(R.drawable.top);
					break;
				case 1:
					holder.star_level.setImageResource(R.drawable.second);
					break;
				case 2:
					holder.star_level.setImageResource(R.drawable.third);
					break;
				default:
					holder.star_level.setImageDrawable(null);
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		public final class ViewHolder {
			public TextView name;
			public ImageView user_img;
			public TextView user_intro;

			public ImageView star_level;
			public TextView answer_count;
		}
	}
}
