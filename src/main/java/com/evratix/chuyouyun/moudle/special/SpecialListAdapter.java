/*
 * Binds a list of Special items to rows of special_list_item, one row per element, with a
 * ListItemView holder stored in each row's tag so recycled rows skip findViewById. Row data comes
 * from specials, supplied by the two-argument constructor or by setData; the one-argument
 * constructor leaves it null until setData is called.
 */
package com.evratix.chuyouyun.moudle.special;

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

public class SpecialListAdapter extends BaseAdapter
{
	protected Context mContext;
	protected LayoutInflater inflater;
	private ArrayList<Special> specials;
	
	public SpecialListAdapter(Context context) {
		mContext = context ;
		inflater = LayoutInflater.from(mContext);
	}
	
	public SpecialListAdapter(Context context,ArrayList<Special> list) {
		mContext = context ;
		inflater = LayoutInflater.from(mContext);
		specials = list;
	}
	
	protected class ListItemView {
		public TextView courses_time;
		public TextView xuebi_count;
		public TextView title;
		public TextView content;
		public TextView read_count;
		public RatingBar score;
		public ImageView head;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView itemView = null;
		// New rows are inflated and their views looked up once; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			itemView = new ListItemView();
			convertView = inflater.inflate(R.layout.special_list_item, null);
			itemView.title = (TextView) convertView.findViewById(R.id.special_title);
			itemView.content = (TextView) convertView.findViewById(R.id.special_content);
			itemView.read_count = (TextView) convertView.findViewById(R.id.special_reads);
			itemView.xuebi_count = (TextView) convertView.findViewById(R.id.xuebi_count);
			itemView.score = (RatingBar) convertView.findViewById(R.id.special_grade);
			itemView.head = (ImageView) convertView.findViewById(R.id.special_cover);
			convertView.setTag(itemView);
		} else {
			itemView = (ListItemView) convertView.getTag();
		}
		Special item = specials.get(position);
		// A null entry skips binding, so the row keeps whatever the recycled view showed.
		if (item != null) {
			itemView.title.setText(item.getAlbum_title());
			itemView.content.setText(item.getAlbum_intro());
			itemView.read_count.setText(item.getAlbum_question_count()+"");
			itemView.xuebi_count.setText(item.getPrice("price")+"学币");
			itemView.score.setRating(item.getAlbum_score());
			// The cover loads from the item's big_ids with test1 as the placeholder.
			NetComTools.getInstance(mContext).loadNetImage(itemView.head, item.getBig_ids(),R.drawable.test1, 0,0);
		}
		return convertView;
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
		// Row id is the Special's own id, not its position.
		return specials.get(position).getId();
	}

	public void setData(ArrayList<Special> list) {
		// Only the reference is swapped; this method does not call notifyDataSetChanged.
		specials = null;
		specials = list;
	}
	
	
}
