/*
 * Fills list rows from Special entries: title, intro, an order count followed by 人学习, and a cover
 * image loaded over the network with a placeholder drawable. Each row is inflated once and then
 * reused through a tagged holder that caches its views. setData swaps in a new backing list.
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
import com.evratix.chuyouyun.bean.Special;
import com.evratix.chuyouyun.http.NetComTools;

import java.util.ArrayList;

public class OwnerSpecialListAdapter extends BaseAdapter {
    private ArrayList<Special> specials;

    protected Context mContext;
    protected LayoutInflater inflater;

    /**
     * With this constructor the list starts empty until setData supplies one.
     */
    public OwnerSpecialListAdapter(Context context){ 
    	this.mContext = context;  
		this.inflater = LayoutInflater.from(mContext);
		this.specials = new ArrayList<Special>();
    	
	}
    
    /**
     * Keeps the caller's list itself, so the caller's later changes show up after a refresh.
     */
    public OwnerSpecialListAdapter(Context context,ArrayList<Special> data) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.specials = data;
	}
	
    
	@Override
	public int getCount() {
		
		return specials.size();
	}

	@Override
	public Object getItem(int position) {
		
		return specials.get(position);
	}

	@Override
	public long getItemId(int position) {		
		
		return specials.get(position).getId();
	}
	
	
	/**
	 * Clearing first also empties the list a caller passed in earlier. The caller must call
	 * notifyDataSetChanged afterwards, since nothing here does.
	 */
	public void setData(ArrayList<Special> data){
		specials.clear();		
		specials = null;
		specials = data;
	}
     
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView itemView;

		if (convertView == null) {
			itemView = new ListItemView();
			convertView = inflater.inflate(R.layout.owner_special_list_item,
					null);
			
			itemView.title = (TextView) convertView.findViewById(R.id.special_title);
			itemView.content = (TextView) convertView.findViewById(R.id.special_content);
			itemView.read_count = (TextView) convertView.findViewById(R.id.special_reads);			
			itemView.head = (ImageView) convertView.findViewById(R.id.special_cover);
			// The tag lets recycled rows skip findViewById on later calls.
			convertView.setTag(itemView);
		} else {
			itemView = (ListItemView) convertView.getTag();
		}

		Special item = specials.get(position);
		// A null entry leaves a recycled row showing whatever it displayed last.
		if (item != null) {
			itemView.title.setText(item.getAlbum_title());
			itemView.content.setText(item.getAlbum_intro());
			// An order count of 12 shows as 12人学习.
			itemView.read_count.setText(item.getAlbum_order_count() + "人学习");
			
			// 设置网络图片  
		    NetComTools.getInstance(mContext).loadNetImage(itemView.head, item.getBig_ids(), R.drawable.test1, 0, 0);
		}

		return convertView;

	}

	protected class ListItemView {	
		public TextView title;
		public TextView content;
		public TextView read_count;			
		public ImageView head;
	}
}
