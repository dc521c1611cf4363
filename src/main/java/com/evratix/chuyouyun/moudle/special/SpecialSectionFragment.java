/*
 * Shows the chapter list of one album and starts playback of a chosen chapter. onAttach reads a
 * Special from the host activity's "data" extra, builds the catalog url and calls getNetData. A
 * reply with code 0 is passed to SectionHandler, which fills the ListView through
 * SectionListAdapter. Tapping a row marks it selected, requests that video's info and passes its
 * video_address to SpecialDetailsActivity.play, so the host context must be that activity. When
 * Receiver_ss reports no network, a background thread polls isNet until the connection returns and
 * then requests again.
 */
package com.evratix.chuyouyun.moudle.special;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.SectionListAdapter;
import com.evratix.chuyouyun.bean.Special;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SpecialSectionFragment extends Fragment{
	private static SpecialSectionFragment self;

	private static int id;
	private Context mContext;
	private Serializable sl;
	private SectionHandler handler;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	private int retries;
	
	private SectionListAdapter adapter;
	private ListView listview;
	
	
	/**
	 * One instance is kept in the static self, and the context is used only when it is first
	 * created. The constructor creates the handler, which binds to the Looper of the thread that
	 * constructs the fragment.
	 */
	public static SpecialSectionFragment getInstance(Context context){
		if(self == null){
			self =new SpecialSectionFragment(context);
		}
		return self;
	}
	public SpecialSectionFragment(Context context){
		mContext = context;
		handler = new SectionHandler();
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mContext = activity;
		sl = activity.getIntent().getSerializableExtra("data");
		// The "data" extra must be a non-null Special; otherwise the cast or the getId call
		// throws.
		id =((Special)sl).getId();
		url = "https://demo.example/index.php?app=api&mod=Album&act=getCatalog"+Utils.getTokenString(mContext)+"&id="+id;
		Log.i("专辑章节  url", url);
		// Resetting retries here gives each attach two fresh retries for the catalog request.
		retries = 0;
		getNetData();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.special_details_section, null);
		listview = (ListView)v.findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only one row shows the selected image: the previously marked row is reset first.
				// tid stays 0 if the item has no "id".
				if(imageView != null){
					imageView.setImageResource(R.drawable.unselected);
				}
				imageView = (ImageView) view.findViewById(R.id.courses_show);
				imageView.setImageResource(R.drawable.selected);
				JSONObject data =  (JSONObject) adapter.getItem(position);
				int tid = 0;
				try {
					tid = data.getInt("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String url = "https://demo.example/index.php?app=api&mod=Video&act=videoInfo";
				url += Utils.getTokenString(mContext)+"&id="+tid;
				getCourseDetails(url);
				
			}
		});
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (re != null) {
			try {
				re.interrupt();
			} catch (Exception e) {
			}
		}
	}
	private Thread re;
	private String url;
	/**
	 * 获取专辑章节数据
	 */
	private void getNetData() {
		try {
			if(!Receiver_ss.isNet){
				Utils.newdialog(getActivity());
				// 等待网络恢复后重新请求
				re = new Thread() {
					public void run() {
						// Loops until the thread is interrupted (onDestroy does this) or isNets
						// reports a connection. It then calls getNetData from this background
						// thread.
						while(true){
							if (isInterrupted()) {
								return;
							}
							if (isNet.isNets(getActivity())){
								getNetData();
								break;
							}
						}
					};
				};
				re.start();
			}else{
				NetComTools.getInstance(mContext).getNetJson(url, new JsonDataListener() {
					
					@Override
					public void OnReceive(JSONObject jsonObject) {
						try {
							// Only code 0 posts data to the handler; other codes send no message.
							// A JSON error immediately starts a new request, and that request does
							// not count against retries.
							if(jsonObject.getInt("code") == 0){
								Message msg = handler.obtainMessage(SectionHandler.SUCCESS);
								msg.obj = jsonObject.get("data");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							getNetData();
						}
					}
					
					@Override
					public void OnError(String error) {
						// 界面还在时有限次重试，用完才提示
						if (retries++ < MAX_RETRIES && isAdded()) {
							getNetData();
							return;
						}
						handler.sendEmptyMessage(SectionHandler.ERROR);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception during setup also restarts the request, without counting against
			// retries.
			getNetData();
		}
	}
	
	public class SectionHandler extends Handler{
		public static final int ERROR = 17;
		public static final int EMPTY = 272;
		public static final int SUCCESS = 16;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				// The "data" value is cast to JSONArray, and each success replaces the adapter.
				adapter = new SectionListAdapter(mContext,(JSONArray)msg.obj);
				listview.setAdapter(adapter);
				break;
			case ERROR:
				Toast.makeText(mContext, "数据获取失败,请检测网络设置！", Toast.LENGTH_SHORT).show();
				break;
			case EMPTY:
				Toast.makeText(mContext, "该专辑暂无其他课程", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	private ImageView imageView = null;
	private void getCourseDetails(String url){
		try {
			// Without a network only the dialog is shown; unlike getNetData, course details are
			// not retried.
			if(!Receiver_ss.isNet){
				Utils.newdialog(getActivity());
			}else{
				NetComTools.getInstance(mContext).getNetJson(url, new JsonDataListener() {
					
					@Override
					public void OnReceive(JSONObject jsonObject) {
						try {
							// Playback starts only when code is 0 and data is not JSON null.
							// Otherwise the server's "msg" is shown.
							if(jsonObject.getInt("code") == 0 && jsonObject.get("data") != JSONObject.NULL){
								SpecialDetailsActivity activity = (SpecialDetailsActivity)mContext;
								activity.play(jsonObject.getJSONObject("data").getString("video_address"));
							} else {
								Toast.makeText(mContext, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						}catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext,R.string.parse_data_faile, Toast.LENGTH_SHORT).show();
						}
						
					}
					
					@Override
					public void OnError(String error) {
						Toast.makeText(mContext,R.string.get_server_data_faile, Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this.getActivity(), "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
		}
	}
}
