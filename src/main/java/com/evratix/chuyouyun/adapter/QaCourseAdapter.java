/*
 * Lists course questions. Each row shows the asker's avatar, the title, an HTML description whose
 * embedded images URLImageParser loads into the description view, the asker's name, the time and
 * the answer count. Rows reuse a tagged holder, and setData swaps the backing list.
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

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.CourseQa;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.qa.URLImageParser;

import java.util.ArrayList;

public class QaCourseAdapter extends BaseAdapter {

	private ArrayList<CourseQa> qa_list;
	private Context mContext;
	
	public QaCourseAdapter(Context context){
		this.mContext = context;
		this.qa_list = new ArrayList<CourseQa>();
	}
	
	/**
	 * Keeps the caller's list itself instead of copying it.
	 */
	public QaCourseAdapter(Context context,ArrayList<CourseQa> data) {
		this.mContext = context;
		this.qa_list = data;
	}
	 

	/**
	 * 刷新Adapter
	 * @param data
	 */
	public void setData(ArrayList<CourseQa> data){
		// Clearing also empties the list a caller passed in earlier. The caller must call
		// notifyDataSetChanged afterwards.
		qa_list.clear();
		qa_list = null;
		qa_list = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ListItemView listItem;

		if (convertView == null) {
			listItem = new ListItemView();
			// The inflater is fetched from mContext for each new row rather than kept in a field.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.qa_course_list, null);

			listItem.image_head = (ImageView) convertView.findViewById(R.id.img_head);
			listItem.title = (TextView)convertView.findViewById(R.id.title);
			listItem.description = (TextView)convertView.findViewById(R.id.content);
			listItem.name = (TextView)convertView.findViewById(R.id.name);
			listItem.time = (TextView)convertView.findViewById(R.id.time);
			listItem.reply = (TextView)convertView.findViewById(R.id.reply);				

			convertView.setTag(listItem);
		} else {
			listItem = (ListItemView) convertView.getTag();
		}
		CourseQa item = qa_list.get(position);
		// A null entry leaves a recycled row showing its previous question.
		if (item != null) {
			
			listItem.title.setText(item.getQst_title());
			
			// 描述，HTML中的图片由URLImageParser加载
			listItem.description.setText(Html.fromHtml(item.getQst_description(), 
					new URLImageParser(mContext, listItem.description),null)); 
			
			listItem.time.setText(item.getCtime());
			listItem.name.setText(item.getUname());
		    // The avatar loads from the question's userface URL, with the techer drawable as the
		    // placeholder.
		    String url = item.getUserface();
		    NetComTools.getInstance(mContext).loadNetImage(listItem.image_head, url, R.drawable.techer, 0, 0);
			
			// A comment count of 5 shows as 5人回答.
			listItem.reply.setText(item.getQst_comment_count()+"人回答");
			
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		
		return qa_list.size();
	}

	@Override
	public CourseQa getItem(int position) {
		
		return qa_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return qa_list.get(position).getId();
	}
	
	private class ListItemView {
		
		public ImageView image_head;	
		public TextView title;
		public TextView description;
		public TextView name;
		public TextView time;
		public TextView reply;
	}

}
