/*
 * Binds Qa questions to my_question_list_item rows with title, creation time and comment count
 * plus a fixed suffix, the same layout and binding that OwnerAnswerAdapter uses. Data arrives only
 * through setList, and row ids are the Qa ids.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Qa;

import java.util.ArrayList;
import java.util.List;

public class OwnerQuestionAdapter extends BaseAdapter {

	private List<Qa> list = new ArrayList<Qa>();
	private LayoutInflater mInflater;
	private Context mContext;

	public OwnerQuestionAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Clears the previously held list, then keeps a reference to the given one instead of copying
	 * it; observers are not notified, so the caller has to call notifyDataSetChanged.
	 */
	public void setList(List<Qa> list) {
		this.list.clear();
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Qa getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item is read before the view check, so a position outside the list throws before
		// anything is inflated.
		Qa qa = list.get(position);
		OwnerQuestionHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.my_question_list_item, null);
			holder = new OwnerQuestionHolder();
			holder.qa_title = (TextView) convertView
					.findViewById(R.id.question_content);
			holder.qa_time = (TextView) convertView
					.findViewById(R.id.question_time);
			holder.qa_answer = (TextView) convertView
					.findViewById(R.id.answer_num);
			convertView.setTag(holder);
		} else {
			// Recycled rows reuse the holder stored in their tag instead of searching the view
			// tree again.
			holder = (OwnerQuestionHolder) convertView.getTag();
		}
		holder.qa_title.setText(qa.getWd_title());
		holder.qa_time.setText(qa.getCtime());
		holder.qa_answer.setText(qa.getWd_comment_count() + "人回答");
		return convertView;
	}
	
	public class OwnerQuestionHolder {
		public TextView qa_title;
		public TextView qa_time;
		public TextView qa_answer;
	}
}
