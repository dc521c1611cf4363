/*
 * Shows the messages of one conversation by polling the server once a second on a background
 * ChatMsgThread. Each poll fetches the whole list and skips it when the message count is
 * unchanged. Otherwise it rebuilds ChatMsg objects into the adapter and signals GetJsonHandler,
 * which got the list view and adapter in initView. The thread starts in onAttach, stops in onStop
 * when run is cleared, and is replaced in onStart. run, preLength and chatMsgThread are shared
 * between the main thread and the poller.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.ChatMsgViewAdapter;
import com.evratix.chuyouyun.bean.ChatMsg;
import com.evratix.chuyouyun.handler.GetJsonHandler;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerChatMsgFragment extends Fragment{
	private Context mContext;
	private ListView listview;  
	private ChatMsgViewAdapter adapter;
	private GetJsonHandler handler; 
	private ChatMsgThread chatMsgThread;
	/**
	 * Built once in onAttach from the token and list_id; every poll requests this same URL.
	 */
	private static String path;
	private Boolean run;
	/**
	 * Message count of the last list shown; it stays 0 until the first non-empty poll.
	 */
	private int preLength;
    private static int list_id;
    private static int fromId;
    private static int uid;
    
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mContext=activity;
		adapter=new ChatMsgViewAdapter(activity);
		handler=new GetJsonHandler(activity);
		handler.setListViewLast(true);
		
		list_id=Integer.parseInt(activity.getIntent().getStringExtra("list_id"));
		fromId=Integer.parseInt(activity.getIntent().getStringExtra("from_id"));
		uid=Integer.parseInt(activity.getIntent().getStringExtra("to_uid"));	
		
		Log.d("DEBUG", "list_id: "+list_id);
		Log.d("DEBUG", "fromId: "+fromId);
		Log.d("DEBUG", "uid: "+uid);
		
		path="https://app.example/index.php?app=api&mod=Message&act=loadMessage"
				+Utils.getTokenString(mContext)+"&list_id="+list_id;
		Log.d("DEBUG ==============",path);
		      
		// run and preLength are set before start, so the new thread enters its loop and the first
		// non-empty response always fills the list.
		run=true;
		preLength=0;
		chatMsgThread = new ChatMsgThread();
		chatMsgThread.start();
	}
	
	public void getChatList(){	
		try {
			if(!Receiver_ss.isNet){
				Utils.newdialog(getActivity());
			}else{
				NetComTools.getInstance(mContext).getNetJson(path,new JsonDataListener(){
					@Override
					public void OnReceive(JSONObject jo) {
						try {
							if(jo.getInt("code")==0&&jo.get("data")!=jo.NULL){
								Message msg=handler.obtainMessage(GetJsonHandler.SUCCESS);
								
								JSONArray ja=jo.getJSONArray("data");
								// Only the count is compared: 5 messages followed by 5 again sends
								// nothing to the handler, while 6 rebuilds all 6 entries.
								if(preLength==ja.length()){
									return;
								}
								
								//用户聊天页面初始化
								preLength=ja.length();
								
								List<ChatMsg> chat_list=new ArrayList<ChatMsg>();
								for(int i=0;i<ja.length();i++){
									JSONObject temp=ja.getJSONObject(i);
									int from_id=temp.getInt("from_uid");
									String content=temp.getString("content");
									String time=Utils.parseUnixTime(temp.getString("mtime"),"yyyy-MM-dd HH:mm");
									JSONObject obj=temp.getJSONObject("user_info");
									ChatMsg chat=new ChatMsg(from_id, time, content);
									chat.setHead(obj.getString("avatar_small"));
									// Messages whose sender equals the to_uid extra get msgType
									// true; all others get false.
									if(from_id==uid){
										chat.setMsgType(true);
									}else{
										chat.setMsgType(false);
									}
									chat_list.add(chat);
								}
								// The adapter's list is replaced before SUCCESS is sent, so the
								// handler works with the new data.
								adapter.setList(chat_list);
								handler.sendMessage(msg);
								
							}else{
								Message msg=handler.obtainMessage(GetJsonHandler.EMPTY);
								msg.obj="数据为空";
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg=handler.obtainMessage(GetJsonHandler.ERROR);
							msg.obj="网络访问失败，请检测网络设置！";
							handler.sendMessage(msg);
						}
					}
					@Override
					public void OnError(String error) {
						Message msg=handler.obtainMessage(GetJsonHandler.ERROR);
						msg.obj="网络访问失败，请检测网络设置！";
						handler.sendMessage(msg);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg=handler.obtainMessage(GetJsonHandler.ERROR);
			msg.obj="请检测网络是否通畅！";
			handler.sendMessage(msg);
		}
	}
	
	
	/**
	 * 每秒轮询一次聊天记录，直到 run 被置为 false
	 */
	private class ChatMsgThread extends Thread{
		@Override
		public void run() {
			// The identity check ends an older thread once onStart has installed a replacement,
			// even if run was set back to true before it woke.
			while(run&&chatMsgThread==this){
				getChatList();
				try {  
                    // A thread stopped during this sleep stays alive until it wakes and re-checks
                    // the loop condition, which can take up to a second.
                    sleep(1000);  
                } catch (InterruptedException e) {  
                    e.printStackTrace();  
                } 
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.owner_chat_content, null);
		
		initView(v);
		
		return v;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		Log.d("DEBUG", "onDestroy");
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// run is already true after onAttach, so the first onStart starts nothing; only a start
		// that follows onStop creates a new thread.
		if(!run){
			run=true;
			chatMsgThread = new ChatMsgThread();
			chatMsgThread.start();
		}
	}
	
	@Override
	public void onStop(){
		super.onStop();
		Log.d("DEBUG", "onStop");
		run=false;
		try {
			// The wait is at most 500 ms, shorter than the 1000 ms sleep, so the thread can
			// outlive this call; the cleared run flag still ends it before its next poll.
			chatMsgThread.join(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}  			
	}
	
	private void initView(View root){
		listview=(ListView)root.findViewById(R.id.listview);
		
		// handler exists only after onAttach, which runs before onCreateView, so this order is
		// required.
		handler.setListView(listview);
		handler.setAdapter(adapter);	
	}
}
