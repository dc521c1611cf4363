/*
 * Shows the caller's list of Courses as rows with cover, title, intro and learner count. getView
 * reuses a recycled row and its ViewHolder when one is given. Images load through NetComTools,
 * whose URL tag check keeps a reused row from showing an earlier course's cover.
 */
package com.evratix.chuyouyun.moudle.lecturer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Courses;
import com.evratix.chuyouyun.http.NetComTools;

import java.util.ArrayList;

// 讲师的课程列表
public class LecturerCourseAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Courses> list;

	public LecturerCourseAdapter(Context context, ArrayList<Courses> data) {
		mContext = context;
		// The caller's list is held, not copied, so its changes show after notifyDataSetChanged.
		this.list = data;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Courses getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows get them from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lecturer_courses_list_item, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.courses_img);
			holder.name = (TextView) convertView.findViewById(R.id.courses_name);
			holder.description = (TextView) convertView.findViewById(R.id.courses_description);
			holder.reads = (TextView) convertView.findViewById(R.id.courses_reads);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Courses item = list.get(position);

		holder.name.setText(item.getVideo_title()); // 课程名
		holder.description.setText(item.getVideo_intro()); // 课程简介
		// Appending "" makes a String, so setText does not treat the int as a string resource id.
		holder.reads.setText(item.getVideo_order_count() + ""); // 学习人数

		NetComTools.getInstance(mContext).loadNetImage(holder.cover, item.getImg_url(), R.drawable.cover, 0, 0);
		return convertView;
	}

	public class ViewHolder {
		ImageView cover;
		TextView name;
		TextView description;
		TextView reads;
	}
}
