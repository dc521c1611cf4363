/*
 * Binds a JSON array of note reply rows to second_comment_list views, showing name, avatar, a date
 * with year, month and day characters, and the HTML note description. getView reuses views through
 * a ViewHolder tag and gives each row's comment_count a listener holding that row. In mode 4, set
 * through setType, a tap prefills the reply box of the hosting NoteCommentActivity with a reply
 * prefix and the author's name.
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
import com.evratix.chuyouyun.activity.NoteCommentActivity;
import com.evratix.chuyouyun.http.NetComTools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteCommentListAdapter extends BaseAdapter
{

    private Context context;

       
    /**
     * Null after the one-argument constructor until setData runs; getCount reads it directly.
     */
    private JSONArray data;
    private int type;

    public NoteCommentListAdapter(Context context, JSONArray data)
    {
    	this.context=context;
    	this.data=data;
    }
    
    public NoteCommentListAdapter(Context context)
    {
    	this.context=context;
    }
	@Override
	public int getCount() {
		
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the whole array, not the row at position.
		return data;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder  holder;
		try
		{
			if(convertView==null)
			{
				 holder=new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.second_comment_list, null);
				holder.photo=(ImageView)convertView.findViewById(R.id.user_photo);
				holder.name=(TextView)convertView.findViewById(R.id.user_name);
				holder.time=(TextView)convertView.findViewById(R.id.time);
				holder.description=(TextView)convertView.findViewById(R.id.comment);
				holder.comment_count=(TextView)convertView.findViewById(R.id.comment_count);
				convertView.setTag(holder);
			}
			else
			{
				holder=(ViewHolder)convertView.getTag();
			}
				
				// A missing key is logged by the catch below and leaves the recycled view partly
				// updated.
				JSONObject object=data.getJSONObject(position);
				String time=object.getString("ctime");
				time=parseTime(time);
				holder.time.setText(time);
				JSONObject userinfo=object.getJSONObject("userinfo");
				
				holder.name.setText(userinfo.getString("uname"));
				NetComTools.getInstance(context).loadNetImage(holder.photo, userinfo.getString("avatar_middle"), R.drawable.techer, 0, 0);
				// The note_description HTML is parsed with a URLImageParser for this TextView
				// passed as the image getter.
				holder.description.setText(Html.fromHtml(object.getString("note_description"),new URLImageParser(context, holder.description), null));
				holder.comment_count.setOnClickListener(new CommmtListListener(object));
				
				
				
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
        return convertView;
	}

    // ctime is given in seconds
    private String parseTime(String time)
    {

        long seconds = Long.parseLong(time);
        // Pattern with the 年, 月 and 日 characters: ctime "86400" gives 1970年01月02日 in UTC.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy年MM月dd日");
        return format.format(new Date(seconds * 1000));
    }
    
    public void setType(int type)
    {
    	this.type=type;
    }
    
    public void setData(final JSONArray obj)
    {
    	
    	this.data=obj;
    			
    }
    
    private final class  ViewHolder
	{
		public TextView name,description,time,comment_count;
		public ImageView photo;
	}
	
	
	class CommmtListListener implements View.OnClickListener
	{
		private JSONObject object;

		public CommmtListListener()
		{
		}

		public CommmtListListener(JSONObject object)
		{
			super();
			this.object = object;
		}

		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			case R.id.comment_count:
				
				// type stays 0 unless setType(4) is called, leaving the tap inert.
				if(type==4)
				{
					// Exact class match; in any other context the tap does nothing even in mode 4.
					if(context.getClass()==NoteCommentActivity.class)
					{
						NoteCommentActivity activity=(NoteCommentActivity)context;
						JSONObject userinfo;
						try
						{
							userinfo=object.getJSONObject("userinfo");
							// Prefix "回复@", then the author's uname and a colon, handed to the
							// activity's setEdit.
							activity.setEdit("回复@"+ userinfo.getString("uname") + ":");
						} 
						catch (JSONException e)
						{
							e.printStackTrace();
						}
						
					}
				}
				
				break;
			
			}

		}
		
		
		
	}

	

}
