/*
 * Shows courses with the owner_courses_list_item layout, reusing CoursesListAdapter's data and its
 * ListItemView holder type and changing only how a row is bound. Each row displays the video
 * title, the intro, the order count with a fixed suffix, and an image loaded from the big_ids
 * value.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Courses;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.course.CoursesListAdapter;

import java.util.ArrayList;

public class OwnerCoursesListAdapter extends CoursesListAdapter {
	private ArrayList<Courses> list = new ArrayList<Courses>();
	private Context mContext;
	
	public OwnerCoursesListAdapter(Context context, ArrayList<Courses> list) {
		super(context, list);
		mContext = context;
	}

	/**
	 * Builds the adapter without an initial list, leaving the data to the parent class.
	 */
	public OwnerCoursesListAdapter(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.owner_courses_list_item, null);
			holder = new ListItemView();
			holder.image_head = (ImageView) convertView.findViewById(R.id.img_head);
			holder.title= (TextView) convertView.findViewById(R.id.title);
			holder.contents = (TextView) convertView.findViewById(R.id.contents);
			holder.read_count = (TextView) convertView.findViewById(R.id.read_count);
			convertView.setTag(holder);
		}else {
			holder = (ListItemView) convertView.getTag();
		}
		// Rows come from the inherited coursesData, not from the list field declared in this
		// class.
		Courses courses = coursesData.get(position);
		holder.title.setText(courses.getVideo_title());
		holder.contents.setText(courses.getVideo_intro());
		holder.read_count.setText(courses.getVideo_order_count() + "人学习");
		String icon_id = courses.getBig_ids();
		// R.drawable.cover is passed to the loader together with the image address from
		// getBig_ids.
		NetComTools.getInstance(mContext).loadNetImage(holder.image_head, icon_id, R.drawable.cover, 0, 0);
		return convertView;
	}

}
