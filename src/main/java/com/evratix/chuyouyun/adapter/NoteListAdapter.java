/*
 * Shows a list of notes held as a JSONArray in the inherited list field, and rebuilds a Note for
 * each row as getView binds it so that getItem can return it later. Each bound row gets
 * NoteListener objects on its comment and help counters. The comment counter opens
 * NoteCommentActivity with the row's raw JSON fields. The help counter sends a request and, on
 * success, reloads the whole list from the address given to setUrl. Results reach the adapter
 * through the listener's Handler, which swaps in the new JSONArray and calls notifyDataSetChanged,
 * so setUrl must be called before a help tap for the reload to have a target.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.activity.NoteCommentActivity;
import com.evratix.chuyouyun.bean.Note;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;
import com.evratix.chuyouyun.widget.MyTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteListAdapter extends ListItemAdapter {
	/**
	 * Cache of Note objects indexed by row position and filled only by getView; a position that
	 * has never been bound holds null or lies past the end.
	 */
	private ArrayList<Note> note_list = new ArrayList<Note>();
	/**
	 * Address that getNetData requests again after a successful help action; it is set only
	 * through setUrl.
	 */
	private String url;
	private Context mContext;
	
	/**
	 * Replaces the JSONArray that getView and the click handlers read; note_list is left as it is,
	 * and each entry is rewritten the next time its row is bound.
	 */
	public void setJsonArray(JSONArray jsonArray) {
		list = null;
		list = jsonArray;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

	public NoteListAdapter(Context c, JSONArray jsonArray) {
		super(c, jsonArray);
		mContext = c;
	}

	/**
	 * Returns the Note built when this row was last bound, not one read from the JSONArray, so for
	 * a row getView has not yet shown it gives null or throws IndexOutOfBoundsException.
	 */
	@Override
	public Note getItem(int position) {
		return note_list.get(position);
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
		try {
			JSONObject jsonObject = list.getJSONObject(position);
			// The display name comes from "username" when present, else from "uname", else it
			// stays empty.
			String uname = "";
			if (jsonObject.has("username"))
				uname = jsonObject.getString("username");
			else if (jsonObject.has("uname"))
				uname = jsonObject.getString("uname");
			holder.nick_name.setText(uname);
			int id = jsonObject.getInt("id");
			String note_title = jsonObject.getString("note_title").replaceAll(
					"\n", "");
			String note_description = jsonObject.getString("note_description")
					.replaceAll("\n", "");
			// Newlines and then every space are stripped from the title and description before
			// display, and the Note keeps these stripped strings, while the comment screen gets
			// the raw ones from the JSON.
			note_title = note_title.replaceAll(" ", "");
			note_description = note_description.replaceAll(" ", "");
			String strtime = jsonObject.getString("strtime");
			String note_help_count = jsonObject.getString("note_help_count");
			String note_comment_count = jsonObject
					.getString("note_comment_count");
			String userface = jsonObject.getString("userface");
			holder.title.setText(note_title);
			holder.contents.setText(note_description);
			holder.time.setText(strtime);
			holder.zan_count.setText(note_help_count);
			holder.comment_count.setText(note_comment_count);
			NetComTools.getInstance(mContext).loadNetImage(holder.head_img, userface,
					R.drawable.techer, 0, 0);
			// The counters arrive as strings in the JSON and are parsed to int here only for the
			// Note.
			Note note = new Note(id, note_title, note_description,
					Integer.parseInt(note_help_count),
					Integer.parseInt(note_comment_count), strtime, userface);
			// Pads the cache with nulls so set() can reach this position; with 2 cached entries
			// and position 4, nulls are added at indexes 2, 3 and 4, and index 4 is then
			// overwritten.
			while (note_list.size() <= position){
				note_list.add(null);
			}
			note_list.set(position, note);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// New listeners are attached on every bind so that a recycled row view always carries the
		// position it currently shows.
		holder.comment_count.setOnClickListener(new NoteListener(holder,
				position));
		holder.zan_count.setOnClickListener(new NoteListener(holder, position));
		return convertView;
	}

	/**
	 * Keeps the row's child views in the view tag so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView head_img;
		TextView comment_count;
		TextView zan_count;
		MyTextView title;
		MyTextView contents;
		TextView nick_name;
		TextView time;
	}

	/**
	 * Handles taps on one row's counters; mPosition is the row index at bind time and is used
	 * against both the JSONArray and note_list.
	 */
	public class NoteListener implements View.OnClickListener {
		private ViewHolder mHolder;
		private int mPosition;
		public NoteListener(ViewHolder holder, int position) {
			mHolder = holder;
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_count:
				Intent intent = new Intent();
				intent.setClass(mContext, NoteCommentActivity.class);
				try {
					Bundle bundle = new Bundle();
					// If any field is missing, putExtras is never reached and the activity starts
					// with no extras.
					JSONObject jsonObject = list.getJSONObject(mPosition);
					String uname = "";
					if (jsonObject.has("username"))
						uname = jsonObject.getString("username");
					else if (jsonObject.has("uname"))
						uname = jsonObject.getString("uname");
					bundle.putString("userName", uname);
					bundle.putInt("id", jsonObject.getInt("id"));
					bundle.putString("noteTitle",
							jsonObject.getString("note_title"));
					bundle.putString("noteDescription",
							jsonObject.getString("note_description"));
					bundle.putString("strtime",
							jsonObject.getString("strtime"));
					bundle.putString("zan",
							jsonObject.getString("note_help_count"));
					bundle.putString("noteCommentCount",
							jsonObject.getString("note_comment_count"));
					bundle.putString("userFace",
							jsonObject.getString("userface"));
					intent.putExtras(bundle);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// FLAG_ACTIVITY_NEW_TASK lets startActivity launch from a Context that is not an
				// Activity; CLEAR_TOP removes activities above an existing NoteCommentActivity in
				// the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
				break;
			case R.id.zan_count:
				// The help request carries the token string, type=3 and the note id as rid; the id
				// comes from note_list, which getView filled for this position.
				String helpUrl = "https://demo.example/index.php?app=api&mod=Video&act=tongwen"
						+ Utils.getTokenString(mContext);
				helpUrl = helpUrl + "&type=3";
				helpUrl = helpUrl + "&rid=" + note_list.get(mPosition).getId();
				Log.i("info", "rid = " + note_list.get(mPosition).getId());
				appendNoteHelpCount(helpUrl);
				break;
			default:
				break;
			}
		}

		/**
		 * Sends the help request, or shows a dialog when the network check fails. A server code of
		 * 0 triggers a full reload through getNetData, and any other code passes the server's msg
		 * text to the handler as message 0.
		 */
		private void appendNoteHelpCount(String url) {
			try {
				if (!isNet.isNets(mContext)) {
					Utils.newdialog(mContext);
				} else {
					NetComTools.getInstance(mContext).getNetJson(url, new JsonDataListener() {
								@Override
								public void OnReceive(JSONObject jsonObject) {
									try {
										if (jsonObject.getInt("code") == 0) {
											getNetData(NoteListAdapter.this.url);
										}else {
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
		
		/**
		 * Fetches the list at the adapter's url. Code 0 with non-null data posts message 1
		 * carrying data, which the handler casts to JSONArray; otherwise, or on a network error,
		 * message 0 is posted, with the failure string only in the error case.
		 */
		private void getNetData(String url) {
			try {
				if (!isNet.isNets(mContext)) {
					Utils.newdialog(mContext);
				} else {
					NetComTools.getInstance(mContext).getNetJson(url, new JsonDataListener() {
								@Override
								public void OnReceive(JSONObject jsonObject) {
									try {
										if ((jsonObject.getInt("code") == 0) && (jsonObject.get("data") != JSONObject.NULL)) {
											Message msg = handler.obtainMessage(1);
											msg.obj = jsonObject.get("data");
											handler.sendMessage(msg);
										}else {
											Message msg = handler.obtainMessage(0);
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
		 * Created without a Looper, so it runs messages on the thread that built this listener,
		 * which is the one calling getView; message 0 toasts its text and message 1 installs the
		 * new array and refreshes the list.
		 */
		public final Handler handler = new Handler() 
		{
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
}
