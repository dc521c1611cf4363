/*
 * Shows private messages as chat bubbles: the current user's messages use the right-hand layout,
 * everyone else's the left. The current uid is read once from preferences when the adapter is
 * built. Each message's text passes through ExpressionUtil with FACE_REGEX so bracketed face names
 * are replaced.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.ChatMsg;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.ExpressionUtil;
import com.evratix.chuyouyun.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信聊天列表：对方的消息在左边，自己的在右边
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	private static final int TYPE_OTHER = 0;// 对方发来的
	private static final int TYPE_ME = 1;// 自己发的
	/**
	 * Matches 1 to 11 lowercase letters in brackets: "[smile]" matches, "[Smile]" and "[]" do not.
	 */
	private static final String FACE_REGEX = "\\[[a-z]{1,11}\\]";// 表情 [名称]

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ChatMsg> list = new ArrayList<ChatMsg>();
	private int myUid;// 当前登录用户的uid

	public ChatMsgViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// Read once with default 0, so a later change of the stored uid is not seen by this
		// adapter.
		myUid = PreferenceUtil.getInstance(context).getInt("uid", 0);
	}

	/**
	 * Replaces the list reference without notifying; the caller must call notifyDataSetChanged.
	 */
	public void setList(List<ChatMsg> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChatMsg getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With two view types, the list only hands back a recycled view of the same type. The layout
	 * inflated once in getView therefore always matches the message's side.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * 发送者是当前登录用户时为自己发的
	 */
	@Override
	public int getItemViewType(int position) {
		return list.get(position).getFromUid() == myUid ? TYPE_ME : TYPE_OTHER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsg chatMsg = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			if (getItemViewType(position) == TYPE_ME) {
				convertView = mInflater.inflate(R.layout.chat_item_msg_right, null);
			} else {
				convertView = mInflater.inflate(R.layout.chat_item_msg_left, null);
			}
			holder = new ViewHolder();
			holder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_sendtime.setText(chatMsg.getTime());
		String content = chatMsg.getContent();
		holder.tv_chatcontent.setText(ExpressionUtil.getExpressionString(mContext,
				content, FACE_REGEX, content.length()));
		NetComTools.getInstance(mContext).loadNetImage(holder.iv_userhead,
				chatMsg.getHead(), R.drawable.techer, 0, 0);
		return convertView;
	}

	private class ViewHolder {
		TextView tv_sendtime;
		ImageView iv_userhead;
		TextView tv_chatcontent;
	}
}
