/*
 * Binds a JSON array of answer rows to comment_list_item views, showing name, avatar, date,
 * comment and praise counts, and an emoticon-expanded description. getView recycles views through
 * a ViewHolder and attaches two listeners per row. In mode 4, tapping comment_count hands the row
 * to the hosting QaDetailsActivity. Tapping zan_count sends a praise request for the row's id. A
 * successful praise shows a toast and posts message 3 to the Handler given at construction. The qa
 * field is shared by both listeners: comment_count taps assign it and the praise code reads it.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.ExpressionUtil;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter
{
    /**
     * Receives message 3 after a successful praise; only the three-argument constructor sets it.
     */
    private Handler handler;

    private Context context;

    private JSONArray data;

    private int type;

    public CommentListAdapter(Context context, JSONArray data, Handler handler)
    {
        this.context = context;
        this.data = data;
        this.handler = handler;
    }

    public CommentListAdapter(Context context)
    {
        this.context = context;
        // Starts with an empty array, so getCount returns 0 until setData supplies rows.
        this.data = new JSONArray();
    }

    @Override
    public int getCount()
    {
        return data.length();
    }

    @Override
    public Object getItem(int position)
    {
        return data;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Swaps the backing array without calling notifyDataSetChanged; the caller has to refresh the
     * list afterwards.
     */
    public void setData(JSONArray obj)
    {
        data = null;
        data = obj;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Log.i("infop", "item: " + position);
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.comment_list_item, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.user_photo);
            holder.name = (TextView) convertView.findViewById(R.id.user_name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.description = (TextView) convertView.findViewById(R.id.comment);
            holder.comment_count = (TextView) convertView
                    .findViewById(R.id.comment_count);
            holder.zan_count = (TextView) convertView.findViewById(R.id.zan_count);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        try
        {
            final JSONObject object = data.getJSONObject(position);
            // The counts are JSON ints joined to an empty string, so setText gets text rather than
            // an int it would treat as a resource id.
            holder.comment_count.setText(object.getInt("comment_count") + "");
            holder.zan_count.setText(object.getInt("help_count") + "");
            String time = object.getString("ctime");
            holder.time.setText(parseTime(time));
            JSONObject userinfo = object.getJSONObject("userinfo");

            holder.name.setText(userinfo.getString("uname"));
            // Here the avatar URL comes from the row's userface key, not from userinfo.
            NetComTools.getInstance(context).loadNetImage(holder.photo,
                    object.getString("userface"), R.drawable.techer, 0, 0);
            // The pattern matches one bracketed run of 1 to 11 lowercase letters: "[smile]"
            // matches, while "[Smile]" or "[ok1]" do not. The full description length is passed as
            // the last argument.
            String description = object.getString("description");
            // replace emoticon codes such as [smile] with images
            SpannableString spannableString = ExpressionUtil
                    .getExpressionString(context, description,
                            "\\[[a-z]{1,11}\\]", description.length());
            holder.description.setText(spannableString);
            holder.comment_count
                    .setOnClickListener(new CommmtListListener(object));

            // A fresh anonymous listener per bind captures the final row object, so the praise
            // goes to the row the view now shows.
            holder.zan_count.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // Receiver_ss.isNet is read as a static flag; when it is false a dialog is
                        // shown and no request is made.
                        if (!Receiver_ss.isNet)
                        {
                            Utils.newdialog(qa);
                            return;
                        }
                        String path = null;
                        try
                        {
                            // Built from the fixed endpoint, the token string and the row id; for
                            // id 42 it ends with "&comment_id=42".
                            path = "http://api.service.example/index.php?app=api&mod=Wenda&act=dopraise"
                                    + Utils.getTokenString(context)
                                    + "&comment_id="
                                    + object.getInt("id");
                        }
                        catch (JSONException e1)
                        {
                            e1.printStackTrace();
                            Toast.makeText(qa, "点赞失败！",
                                    Toast.LENGTH_SHORT).show();
                        }

                        // The request uses qa as its context, the QaDetailsActivity stored by a
                        // comment_count tap in mode 4.
                        NetComTools.getInstance(qa).getNetJson(path,
                                new JsonDataListener()
                                {

                                    @Override
                                    public void OnReceive(JSONObject jsonObject)
                                    {
                                        try
                                        {
                                            // A msg of "NULL" or "null" shows a failure toast, and
                                            // the code check below still runs after it.
                                            if (jsonObject.get("msg").equals(
                                                    "NULL")
                                                    || jsonObject.get("msg")
                                                            .equals("null"))
                                            {
                                                Toast.makeText(context, "点赞失败！",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                            // Only code 0 counts as success; any other code shows
                                            // the server's msg text.
                                            int code = jsonObject.getInt("code");
                                            if (code == 0)
                                            {
                                                Toast.makeText(context, "点赞成功！",
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                Message msg = new Message();
                                                msg.what = 3;
                                                // Tells the owner of handler that the praise went
                                                // through, using what = 3.
                                                handler.sendMessage(msg);
                                            }
                                            else
                                            {

                                                Toast.makeText(
                                                        context,
                                                        jsonObject
                                                                .getString("msg"),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }

                                        }
                                        catch (JSONException e)
                                        {

                                            e.printStackTrace();
                                            Toast.makeText(context, "点赞失败！",
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    // Transport failures arrive here instead of OnReceive and only
                                    // show a toast.
                                    @Override
                                    public void OnError(String string)
                                    {
                                        Toast.makeText(context, "点赞失败！",
                                                Toast.LENGTH_SHORT).show();
                                    }

                                });

                    }
                    catch (Exception e)
                    {
                        // Catches any exception thrown while checking the network or starting the
                        // request and shows the same failure toast.
                        Toast.makeText(context, "点赞失败！",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }
        catch (JSONException e)
        {
            // A missing key stops binding part way and is only logged; the recycled view keeps its
            // earlier content for the fields not yet set.
            e.printStackTrace();
        }
        return convertView;
    }

    // ctime is given in seconds
    private String parseTime(String time)
    {

        // ctime "0" becomes the epoch, shown as 1970-01-01 in UTC but as 1969-12-31 in zones west
        // of UTC.
        long seconds = Long.parseLong(time);
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd");
        return format.format(new Date(seconds * 1000));
    }

    public void setType(int type)
    {
        // Only the value 4 enables the comment_count handoff; the default 0 leaves those taps
        // inert.
        this.type = type;

    }

    public final class ViewHolder
    {

        public TextView name, description, time, comment_count, zan_count;
        public ImageView photo;
    }

    /**
     * Set from context on each comment_count tap in mode 4 and read by the praise listener.
     */
    private QaDetailsActivity qa;

    class CommmtListListener implements View.OnClickListener
    {
        private JSONObject object;

        public CommmtListListener()
        {
        }

        public CommmtListListener(JSONObject object)
        {
            this.object = object;
        }

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.comment_count:

                    if (type == 4)
                    {
                        // Mode 4 requires the context to be a QaDetailsActivity; any other
                        // activity makes this cast throw ClassCastException.
                        qa = (QaDetailsActivity) context;
                        qa.startOtherActivity(object);
                    }

                    break;

            }

        }

    }

}
