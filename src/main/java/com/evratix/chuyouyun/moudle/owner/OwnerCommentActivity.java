/*
 * Shows the comments the user has received, loaded once when the screen is created. getCommentList
 * sends a tokenized GET request and turns each entry of the data array into an OwnerComment with
 * its author. It hands the adapter, plus a SUCCESS, EMPTY or ERROR message, to GetJsonHandler,
 * which was built around the list view. When the shared network flag is off, it shows a dialog and
 * starts reloadThread to retry once the flag turns on; onDestroy interrupts that thread. The
 * on-screen back button and the hardware back key both just finish the activity.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.OwnerCommentListAdapter;
import com.evratix.chuyouyun.bean.OwnerComment;
import com.evratix.chuyouyun.bean.User;
import com.evratix.chuyouyun.handler.GetJsonHandler;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OwnerCommentActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private static final String TITLE = "收到的评论";
	private TextView back_btn;
	private ListView listView;
	private TextView title;
	private GetJsonHandler handler;
	private OwnerCommentListAdapter adapter;
	private TextView te_wu;
	/**
	 * Set only when the load finds no network; onDestroy interrupts it so its wait loop ends.
	 */
	private Thread reloadThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_comment);
		initView();
		String path_url = "http://app.example/index.php?app=api&mod=Message&act=comment";
		path_url += Utils.getTokenString(this);
		getCommentList(path_url);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		te_wu=(TextView) findViewById(R.id.te_wu);
		back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_name);
		title.setText(TITLE);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		// The handler gets the list view here but the adapter only after data arrives, in
		// getCommentList.
		handler=new GetJsonHandler(this,listView);
		adapter=new OwnerCommentListAdapter(this);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(reloadThread!=null){
			try {
				reloadThread.interrupt();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 *  网络获取评论列表
	 * @param path_url
	 */
	private void getCommentList(final String path_url) {
		try {
			if(!Receiver_ss.isNet){
				Utils.newdialog(this);
				// Checks the flag in a loop until it turns true or the thread is interrupted, then
				// runs getCommentList once from this thread.
				reloadThread=new Thread(){
					@Override
					public void run(){
						while(!isInterrupted()){
							if(Receiver_ss.isNet){
								getCommentList(path_url);
								break;
							}
						}
					}
				};
				reloadThread.start();
			}else{
			NetComTools.getInstance(this).getNetJson(path_url,
					new JsonDataListener() {
						@Override
						public void OnReceive(JSONObject jo) {
							try {
								if (jo.getInt("code") == 0
										&& jo.get("data") != jo.NULL) {
									// te_wu is hidden when data is present and shown when the
									// server answers with another code or null data.
									te_wu.setVisibility(View.GONE);
									JSONArray ja = jo.getJSONArray("data");
									List<OwnerComment> list = new ArrayList<OwnerComment>();
									for (int i = 0; i < ja.length(); i++) {
										JSONObject temp = ja.getJSONObject(i);
										// Each entry must carry uidinfo, id, uid, ctime, info and
										// to_comment; one missing key throws, and the whole list
										// is reported as a parse error.
										JSONObject user_info = temp.getJSONObject("uidinfo");
										int id = temp.getInt("id");
										int uid = temp.getInt("uid"); // 用户uid
										String uname = user_info.getString("uname");
										String img = user_info.getString("avatar_small");
										 // 评论时间
										String create_time = Utils.parseUnixTime(temp.getString("ctime"), "yy-MM-dd HH:mm");
										String info = temp.getString("info");
										String to_comment = temp.getString("to_comment");
										User user = new User(uname, img);
										OwnerComment oc = new OwnerComment(id, uid, info,to_comment,create_time, user);
										list.add(oc);
									}
									adapter.setList(list);
									// The adapter is attached after setList, so the handler
									// receives it already filled before SUCCESS.
									handler.setAdapter(adapter);
									Message msg = handler.obtainMessage(GetJsonHandler.SUCCESS);
									handler.sendMessage(msg);

								} else {
									te_wu.setVisibility(View.VISIBLE);
									Message msg=handler.obtainMessage(GetJsonHandler.EMPTY);
									msg.obj="暂未收到任何评论";
									handler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Message msg = handler.obtainMessage(GetJsonHandler.ERROR);
								msg.obj = getString(R.string.parse_data_faile);
								handler.sendMessage(msg);
							}
						}

						@Override
						public void OnError(String error) {
							Message msg = handler.obtainMessage(GetJsonHandler.ERROR);
							// A transport error leaves te_wu in whatever state it already had.
							msg.obj = getString(R.string.get_server_data_faile);
							handler.sendMessage(msg);
						}
					});
			}
		} catch (Exception e) {
			e.printStackTrace();
			getCommentList(path_url);
		}
	}

	/**
	 * item 的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

	}

	/**
	 * 点击事件实现方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 重写返回键的点击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		// false is returned for every key, so the event is reported as unhandled even after back
		// has called finish.
		return false;
	}
}
