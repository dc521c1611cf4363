/*
 * Lists the user's bank cards, one row each with the account type and account number. The item id
 * is the card's own id, and setData swaps the list without notifying.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.BankCard;

import java.util.ArrayList;

/**
 * 我的银行卡列表：开户行和卡号
 */
public class OwnerBankCardAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<BankCard> list;

	public OwnerBankCardAdapter(Context context, ArrayList<BankCard> list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged.
	 */
	public void setData(ArrayList<BankCard> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BankCard getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the card's id, not its position.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BankCard bankCard = list.get(position);
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.owner_bank_card_list, null);
			holder = new ViewHolder();
			holder.bank_name = (TextView) view.findViewById(R.id.bank_name);
			holder.bank_number = (TextView) view.findViewById(R.id.bank_number);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.bank_name.setText(bankCard.getAccounttype());
		holder.bank_number.setText(bankCard.getAccount());
		return view;
	}

	private class ViewHolder {
		TextView bank_name;
		TextView bank_number;
	}
}
