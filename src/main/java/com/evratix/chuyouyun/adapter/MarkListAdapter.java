/*
 * Shows question tags as rows and reacts to clicks according to flag, which only the (Context,
 * int) constructor sets. With flag 1 a click passes the tag id and name to the hosting
 * SearchActivity. With flag 2 it toggles the tag in tagIds, keeping at most three selected and
 * marking them green, then reports the tag to the hosting QaPublish. Any other flag ignores
 * clicks.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Mark;
import com.evratix.chuyouyun.moudle.qa.QaPublish;
import com.evratix.chuyouyun.moudle.qa.SearchActivity;

import java.util.ArrayList;

public class MarkListAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * When non-null, tags drives getCount and the row text, while list still supplies the ids and
     * names used on click.
     */
    private String[] tags = null;
    private ArrayList<Mark> list = new ArrayList<Mark>();
    private int flag;
    private SearchActivity searchActivity;
    private QaPublish qaPublish;

    private ArrayList<Integer> tagIds = new ArrayList<Integer>();

    public MarkListAdapter(Context context) {
        mContext = context;
    }

    public MarkListAdapter(Context context, int flag) {
        mContext = context;
        this.flag = flag;
    }

    public MarkListAdapter(Context context, ArrayList<Mark> list) {
        mContext = context;
        this.list = list;
    }

    /**
     * Wraps each string in a Mark with only its name set, keeping list index-aligned with tags.
     */
    public MarkListAdapter(Context context, String[] tags) {
        this.tags = tags;
        mContext = context;
        list.clear();
        for (int i = 0; i < tags.length; i++) {
            Mark mark = new Mark();
            mark.setName(tags[i]);
            list.add(mark);
        }
    }

    /**
     * Clears the current list before adopting the caller's list by reference.
     */
    public void setData(ArrayList<Mark> data) {
        list.clear();
        list = data;
    }

    @Override
    public int getCount() {
        return tags != null ? tags.length : list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder view_holder;
        if (convertView == null) {
            view_holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.mark_item_layout, null);
            view_holder.mark = (TextView) convertView.findViewById(R.id.mark);
            convertView.setTag(view_holder);
        } else {
            view_holder = (ViewHolder) convertView.getTag();
        }
        if (tags != null) {
            view_holder.mark.setText(tags[position]);
            view_holder.mark.setOnClickListener(new OnMarkListener(list.get(position).getId(), position)
            );
        } else {

            view_holder.mark.setText(list.get(position).getName());
            view_holder.mark.setOnClickListener(new OnMarkListener(list.get(position).getId(), position)
            );
        }
        // Every bind resets the background to white, so a green selection shows only until the row
        // is rebound.
        view_holder.mark.setBackgroundColor(Color.WHITE);
        return convertView;
    }


    private class ViewHolder {
        public TextView mark;
    }

    /**
     * 监听问题标签
     */
    public class OnMarkListener implements View.OnClickListener {
        /**
         * tagId and position are fixed when the row is bound.
         */
        private int tagId = 0, position = 0;

        public OnMarkListener(int tagId, int position) {
            this.tagId = tagId;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (flag == 1) {
                // This cast requires the hosting context to be a SearchActivity when flag is 1.
                searchActivity = (SearchActivity) mContext;
                searchActivity.onMarkClick(tagId, list.get(position).getName());
            } else if (flag == 2) {
                int index = -1;
                for (int i = 0; i < tagIds.size(); i++) {
                    // The Integer from the list is unboxed, so this compares values, not
                    // references.
                    if (tagIds.get(i) == tagId) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {// 去除已选中的标签
                    // remove with an int argument removes by index, which is why the index is
                    // searched first instead of removing tagId as a value.
                    tagIds.remove(index);
                    v.setBackgroundColor(Color.WHITE);
                } else {
                    // With three tags already chosen, clicking a fourth leaves it white and
                    // unselected.
                    if (tagIds.size() < 3) {// 最多选中三个标签
                        tagIds.add(tagId);
                        v.setBackgroundColor(Color.GREEN);
                    }
                }
                qaPublish = (QaPublish) mContext;
                // Called on every flag-2 click, whether the tag was added, removed or refused at
                // the limit.
                qaPublish.setTags(tagId, list.get(position).getName());
            }

        }

    }
}
