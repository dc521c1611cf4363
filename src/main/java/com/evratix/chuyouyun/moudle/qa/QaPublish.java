/*
 * Lets the user write and send a question through title and content fields, three type tabs and a
 * MarkFragment for picking tags. Tapping publish sets a publishing flag, validates the text, and
 * builds a GET URL with the token, type, URL-encoded title and content and comma-joined tag ids.
 * The URL is sent through NetComTools, whose callback hands its outcome to QaPublishHandler. On
 * success the handler notifies QaFragment with the chosen type and closes; otherwise it clears the
 * flag and restores the button label.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class QaPublish extends FragmentActivity implements View.OnClickListener {
	private FragmentManager frag_manager;
	private FragmentTransaction transaction;
	private QaFragment qa;
	private MarkFragment markFragment;
	private TextView ask, share, advice;
	private TextView back, publish;
	private TextView title, content;
	private static int unselected = 0xff414443;
	private static int selected = 0xff0e74ae;
	private ArrayList<Integer> tagIds = new ArrayList<Integer>();
	private int type;
	private QaPublishHandler handler;
	private boolean publishing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qa_publish_index);
		frag_manager = getSupportFragmentManager();
		handler = new QaPublishHandler();
		initView();
		setTab(0);
	}
	//初始化抽象组件
	public void initView(){
		back = (TextView)findViewById(R.id.title_back);
		publish = (TextView)findViewById(R.id.publish);
		ask = (TextView)findViewById(R.id.technology_ask);
		share = (TextView)findViewById(R.id.technology_share);
		advice = (TextView)findViewById(R.id.technology_advice);
		title = (TextView)findViewById(R.id.title_edit);
		content = (TextView)findViewById(R.id.content_edit);
		
		back.setOnClickListener(this);
		publish.setOnClickListener(this);
		ask.setOnClickListener(this);
		share.setOnClickListener(this);
		advice.setOnClickListener(this);
		
		// On the first call markFragment is null, so a MarkFragment is added into the R.id.content
		// container; the show branch only runs if initView is called again.
		transaction = frag_manager.beginTransaction();
		if (markFragment == null) {
			markFragment = MarkFragment.getInstance(2);
			transaction.add(R.id.content, markFragment);
		}else {
			transaction.show(markFragment);
		}
		transaction.commit();
	}


	//监听点击
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.publish:
			// The flag blocks a second submission while one is in flight; every failure path
			// clears it, and success finishes the activity.
			if (publishing) {
				Toast.makeText(QaPublish.this, "正在发布问题，请稍候！", Toast.LENGTH_SHORT).show();
			}else {
				publishing = true;
				publish.setText("正在发送...");
				publish.setTextColor(R.color.hui);
				publishQa();
			}
			
			break;
		case R.id.technology_ask:
			setTab(0);
			break;
		case R.id.technology_share:
			setTab(1);
			break;
		case R.id.technology_advice:
			setTab(2);
			break;
		}
	}
	
	private void publishQa(){
		String title_s = title.getText().toString().trim();
		String content_s = content.getText().toString().trim();
		// An empty title or content silently resets the button without sending anything.
		if("".equals(title_s)||"".equals(content_s)){
			publishing = false;
			publish.setText("发布");
		}else {
			int length = title_s.length();
			// After trimming, the title must be 2 to 20 characters, so "a" or a 21-character title
			// resets the button and nothing is sent.
			if (length<2||length>20) {
				publishing = false;
				publish.setText("发布");
			}else {
				// UTF-8 is always supported, so the catch exists only because encode declares the
				// checked exception.
				try {
					title_s = URLEncoder.encode(title_s, "UTF-8");
					content_s = URLEncoder.encode(content_s, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				String path = "https://demo.app.example/index.php?app=api&mod=Wenda&act=postWenda" + Utils.getTokenString(this);
				path += "&typeid=" + type;
				path += "&title=" + title_s;
				path += "&content=" + content_s;
				String tags = "";
				// Ids are joined with commas and no trailing comma, so [4, 7, 9] gives "4,7,9";
				// with no tags the tags parameter is left out entirely.
				for (int i = 0; i < tagIds.size(); i++) {
					tags += tagIds.get(i);
					if (i != tagIds.size() - 1) {
						tags += ",";
					}
				}
				if (!"".equals(tags)) {
					path += "&tags=" + tags;
				}
				appendQa(path);
			}
		}
	}
	private void appendQa(final String path){
		//判断是是否有网络
		try {
			// When the static isNet flag is false, the request is skipped and a dialog from Utils
			// is shown instead.
			if (!Receiver_ss.isNet) {
				Utils.newdialog(this);
				publishing = false;
				publish.setText("发布");
			}else {
				NetComTools.getInstance(QaPublish.this).getNetJson(path, new JsonDataListener() {
					@Override
					public void OnReceive(JSONObject json) {
						try {
							// Only code 0 counts as success, and its "data" integer rides along as
							// msg.obj; a missing key lands in the JSONException branch and is
							// reported as ERROR.
							if(json.getInt("code") == 0){
								ask.setTextColor(selected);
								title.setText("");
								content.setText("");
								Message msg = handler.obtainMessage(QaPublishHandler.SUCCESS);
								msg.obj = json.getInt("data");
								handler.sendMessage(msg);
							}else{
								Message msg = handler.obtainMessage(QaPublishHandler.EMPTY);
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(QaPublishHandler.ERROR, "发布问答失败"));
						}
					}

					@Override
					public void OnError(String exception) {
						handler.sendMessage(handler.obtainMessage(QaPublishHandler.ERROR, "发布问答失败"));
					}
				});
			}
		} catch (Exception e) {
			// Exceptions raised while starting the request are reported the same way as a failed
			// response.
			handler.sendMessage(handler.obtainMessage(QaPublishHandler.ERROR, "发布问答失败"));
		}
	}
	//联动
	private void setTab(int posi){
		// Tabs 0, 1 and 2 map to type 1, 2 and 3, which is sent as typeid; clearAll resets all
		// three labels first so only the chosen one is highlighted.
		clearAll();
		switch (posi) {
		case 0:
			ask.setTextColor(selected);
			type = 1;
			break;
		case 1:
			share.setTextColor(selected);
			type = 2;
			break;
		case 2:
			advice.setTextColor(selected);
			type = 3;
			break;
		}
	}
	//颜色清零
	private void clearAll(){
		ask.setTextColor(unselected);
		advice.setTextColor(unselected);
		share.setTextColor(unselected);
	}
	//将接收到的tag id存入tagIds中,重复则删除,不足3个时加入
	public void setTags(int id, String tagName){
		// Toggles a tag id: an id already present is removed, otherwise it is added only while
		// fewer than three are held. For example, [4, 7] with 7 gives [4], and [1, 2, 3] with 9
		// stays unchanged; tagName is not used.
		int repeat = -1;
		for (int i = 0; i < tagIds.size(); i++) {
			if (tagIds.get(i) == id) {
				repeat = i;
				break;
			}
		}
		if (repeat != -1) {
			tagIds.remove(repeat);
		}else {
			if (tagIds.size()<3) {
				tagIds.add(id);
			}
		}
	}
	
	
	
	/**
	 * Created in onCreate on the main thread, this handler delivers messages there, so the network
	 * callbacks post to it to update views and show toasts.
	 */
	public class QaPublishHandler extends Handler{
		public static final int SUCCESS = 16;
		public static final int ERROR = 17;
		public static final int EMPTY = 272;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(QaPublish.this, "发布问答成功", Toast.LENGTH_SHORT).show();
				
				// Hands the current type to QaFragment.getInstance().onChange before finishing;
				// msg.obj is not read here.
				qa = QaFragment.getInstance();
				qa.onChange(type);
				finish();
				break;
			case ERROR:
				publishing = false;
				publish.setText("发布");
				publish.setTextColor(R.color.black);
				
				Toast.makeText(QaPublish.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case EMPTY:
				publishing = false;
				publish.setText("发布");
				Toast.makeText(QaPublish.this, "发布问答失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
