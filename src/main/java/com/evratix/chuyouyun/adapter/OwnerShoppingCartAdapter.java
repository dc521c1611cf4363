/*
 * Lists shopping-cart entries in an Android list. Each row shows the video title, the price in 学币,
 * a paid or unpaid state, a checkbox and a delete control. Check state lives in a static map keyed
 * by row position, and every instance of the adapter shares it. Constructing with data or calling
 * setData rebuilds that map with one false entry per row. Ticking a checkbox flips its entry and
 * redraws the list, while delete passes the video id to the hosting cart activity.
 */
package com.evratix.chuyouyun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Shopping;
import com.evratix.chuyouyun.moudle.owner.OwnerShoppingCartActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OwnerShoppingCartAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Shopping> data ;
	private String path;
	/**
	 * Static, so whichever adapter last ran initSelect decides the map that every caller of
	 * getIsSelected sees.
	 */
	private static HashMap<Integer,Boolean> isSelected;
	/**
	 * Starts with an empty list and leaves the shared selection map as it is; setData is what
	 * builds it for this data.
	 */
	public OwnerShoppingCartAdapter(Context context){
		mContext=context;
		mInflater=LayoutInflater.from(context);
		data=new ArrayList<Shopping>();
	}
	
	public OwnerShoppingCartAdapter(Context context,ArrayList<Shopping> data) {
		mContext = context;
		mInflater=LayoutInflater.from(context);
		this.data=data;
		initSelect();
	}
	
	@SuppressLint("UseSparseArrays")
	private void initSelect(){
		isSelected=null;
		isSelected=new HashMap<Integer, Boolean>();
		for (int i = 0;i<data.size();i++) {
			getIsSelected().put(i, false);
		}
	}
	
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		OwnerShoppingCartAdapter.isSelected = isSelected;
	}

	public void setPath(String path){
		this.path=path;
	}
	
	/**
	 * Clearing the old list also empties it for any caller still holding it. The new list is then
	 * adopted and all selections reset. There is no notifyDataSetChanged here, so the caller
	 * refreshes the view.
	 */
	public void setData(ArrayList<Shopping> data) {
		this.data.clear();
		this.data = null;
		this.data = data;
		initSelect();
	}
	
	@Override
	public int getCount() {
		return data.size();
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
		final Shopping shopping = data.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.owner_shopping_cart_list, null);
			holder = new ViewHolder();
			holder.shopping_check = (CheckBox) convertView.findViewById(R.id.shopping_check);
			holder.shopping_name = (TextView) convertView.findViewById(R.id.shopping_name);
			holder.shopping_money = (TextView) convertView.findViewById(R.id.shopping_money);
			holder.shopping_state = (TextView) convertView.findViewById(R.id.shopping_state);
			holder.shoppig_del = (TextView) convertView.findViewById(R.id.shoppig_del);
			// Lets a long title scroll inside its row instead of being cut off.
			holder.shopping_name.setMovementMethod(ScrollingMovementMethod.getInstance());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.shopping_name.setText(shopping.getVideo_info().getVideo_title());
		holder.shopping_money.setText(shopping.getPrice()+"学币");
		if (shopping.getIs_buy()) {
			holder.shopping_state.setText("已购买");
		} else {
			holder.shopping_state.setText("未支付");
		}
		// The tick comes from the shared map, not from the reused view, because a recycled row may
		// still show another position's state.
		holder.shopping_check.setChecked(getIsSelected().get(position));
		// New listeners are bound on every call so that a recycled row carries the current
		// position and video id, not those of the row it last showed.
		holder.shopping_check.setOnClickListener(new CartListener(shopping.getVideo_info().getId(),position));
		holder.shoppig_del.setOnClickListener(new CartListener(shopping.getVideo_info().getId(),position));
		return convertView;
	}

	public class CartListener implements View.OnClickListener {

		private int id;
		private int position;

		public CartListener(int id,int position) {
			this.id = id;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shopping_check:
				// Flips the stored state, and notifyDataSetChanged makes getView reapply it to the
				// visible checkbox.
				Boolean selected=getIsSelected().get(position);
				getIsSelected().put(position, !selected);
				notifyDataSetChanged();
				break;
			case R.id.shoppig_del:
				// The cast throws ClassCastException unless the adapter was built with an
				// OwnerShoppingCartActivity as its context.
				OwnerShoppingCartActivity cartActivity=(OwnerShoppingCartActivity)mContext;
				cartActivity.shoppingCartDel(id);
				break;
			}
		}

	}

	public class ViewHolder {
		CheckBox shopping_check;
		TextView shopping_name;
		TextView shopping_money;
		TextView shopping_state;
        TextView shoppig_del;
	}
}
