/*
 * Binds question JSON objects from the inherited list into note_list_item rows. Tapping the
 * comment count opens AskCommentActivity with that question's fields. Tapping the help count sends
 * tongwen with type=1. On code 0 it re-fetches the list from the URL stored by setUrl and swaps
 * the new array in through the handler. Network callbacks reach the handler as messages: what 0
 * toasts a string, and what 1 replaces the array and refreshes.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.activity.AskCommentActivity;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;
import com.evratix.chuyouyun.widget.MyTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页“提问”列表的适配器
 */
public class AskListAdapter extends ListItemAdapter {
	/**
	 * List URL used for the refresh after a successful help request. It is set through setUrl.
	 */
	private String url;

	/**
	 * Only replaces the array; callers outside the handler must notify the adapter themselves.
	 */
	public void setJsonArray(JSONArray jsonArray) {
		list = null;
		list = jsonArray;
	}

	// 提问列表的地址，同问后用来刷新
	public void setUrl(String url) {
		this.url = url;
	}

	public AskListAdapter(Context c, JSONArray jsonArray) {
		super(c, jsonArray);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.note_list_item, null);
			holder = new ViewHolder();
			holder.head_img = (ImageView) convertView
					.findViewById(R.id.list_item_img);
			holder.comment_count = (TextView) convertView
					.findViewById(R.id.comment_count);
			holder.zan_count = (TextView) convertView
					.findViewById(R.id.zan_count);
			holder.title = (MyTextView) convertView
					.findViewById(R.id.list_item_title);
			holder.contents = (MyTextView) convertView
					.findViewById(R.id.list_item_txt);
			holder.nick_name = (TextView) convertView
					.findViewById(R.id.nick_name);
			holder.time = (TextView) convertView
					.findViewById(R.id.comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing key throws at that point, so fields set later in a recycled row keep their
		// previous values.
		try {
			JSONObject jsonObject = list.getJSONObject(position);
			holder.nick_name.setText(getUname(jsonObject));
			// Only "\n" is removed; for example "a\nb" becomes "ab".
			String qst_title = jsonObject.getString("qst_title").replaceAll(
					"\n", "");
			String qst_description = jsonObject.getString("qst_description")
					.replaceAll("\n", "");
			holder.title.setText(qst_title);
			holder.contents.setText(qst_description);
			holder.time.setText(jsonObject.getString("strtime"));
			holder.zan_count.setText(jsonObject.getString("qst_help_count"));
			holder.comment_count.setText(jsonObject
					.getString("qst_comment_count"));
			NetComTools.getInstance(mContext).loadNetImage(holder.head_img,
					jsonObject.getString("userface"), R.drawable.techer, 0, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// New listeners on every bind keep recycled rows tied to their current position.
		holder.comment_count.setOnClickListener(new AskListener(position));
		holder.zan_count.setOnClickListener(new AskListener(position));
		return convertView;
	}

	/**
	 * "username" wins over "uname"; with neither key the name is "".
	 */
	private static String getUname(JSONObject jsonObject) throws JSONException {
		String uname = "";
		if (jsonObject.has("username"))
			uname = jsonObject.getString("username");
		else if (jsonObject.has("uname"))
			uname = jsonObject.getString("uname");
		return uname;
	}

	private class ViewHolder {
		ImageView head_img;
		TextView comment_count;
		TextView zan_count;
		MyTextView title;
		MyTextView contents;
		TextView nick_name;
		TextView time;
	}

	public class AskListener implements View.OnClickListener {
		private int mPosition;

		public AskListener(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_count:
				// 打开问题详情及回复
				Intent intent = new Intent();
				intent.setClass(mContext, AskCommentActivity.class);
				try {
					// putExtras runs only after every field is read. A missing key therefore
					// starts AskCommentActivity with no extras at all.
					Bundle bundle = new Bundle();
					JSONObject jsonObject = list.getJSONObject(mPosition);
					bundle.putString("userName", getUname(jsonObject));
					bundle.putInt("id", jsonObject.getInt("id"));
					bundle.putString("askTitle",
							jsonObject.getString("qst_title"));
					bundle.putString("askDescription",
							jsonObject.getString("qst_description"));
					bundle.putString("strtime",
							jsonObject.getString("strtime"));
					bundle.putString("zan",
							jsonObject.getString("qst_help_count"));
					bundle.putString("askCommentCount",
							jsonObject.getString("qst_comment_count"));
					bundle.putString("userFace",
							jsonObject.getString("userface"));
					intent.putExtras(bundle);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// NEW_TASK lets startActivity work when mContext is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				break;
			case R.id.zan_count:
				// 同问 +1
				try {
					String helpUrl = "http://demo.example/index.php?app=api&mod=Video&act=tongwen"
							+ Utils.getTokenString(mContext);
					helpUrl = helpUrl + "&type=1";
					// rid is the question's id from the current row's JSON.
					helpUrl = helpUrl + "&rid=" + list.getJSONObject(mPosition).getInt("id");
					appendHelpCount(helpUrl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	private void appendHelpCount(String path) {
		try {
			if (!isNet.isNets(mContext)) {
				Utils.newdialog(mContext);
			} else {
				NetComTools.getInstance(mContext).getNetJson(path, new JsonDataListener() {
					@Override
					public void OnReceive(JSONObject jsonObject) {
						try {
							if (jsonObject.getInt("code") == 0) {
								// The count is not changed locally; the refreshed list brings the
								// new value.
								getNetData(url);
							} else {
								// The server's failure message goes through handler case 0 as a
								// toast.
								Message msg = handler.obtainMessage(0);
								msg.obj = jsonObject.getString("msg");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext,
									R.string.get_server_data_faile,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnError(String error) {
						Toast.makeText(mContext,
								R.string.get_server_data_faile,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
		}
	}

	// 重新获取提问列表
	private void getNetData(String path) {
		try {
			if (!isNet.isNets(mContext)) {
				Utils.newdialog(mContext);
			} else {
				NetComTools.getInstance(mContext).getNetJson(path, new JsonDataListener() {
					@Override
					public void OnReceive(JSONObject jsonObject) {
						try {
							// When code is nonzero or data is null, nothing happens and the
							// current list stays.
							if ((jsonObject.getInt("code") == 0) && (jsonObject.get("data") != JSONObject.NULL)) {
								Message msg = handler.obtainMessage(1);
								// data must be a JSON array, because handler case 1 casts it to
								// JSONArray.
								msg.obj = jsonObject.get("data");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext,
									R.string.get_server_data_faile,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnError(String error) {
						Message msg = handler.obtainMessage(0);
						msg.obj = mContext.getString(R.string.get_server_data_faile);
						handler.sendMessage(msg);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The no-argument Handler runs handleMessage on the looper of the thread that created the
	 * adapter.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				setJsonArray((JSONArray) msg.obj);
				notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
}
