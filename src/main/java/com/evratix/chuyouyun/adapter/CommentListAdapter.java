/*
 * Binds a JSON array of reviews to rows showing avatar, nickname, text, time, vote count and star
 * rating, using list, inflater and mContext inherited from ListItemAdapter. Tapping a row's vote
 * count sends a doreviewvote request built from that review's id and isvote. On success the
 * server's message goes to the owner's handler as what 3, leaving the refresh to the owner.
 * Failures are toasted through the listener's own handler.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其它页面点评列表
 * 
 */
public class CommentListAdapter extends ListItemAdapter {

	  /**
	   * Owner's handler; it receives what 3 with the server's msg text after a successful vote.
	   */
	  private Handler fragmentHandler;

	public CommentListAdapter(Context context, JSONArray data,Handler handler) {
		super(context, data);
		this.fragmentHandler = handler;
	}
	
	
	/**
	 * Replaces the backing array by reference. A redraw needs notifyDataSetChanged, as the
	 * listener's handler does.
	 */
	public void setJsonArray(JSONArray array) {
	   list = null;
	   list = array;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dianping_list_item, null);
			holder = new ViewHolder();
			holder.head_img = (ImageView) convertView
					.findViewById(R.id.list_item_img);
			holder.zan_count = (TextView) convertView
					.findViewById(R.id.zan_count);
			holder.contents = (TextView) convertView
					.findViewById(R.id.list_item_txt);
			holder.nick_name = (TextView) convertView
					.findViewById(R.id.nick_name);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.grade=(RatingBar) convertView.findViewById(R.id.grade);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A missing or mistyped key stops binding at that field. The views after it keep what they
		// held, possibly values from the recycled row.
		try {
			JSONObject data = list.getJSONObject(position);
			holder.nick_name.setText(data.getString("username"));
			holder.contents.setText(data.getString("review_description"));
			holder.time.setText(data.getString("strtime"));
			holder.zan_count.setText(data.getString("review_vote_count"));
			// getInt drops any fraction, so 3.5 binds as 3.
			holder.grade.setRating(data.getInt("star"));
			NetComTools.getInstance(mContext).loadNetImage(holder.head_img,
					data.getString("userface"), R.drawable.techer, 0, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Attached outside the try, so the vote click is wired even when binding failed partway.
		holder.zan_count.setOnClickListener(new CommentListener(holder,
				position));
		return convertView;
	}

	private class ViewHolder {
		ImageView head_img;
		TextView zan_count;
		TextView contents;
		TextView nick_name;
		TextView time;
		RatingBar grade;
	}

	// 是否已点赞处理
	public class CommentListener implements View.OnClickListener {
		private ViewHolder mHolder;

		private int position;

		public CommentListener(ViewHolder holder, int position) {
			this.mHolder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			try {
				// id and isvote are read from the current array at click time, so a replaced array
				// changes what is sent. With id 42 and isvote 0, the url ends in the token string
				// then &kzid=42&type=0.
				JSONObject data = list.getJSONObject(position);
				int id = data.getInt("id");
				int isvote = data.getInt("isvote");
				String base = "http://app.example/index.php?app=api&mod=Video&act=doreviewvote";
				String params = "&kzid=" + id;
				params += "&type=" + isvote;
				String url = base + Utils.getTokenString(mContext) + params;
				// The logged url leaves out the token string.
				Log.i("url", base + params);
				appendCommentHelpCount(url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * what 1 swaps in a new array and redraws; what 0 toasts the given text.
		 */
		public final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					setJsonArray((JSONArray)msg.obj) ;
					notifyDataSetChanged();
					break;
				case 0:
					Toast.makeText(mContext, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};

		private void appendCommentHelpCount(String url) {
			try {
				// When the connectivity flag is false, Utils.newdialog is shown and no request is
				// made.
				if (!Receiver_ss.isNet) {
					Utils.newdialog(mContext);
				} else {
					NetComTools.getInstance(mContext).getNetJson(url,
							new JsonDataListener() {

								@Override
								public void OnReceive(JSONObject jsonObject) {

									try {
										// Success is queued to the owner's handler with
										// sendMessage. Failures call this listener's handleMessage
										// directly on the callback's thread.
										if (jsonObject.getInt("code") == 0) {
											Message msg = new Message();
											msg.what = 3;
											msg.obj = jsonObject.getString("msg");
											fragmentHandler.sendMessage(msg);
										} else {
											// A non-zero code shows the server's own msg text.
											Message msg = handler
													.obtainMessage(0);
											msg.obj = jsonObject
													.getString("msg");
											handler.handleMessage(msg);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										// A malformed reply gets the same fixed text as a
										// transport error.
										Message msg = handler.obtainMessage(0);
										msg.obj = "网络请求失败,请检测网络设置！";
										handler.handleMessage(msg);
									}

								}

								@Override
								public void OnError(String error) {
									Message msg = handler.obtainMessage(0);
									msg.obj = "网络请求失败,请检测网络设置！";
									handler.handleMessage(msg);
								}
							});
				}
			} catch (Exception e) {
				// Only exceptions raised while starting the request reach here; callback failures
				// are handled inside the listener.
				e.printStackTrace();
				Toast.makeText(mContext, "请检测网络是否通畅！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
