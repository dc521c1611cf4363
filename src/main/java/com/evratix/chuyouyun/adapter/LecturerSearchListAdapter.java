/*
 * Shows lecturers from a list the caller supplies, one row per Lecturer with avatar, name, intro
 * and video count. Rows are recycled through a tagged ViewHolder, and images load through
 * NetComTools.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Lecturer;
import com.evratix.chuyouyun.http.NetComTools;

import java.util.ArrayList;

public class LecturerSearchListAdapter extends BaseAdapter {

    private Context mContext = null;

    private ArrayList<Lecturer> list;

    /**
     * Leaves list null; rows come only from the two-argument constructor.
     */
    public LecturerSearchListAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public LecturerSearchListAdapter(Context context, ArrayList<Lecturer> data) {
        mContext = context;
        list = data;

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
        return position;
    }

    /**
     * Inflates lecturer_list_item only when nothing is recycled, then rebinds every field on each
     * call so a reused row shows its new lecturer.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lecturer_list_item, null);
            holder.head = (ImageView) convertView.findViewById(R.id.list_item_img);
            holder.name = (TextView) convertView.findViewById(R.id.list_item_title);
            holder.courses = (TextView) convertView.findViewById(R.id.courses_num);
            holder.description = (TextView) convertView.findViewById(R.id.list_item_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Lecturer item = list.get(position);
        holder.name.setText(item.getName());
        holder.description.setText(item.getIntro());
        // Converted to text because setText with an int would look the number up as a string
        // resource id.
        holder.courses.setText(String.valueOf(item.getVideo_count()));
        String url = item.getHead_img();
        // The cover drawable is shown until the head image loads.
        NetComTools.getInstance(mContext).loadNetImage(holder.head,
                url, R.drawable.cover,
                0, 0);

        return convertView;
    }

    public class ViewHolder {
        TextView name, description, courses;
        ImageView head;
    }

}
