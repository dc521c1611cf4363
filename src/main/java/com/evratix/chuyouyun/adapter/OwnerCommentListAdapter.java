/*
 * Lists comments in the my_comment_list_item layout and lets each row delete its comment on the
 * server. getView fills in the user's name and photo, the title, the time and the content, which
 * is parsed as HTML with URLImageParser loading any images into the content view. A tap on a row's
 * delete label builds a delete request from the comment id. When the server answers code 0 with
 * data true, the comment is removed from the list and the rows are refreshed.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.OwnerComment;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.qa.URLImageParser;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerCommentListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Comments shown by the adapter; replaced by setList and shortened by each successful delete.
	 */
	private List<OwnerComment> data = new ArrayList<OwnerComment>();
	private LayoutInflater mInflater;

	public OwnerCommentListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Clears the old list, then holds the given list itself, so a later delete also removes the
	 * item from the caller's list; observers are not notified here.
	 */
	public void setList(List<OwnerComment> list) {
		data.clear();
		data = list;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return data.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_comment_list_item, null);
			holder = new ViewHolder();
			holder.user_photo = (ImageView) convertView.findViewById(R.id.user_photo);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
			holder.comment_title = (TextView) convertView.findViewById(R.id.comment_title);
			holder.del_comment = (TextView) convertView.findViewById(R.id.del_comment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OwnerComment ownerComment = data.get(position);
		holder.user_name.setText(ownerComment.getComment_user().getUserName());
		// URLImageParser is passed to Html.fromHtml as the image getter, bound to this TextView,
		// so images in the comment are loaded for and drawn in this row's view.
		holder.comment_content.setText(Html.fromHtml(ownerComment.getComment_content(), new URLImageParser(mContext, holder.comment_content), null));
		holder.comment_title.setText(ownerComment.getComment_title());
		holder.time.setText(ownerComment.getCtime());
		NetComTools.getInstance(mContext).loadNetImage(holder.user_photo,
				ownerComment.getComment_user().getUserFace(),
				R.drawable.techer, 0, 0);
		// A fresh listener on each bind captures the current position; after a delete,
		// notifyDataSetChanged rebinds the visible rows, so a row that moved from position 2 to 1
		// gets a listener for 1.
		holder.del_comment.setOnClickListener(new OwnerCommentListener(holder,position));
		return convertView;
	}

	public class ViewHolder {
		ImageView user_photo;
		TextView user_name;
		TextView comment_content;
		TextView comment_title;
		TextView time;
		TextView del_comment;
	};

	/**
	 * Carries the row index from bind time into the delete request and into the removal that
	 * follows.
	 */
	private class OwnerCommentListener implements View.OnClickListener {
		private ViewHolder viewHolder;
		private int position;
		public OwnerCommentListener(ViewHolder viewHolder, int position) {
			this.viewHolder = viewHolder;
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.del_comment:
				String url = "https://demo.example/index.php?app=api&mod=Message&act=delComsg" + Utils.getTokenString(mContext);
				// The comment's own id, not the row position, identifies it on the server.
				url += "&id=" + data.get(position).getId();
				delComment(url);
				break;

			default:
				break;
			}
		}

		private void delComment(String url) {
			try {
				// Uses the static Receiver_ss.isNet flag as the connectivity check and shows a
				// dialog instead of sending when it is false.
				if (!Receiver_ss.isNet) {
					Utils.newdialog(mContext);
				} else {
					NetComTools.getInstance(mContext).getNetJson(url, new JsonDataListener() {
						@Override
						public void OnReceive(JSONObject jsonObject) {
							try {
								if ((jsonObject.getInt("code") == 0) && (jsonObject.get("data") != JSONObject.NULL)) {
									// data must be a boolean: any other type throws JSONException
									// and shows the parse-failure toast, and false shows the
									// server msg without removing anything.
									if (jsonObject.getBoolean("data")) {
										Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
										data.remove(position);
										notifyDataSetChanged();
									}else {
										Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									}
								}else {
									Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(mContext,R.string.parse_data_faile, Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void OnError(String error) {
							Toast.makeText(mContext,R.string.get_server_data_faile, Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
			}
		}

	}
}
