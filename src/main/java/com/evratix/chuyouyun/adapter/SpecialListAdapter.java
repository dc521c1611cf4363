/*
 * Fills search-result rows from Special entries: title, intro, question count, price in 学币, a star
 * rating and a network cover image with a placeholder. Rows reuse a tagged holder. setData swaps
 * the backing list, and item ids are simply positions.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Special;
import com.evratix.chuyouyun.http.NetComTools;

import java.util.ArrayList;

/**
 * 特训
 * 
 */
public class SpecialListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<Special> list;

	/**
	 * 特训列表adapter初始化
	 * @param context
	 */
	public SpecialListAdapter(Context context) {
		this.mContext = context;
		this.list = new ArrayList<Special>();
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Keeps the caller's list itself, so the caller's later edits show up after a refresh.
	 */
	public SpecialListAdapter(Context context,ArrayList<Special> data){
		this.mContext = context;
		this.list = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes whenever its place in the list
		// changes.
		return position;
	}

	/**
	 * 数据刷新
	 * @param data
	 */
	public void setData(ArrayList<Special> data){
		// Clearing first also empties the list a caller passed in earlier. The caller must call
		// notifyDataSetChanged afterwards.
		list.clear();
		list = data;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// 重用convertView
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.special_search_list, null);			
			holder.title = (TextView) convertView.findViewById(R.id.special_title);
			holder.content = (TextView) convertView.findViewById(R.id.special_content);
			holder.read_count = (TextView) convertView.findViewById(R.id.special_reads);
			holder.xuebi_count = (TextView) convertView.findViewById(R.id.xuebi_count);
			holder.score = (RatingBar) convertView.findViewById(R.id.special_grade);
			holder.head = (ImageView) convertView.findViewById(R.id.special_cover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取该行数据并填充到视图中显示出
		Special item = list.get(position);
		// A null entry leaves a recycled row showing its previous item.
		if (item != null) {
				holder.title.setText(item.getAlbum_title());
				holder.content.setText(item.getAlbum_intro());
				// Appending "" turns the count into a String. If the count is an int, passing it
				// bare would make setText read it as a string resource id.
				holder.read_count.setText(item.getAlbum_question_count()+"");
				// The price is read through the "price" key argument, so 20 shows as 20学币.
				holder.xuebi_count.setText(item.getPrice("price")+"学币");
				holder.score.setRating(item.getAlbum_score());
			    
			    // 设置网络图片  
			    NetComTools.getInstance(mContext).loadNetImage(holder.head, item.getBig_ids(), R.drawable.test1, 0, 0);
			    
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView title;
		public TextView content;
		public TextView read_count;
		public TextView courses_time;
		public TextView xuebi_count;
		public RatingBar score;
		public ImageView head;
	}
}
