/*
 * Feeds a list view with course rows and reads only coursesData: getCount and getItem index it
 * directly, and getView fills a recycled row from it. Rows keep a holder in the view's tag, and
 * each cover is loaded through NetComTools. Constructors without a course list leave coursesData
 * as the empty list, so such an adapter shows no rows until setData supplies one.
 */
package com.evratix.chuyouyun.moudle.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Courses;
import com.evratix.chuyouyun.http.NetComTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoursesListAdapter extends BaseAdapter {
	private Context mContext;
	protected ArrayList<Courses> coursesData = new ArrayList<Courses>();
	protected ArrayList<JSONObject> jsonObject;
	protected JSONArray jsonData;
	/**
	 * Holds the holder of the row most recently bound; getView reassigns it on every call.
	 */
	protected  ListItemView listItem;
	
	public CoursesListAdapter(Context context){
		this.mContext = context;
	}
	
	public  CoursesListAdapter(Context context ,ArrayList<Courses> data){
	
		this.mContext = context;
		this.coursesData = data;
	}
	public CoursesListAdapter(Context context,JSONArray data){
		this.mContext = context;
		this.jsonData = data;
	}
	/**
	 * Replaces the list reference without notifying the list view. getCount reads the list
	 * directly, so it must not be null.
	 */
	public void setData (ArrayList<Courses> data){
		this.coursesData = null;
		this.coursesData = data;
	}
	
	public final class ListItemView{
		public TextView contents;
		public   TextView title,read_count,xuebi_count;
		public    ImageView image_head;
		public RatingBar grade;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its views are looked up once, then cached in the tag so
		// recycled rows skip findViewById.
		if(convertView==null){
			 listItem = new ListItemView();
			 convertView  = LayoutInflater.from(mContext).inflate(R.layout.courses_list_item, null);
			 listItem.image_head = (ImageView) convertView.findViewById(R.id.course_cover);
			 listItem.grade = (RatingBar) convertView.findViewById(R.id.course_grade);
			 listItem.title = (TextView) convertView.findViewById(R.id.course_title);
			 listItem.contents = (TextView) convertView.findViewById(R.id.course_content);
			 listItem.read_count = (TextView) convertView.findViewById(R.id.course_reads);
			 listItem.xuebi_count = (TextView)convertView.findViewById(R.id.xuebi_count);
			 convertView.setTag(listItem);
		}else{
			listItem = (ListItemView) convertView.getTag();
		}
		final Courses item = coursesData.get(position);
		listItem.title.setText(item.getVideo_title());
		listItem.grade.setRating(item.getVideo_score());
		listItem.contents.setText(item.getVideo_intro());
		// Concatenation turns the count into text; the price is shown with the 学币 suffix.
		listItem.read_count.setText(item.getVideo_order_count()+"");
		listItem.xuebi_count.setText(item.getPrice()+"学币");
		String url = item.getImg_url();
		// Loads the cover into the row's image view, passing R.drawable.cover as the default
		// image.
		NetComTools.getInstance(mContext).loadNetImage(listItem.image_head,url, R.drawable.cover,0,0);
		return convertView;
	} 
	
	@Override
	public int getCount() {
		return coursesData.size();
	}

	@Override
	public Courses getItem(int position) {
		return coursesData.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so an id names a different course after setData
		// changes the list.
		return position;
	}

}
