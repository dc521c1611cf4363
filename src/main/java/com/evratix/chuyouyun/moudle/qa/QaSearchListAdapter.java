/*
 * Shows search results straight from a JSONArray of question objects, without converting them to
 * beans. getCount, getItem and getItemId read the array directly. getView reads each object's
 * title, counts, tags and ctime, plus its nested wd_comment object for the name and avatar. The
 * array comes from the constructor or setData and must be present before the list asks for a
 * count.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Qa;
import com.evratix.chuyouyun.http.NetComTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QaSearchListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Qa> qa_list = new ArrayList<Qa>();
	private JSONArray data;
	
	public QaSearchListAdapter(Context context){
		mContext = context;
	}
	public QaSearchListAdapter(Context context, JSONArray data){
		mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.length();
	}
	@Override
	public Object getItem(int position) {
		// A JSONException, such as an index out of range, yields null instead of throwing.
		Object json = null;
		try {
			json = data.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	@Override
	public long getItemId(int position) {
		// Falls back to the position when the element is not an object with an integer "id".
		long sid = position;
		try {
			sid = data.getJSONObject(position).getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return sid;
	}
	/**
	 * Replaces the array reference only; the list view is not notified here.
	 */
	public void setData(JSONArray Data){
		this.data = null;
		this.data = Data;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView listItem = null;
		if (convertView == null) {
			
			listItem = new ListItemView();
			//获取list_item布局文件的视图
			convertView = LayoutInflater.from(mContext).inflate(R.layout.qa_serach_list, null);
			
			//获取控件对象
			listItem.image_head = (ImageView)convertView.findViewById(R.id.img_head);
			listItem.title = (TextView)convertView.findViewById(R.id.title);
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
		// Any missing key stops filling at that point, so the views after it keep whatever the
		// recycled row showed before.
		try {
			JSONObject all = data.getJSONObject(position);
			// A name equal to the literal string "null", which getString returns for a JSON null,
			// is shown as "0".
			if (all.getJSONObject("wd_comment").getString("uname").equals("null")) {
				listItem.name.setText("0");
			}else {
				listItem.name.setText(all.getJSONObject("wd_comment").getString("uname"));
			}
			listItem.title.setText(all.getString("wd_title")); //标题
			listItem.read_count.setText(all.getInt("wd_browse_count")+"人浏览"); //浏览计数
			// ctime is parsed as seconds and scaled to milliseconds for Date, so 86400 becomes
			// 86400000.
			long all_date = Long.parseLong(all.getString("ctime"));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			listItem.time.setText(formatter.format(new Date(all_date*1000)));  //日期
			// A JSON null for tags clears the label; otherwise each tag object's name is followed
			// by two spaces.
			if (all.get("tags") != JSONObject.NULL) {
				JSONArray tags = all.getJSONArray("tags");
				String mark = "";
				for (int i = 0; i < tags.length(); i++) {
					JSONObject tag = tags.getJSONObject(i);
					mark += tag.getString("name") + "  ";
				}
				listItem.mark.setText(mark); //标签
			} else {
				listItem.mark.setText("");
			}
			String url = all.getJSONObject("wd_comment").getString("userface");
			NetComTools.getInstance(mContext).loadNetImage(listItem.image_head, url, R.drawable.techer, 0, 0);
			listItem.reply.setText(all.getInt("wd_comment_count")+"人回答"); //评论计数
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	
	
	/**
	 * 自定义控件集合
	 */
	public   final class ListItemView{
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
