/*
 * Shows course sections from a JSONArray held by the base adapter. Each row is numbered 课时 n from
 * its position and titled with its video_title. MyOnClickListener marks its button as selected and
 * builds a video-info request from the entry's id and the token string. getCourseDetails then
 * fetches it and, on success, passes the video address to SpecialDetailsActivity.play, so mContext
 * must be that activity. Every failure path ends in a toast or a dialog.
 */
package com.evratix.chuyouyun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.special.SpecialDetailsActivity;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程段列表
 *
 */
public class SectionListAdapter extends ListItemAdapter {

	
	
	public SectionListAdapter(Context mContext, JSONArray list) {
		super(mContext, list);

	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// 重用convertView
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.section_list_item, null);
			holder = new ViewHolder();
			
			
			holder.courses_number = (TextView) convertView.findViewById(R.id.course_number);
			holder.courses_name = (TextView) convertView.findViewById(R.id.course_name);
			holder.courses_play = (ImageView) convertView.findViewById(R.id.course_play);
			holder.courses_show = (ImageView) convertView.findViewById(R.id.courses_show);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 获取该行数据并填充到视图中显示出
		JSONObject data;
		// If an entry is not an object or lacks video_title, the exception is only printed and the
		// recycled row keeps its old text.
		try {
			data = list.getJSONObject(position);
			// Numbering is one-based, so position 0 shows 课时1.
			holder.courses_number.setText("课时"+(position+1));
			holder.courses_name.setText(data.getString("video_title"));
			
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		
		}

		return convertView;
	}
	
	public class MyOnClickListener implements View.OnClickListener{

		/**
		 * The play button whose icon is changed, kept apart from the clicked view passed to
		 * onClick.
		 */
		private View v;// 当前播放课程按钮
		private int position;
		public MyOnClickListener(View v,int position) {
			this.v = v;
			this.position = position;
		}
		
		
		@Override
		public void onClick(View arg0) {
			// 设置该按钮的图标为播放中的
			((ImageView) v).setImageResource(R.drawable.selected);
			// 获取该部分课程的url
			JSONObject data;
			String url; // 映射url
			try {
				data = list.getJSONObject(position);
				// A missing or non-numeric id throws JSONException, which is caught below, so no
				// request is sent.
				int id = data.getInt("id");
				url =  "https://api.example/index.php?app=api&mod=Video&act=videoInfo" + Utils.getTokenString(mContext)+
						"&id=" + id ;
				getCourseDetails(url);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}	
		}
		
	}
	
	public final class ViewHolder{
		TextView courses_number;
		TextView courses_name;
		ImageView courses_play;
		ImageView courses_show;
		

	}
	
	/**
	 * 获取课程的详细信息
	 * @param url
	 * 
	 */
	private void getCourseDetails(String url){
		
		try {
			// When Receiver_ss.isNet is false, no request is made and Utils.newdialog is shown
			// instead.
			if (Receiver_ss.isNet) {
				NetComTools.getInstance(mContext).getNetJson(url, new JsonDataListener() {
					
					@Override
					public void OnReceive(JSONObject jsonObject) {
						//解析数据
						try {
							int code = jsonObject.getInt("code");
							// Playback needs both code 0 and a non-null data object. Anything else
							// shows the server's msg text.
							if (code == 0 && jsonObject.get("data") != JSONObject.NULL) {
								// The cast throws ClassCastException unless mContext is a
								// SpecialDetailsActivity.
								SpecialDetailsActivity activity = (SpecialDetailsActivity) mContext;
								activity.play(jsonObject.getJSONObject("data").getString("video_address"));
								
							} else {
								Toast.makeText(mContext, jsonObject.getString("msg"),  Toast.LENGTH_SHORT).show();
							}	
						} catch (JSONException e) {
							// A reply missing code, data, video_address or msg ends here with the
							// parse-failure toast.
							e.printStackTrace();
							Toast.makeText(mContext, R.string.parse_data_faile, Toast.LENGTH_SHORT).show();
						}					
							
					}
					
					@Override
					public void OnError(String error) {
						// Called when the request itself fails, as opposed to returning an error
						// code.
						Toast.makeText(mContext, R.string.get_server_data_faile, Toast.LENGTH_SHORT).show();
											
					}
				});		
			} else {
				Utils.newdialog(mContext);
			}
		} catch (Exception e) {
			// Catches anything thrown while starting the request, not failures reported later
			// through OnError.
			e.printStackTrace();
			Toast.makeText(mContext, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
		}
		
		
		
	}
		

}
