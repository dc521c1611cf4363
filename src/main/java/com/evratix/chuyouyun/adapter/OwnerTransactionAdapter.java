/*
 * Shows transaction records as rows with the fixed label 支付, the record's time and title, and its
 * price as a negative amount in 学币. Rows reuse a tagged holder, and setList swaps the backing
 * list.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.TransactionRecords;

import java.util.ArrayList;
import java.util.List;

public class OwnerTransactionAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<TransactionRecords> list = new ArrayList<TransactionRecords>();
	
	public OwnerTransactionAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list.size();
	}	
	
	/**
	 * Clearing first also empties the list a caller passed in before. The caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setList(List<TransactionRecords> list){
		this.list.clear();
		this.list = list;
	}
	
	@Override
	public TransactionRecords getItem(int position) {		
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the records, so they stay with an item when the order changes.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final TransactionRecords tr = list.get(position);
		ViewHolder holder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.my_transaction_list_item, null);
			holder = new ViewHolder();
			holder.action_type = (TextView) view.findViewById(R.id.action_type);
			holder.time = (TextView) view.findViewById(R.id.transaction_time);
			holder.title = (TextView) view.findViewById(R.id.transaction_title);
			holder.price = (TextView) view.findViewById(R.id.transaction_price);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		// Every row is labelled 支付, whatever the record holds.
		holder.action_type.setText("支付");//消费类型
		holder.time.setText(tr.getTime());
		// A price of 30 shows as -30学币.
		holder.price.setText("-"+tr.getPrice()+"学币");
		holder.title.setText(tr.getTitle());
		return view;
	}
	
	private class ViewHolder {
		TextView action_type;
		TextView time;
		TextView title;
		TextView price;
	}
}
