/*
 * Lists private-letter threads from a list the caller supplies, showing the sender's photo, name,
 * time and HTML content for each. Each row's delete button sends a delete request for that
 * letter's list id through NetDataHelper, which is given the handler set by setHandler. Item ids
 * are the letters' list ids, not positions.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Letter;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.qa.URLImageParser;
import com.evratix.chuyouyun.utils.NetDataHelper;
import com.evratix.chuyouyun.utils.Utils;

import java.util.ArrayList;

public class LetterListAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<Letter> data;
    private Handler handler;

    /**
     * Leaves data null until setList supplies a list.
     */
    public LetterListAdapter(Context context) {
        mContext = context;
    }

    public LetterListAdapter(Context context, ArrayList<Letter> data) {
        mContext = context;
        this.data = data;

    }

    /**
     * Clears the old list only when a different list is passed in, so passing the same list again
     * does not empty it; the adapter then keeps the new list by reference.
     */
    public void setList(ArrayList<Letter> data) {
        if (this.data != null && this.data != data) {
            this.data.clear();
        }
        this.data = null;
        this.data = data;

    }

    /**
     * Stored for later delete clicks, which pass whatever handler is set at click time to
     * NetDataHelper.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the letter rather than from its row index.
        return data.get(position).getList_id();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.my_letter_list_item, null);
            viewHolder.user_photo = (ImageView) view
                    .findViewById(R.id.user_photo);
            viewHolder.user_name = (TextView) view.findViewById(R.id.user_name);
            viewHolder.have_msg = (ImageView) view.findViewById(R.id.have_msg);
            viewHolder.msg_contents = (TextView) view
                    .findViewById(R.id.msg_contents);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.del = (TextView) view.findViewById(R.id.del);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Letter letter = data.get(position);
        if (letter != null) {
            Log.i("time", letter.getCtime());
            viewHolder.time.setText(letter.getCtime());
            viewHolder.user_name.setText(letter.getUser_name());
            // Renders the content as HTML; URLImageParser loads inline images for the msg_contents
            // view.
            viewHolder.msg_contents.setText(Html.fromHtml(letter.getContent(),new URLImageParser( mContext, viewHolder.msg_contents),null));
            NetComTools.getInstance(mContext).loadNetImage(viewHolder.user_photo,
                    letter.getUser_photo(), R.drawable.techer,
                    0, 0);

            // The listener is given the letter's list id, so the delete targets the letter rather
            // than a row index.
            viewHolder.del.setOnClickListener(new LetterList(letter.getList_id()));
        }
        return view;
    }

    /**
     * The position field holds the letter's list id passed in at bind time; it becomes the ids
     * parameter of the delete request.
     */
    private class LetterList implements View.OnClickListener {

        private int position;

        public LetterList(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.del:// 删除

                    String path = "https://demo.courses.example/index.php?app=api&mod=Message&act=doDelete"
                            + Utils.getTokenString(mContext);
                    path += "&ids=" + position;
                    Log.i("私信删除 url:", path);
                    // The request and its reply go through NetDataHelper, which receives the
                    // adapter's current handler.
                    NetDataHelper.getJSONBoolean(mContext, handler, path, true);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Child views cached on each row through setTag.
     */
    protected class ViewHolder {
        public ImageView user_photo, have_msg;
        public TextView user_name, msg_contents, time, del;
    }


}
