/*
 * Binds a list of Qa beans to rows built from the qa_list_item layout. getView reuses rows through
 * a ListItemView holder stored as each row's tag. It then fills in the title, HTML description,
 * view and answer counts, author, time, joined tags and an avatar loaded through NetComTools. The
 * list passed in, or set later, is held by reference, and getCount and getItem read it directly.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Qa;
import com.evratix.chuyouyun.http.NetComTools;

import java.util.ArrayList;

public class QaListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Qa> qa_list;
	public QaListAdapter(Context context){
		mContext = context;
		qa_list = new ArrayList<Qa>();
	}
	public QaListAdapter(Context context, ArrayList<Qa> Data){
		mContext = context;
		qa_list = Data;
	}
	/**
	 * Empties the list currently held, which may be the caller's own list from the constructor,
	 * then keeps Data by reference; the list view is not notified here.
	 */
	public void setData(ArrayList<Qa> Data){
		qa_list.clear();
		qa_list = null;
		qa_list = Data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItem = null;
		// A null convertView means there is no row to recycle, so one is inflated and its child
		// views are cached in a holder so later calls skip findViewById.
		if (convertView == null) {
			
			listItem = new ListItemView();
			//获取list_item布局文件的视图
			convertView = LayoutInflater.from(mContext).inflate(R.layout.qa_list_item, null);
			
			//获取控件对象
			listItem.image_head = (ImageView)convertView.findViewById(R.id.img_head);
			listItem.title = (TextView)convertView.findViewById(R.id.title);
			listItem.description = (TextView)convertView.findViewById(R.id.content);
			listItem.read_count = (TextView)convertView.findViewById(R.id.reades);
			listItem.name = (TextView)convertView.findViewById(R.id.name);
			listItem.time = (TextView)convertView.findViewById(R.id.time);
			listItem.reply = (TextView)convertView.findViewById(R.id.reply);
			listItem.mark = (TextView) convertView.findViewById(R.id.mark1);
			
			//设置控件集到convertView
			convertView.setTag(listItem);
		}else {
			listItem = (ListItemView)convertView.getTag();
		}
		Qa item = qa_list.get(position);
		
		//设置文字和图片
		listItem.title.setText(item.getWd_title());  //标题
		// The description is parsed as HTML, with a URLImageParser bound to this TextView supplied
		// as the image getter for embedded img tags.
		listItem.description.setText(Html.fromHtml(item.getWd_description(), new URLImageParser(mContext, listItem.description),null));  //描述
		listItem.read_count.setText(item.getWd_browse_count()+"人浏览"); //浏览计数
		listItem.time.setText(item.getCtime());  //日期
		listItem.name.setText(item.getUsername()); //用户昵称
		String mark = "";
		// Each tag is followed by two spaces, so tags {"a","b"} show as "a  b  ".
		for(int i=0;i<item.getTags().length;i++){
			mark += item.getTags()[i] + "  ";
		}
		listItem.mark.setText(mark); //标签
		
		String url = item.getUserface();
		NetComTools.getInstance(mContext).loadNetImage(listItem.image_head, url, R.drawable.techer, 0, 0);
		
		listItem.reply.setText(item.getWd_comment_count()+"人回答"); //评论计数
		

		return convertView;
	}
	public int getCount() {
		return qa_list.size();
	}
	public Qa getItem(int position) {
		return qa_list.get(position);
	}
	/**
	 * The row position doubles as the id.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * 自定义控件集合
	 */
	private class ListItemView{
		public ImageView image_head;
		public TextView title;
		public TextView description;
		public TextView read_count;
		public TextView name;
		public TextView time;
		public TextView reply;
		public TextView mark;
	}
	
	
}
