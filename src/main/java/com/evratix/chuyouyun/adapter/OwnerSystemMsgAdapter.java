/*
 * Shows system messages as rows with a time, the message text and an image marking unread ones.
 * setList replaces the backing list, and every row reports the same id.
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
import com.evratix.chuyouyun.bean.SystemMsg;

import java.util.ArrayList;
import java.util.List;

public class OwnerSystemMsgAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<SystemMsg> list = new ArrayList<SystemMsg>();
	
	public OwnerSystemMsgAdapter(Context context) {
		mContext = context;
		mInflater=LayoutInflater.from(context);
	}
	
	/**
	 * Clears the previous list, which also empties it for any holder of it, then adopts data. The
	 * caller refreshes the view.
	 */
	public void setList(List<SystemMsg> data){
		this.list.clear();
		this.list = data;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SystemMsg getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		SystemMsg item = list.get(position);
		SystemMsgViewHolder holder=null;
		if (view==null) {
			view = mInflater.inflate(R.layout.owner_system_msg_item, null);
			holder=new SystemMsgViewHolder();
			holder.time = (TextView) view.findViewById(R.id.msg_time);
			holder.msg_content = (TextView) view.findViewById(R.id.msg_content);
			holder.new_img = (ImageView) view.findViewById(R.id.new_img);
			view.setTag(holder);
		} else {
			holder = (SystemMsgViewHolder) view.getTag();
		}
		
		holder.time.setText(item.getTime());
		holder.msg_content.setText(item.getContents());
		// Read messages get a null bitmap so that a recycled row does not keep the marker from an
		// unread message it showed before.
		if (!item.isIs_read()) {
			holder.new_img.setImageResource(R.drawable.xitongxiaoxi);
		} else {
			holder.new_img.setImageBitmap(null);
		}
		return view;
	}
	
	public class SystemMsgViewHolder{
		public TextView time;
		public TextView msg_content;
		public ImageView new_img;
	}

}
