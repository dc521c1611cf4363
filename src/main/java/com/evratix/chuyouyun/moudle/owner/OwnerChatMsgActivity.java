/*
 * Hosts the reply screen for one message conversation. onCreate reads the conversation and user
 * ids from intent extras, embeds OwnerChatMsgFragment to show the messages, and wires up the input
 * bar. Tapping send URL-encodes the typed text and builds a GET request with the token and ids;
 * replyChatMsg sends it and reports the server's answer by toast. The face panel and the soft
 * keyboard are toggled so that only one shows at a time. Picking a face through mFaceAdapter
 * splices a bracketed tag into the text at the caret.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.SociaxUIUtils;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.widget.FaceLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerChatMsgActivity extends FragmentActivity implements View.OnClickListener{
	private TextView back_btn;
	private ImageView smile_img;
	private EditText et_msg;
	private Button send_btn;
	private FaceLayout face_view;
	private OwnerChatMsgFragment chatFragment;
    /**
     * Set in onCreate from the "list_id" extra and sent as the id parameter of each reply.
     */
    private static int list_id;
    /**
     * Set from the "from_id" extra and sent as the to parameter of each reply.
     */
    private static int fromId;
    private static int uid;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.owner_chat);
		
		// Each extra must be a decimal integer string; a missing or non-numeric extra makes
		// parseInt throw and onCreate fail.
		list_id=Integer.parseInt(getIntent().getStringExtra("list_id"));
		fromId=Integer.parseInt(getIntent().getStringExtra("from_id"));
		uid=Integer.parseInt(getIntent().getStringExtra("to_uid"));
		
		back_btn=(TextView) findViewById(R.id.title_back);
		smile_img=(ImageView) findViewById(R.id.smile_img);
		et_msg=(EditText) findViewById(R.id.et_msg);
		send_btn=(Button) findViewById(R.id.send_btn);
		face_view=(FaceLayout) findViewById(R.id.face_view);
		
		back_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		smile_img.setOnClickListener(this);
		et_msg.setOnClickListener(this);
		
		// mFaceAdapter is a field initializer, so it already exists here, and the et_msg it reads
		// in its callback is assigned just above.
		face_view.setFaceAdapter(mFaceAdapter);
		
		initChatFragment();
	}
	
	private void initChatFragment(){
		FragmentManager fm=getSupportFragmentManager();
		FragmentTransaction ft=fm.beginTransaction();
		
		chatFragment=new OwnerChatMsgFragment();
		// The fragment goes into the chat_content container; commit schedules the transaction
		// rather than running it at once.
		ft.add(R.id.chat_content, chatFragment);
		
		ft.commit();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.send_btn:
			send();
			break;
		case R.id.smile_img:
			// Showing the panel also hides the keyboard and swaps the icon to the keyboard image;
			// tapping again reverses all three.
			if(face_view.getVisibility()==View.GONE){
				face_view.setVisibility(View.VISIBLE);
				smile_img.setImageResource(R.drawable.jianpan);
				SociaxUIUtils.hideSoftKeyboard(this, et_msg);
			}else if(face_view.getVisibility()==View.VISIBLE){
				face_view.setVisibility(View.GONE);
				smile_img.setImageResource(R.drawable.biaoqing);
				SociaxUIUtils.showSoftKeyborad(this, et_msg);
			}
			break;
		// Tapping the text field while the face panel is open closes the panel and brings the
		// keyboard back, matching the smile toggle.
		case R.id.et_msg:
			if(face_view.getVisibility()==View.VISIBLE){
				face_view.setVisibility(View.GONE);
				smile_img.setImageResource(R.drawable.biaoqing);
				SociaxUIUtils.showSoftKeyborad(this, et_msg);
			}
			break;
		}
	}
	
	/**
	 * 回复消息发送功能代码
	 * 将内容转换为UTF-8编码
	 * 并且要加上授权码等信息，方便服务器验证。
	 */
	private void send(){
		String path_url="http://app.example/index.php?app=api&mod=Message&act=doReply";
		String contString=et_msg.getText().toString();
		// Empty input sends nothing and leaves the field as it is.
		if(contString.length()>0){
			try {
				// Encoding keeps spaces, ampersands and non-ASCII text from breaking the query,
				// for example "a b&c" becomes "a+b%26c".
				contString=URLEncoder.encode(contString,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Parameter order is the token string as Utils returns it, then id (conversation),
			// reply_content (encoded text) and to (sender id).
			path_url=path_url+Utils.getTokenString(this);
			path_url=path_url+"&id="+list_id;
			path_url=path_url+"&reply_content="+contString;
			path_url=path_url+"&to="+fromId;
			replyChatMsg(path_url);
			// The field is cleared right after the request is handed off, without waiting for the
			// server's answer.
			et_msg.setText("");
		}

	}
	
	/**
	 * 回复消息
	 */
	private void replyChatMsg(final String path_url){
		try {
			// When the shared Receiver_ss.isNet flag is false, no request is made and
			// Utils.newdialog is shown instead.
			if(!Receiver_ss.isNet){
				Utils.newdialog(this);
			}else{
				NetComTools.getInstance(this).getNetJson(path_url,new JsonDataListener(){
					@Override
					public void OnReceive(JSONObject jo) {
						try{
							// Success needs code 0 and a data value other than JSONObject.NULL. A
							// data of false shows nothing, while any other code or null data shows
							// the empty-data toast. A missing key makes get throw, which ends in
							// the parse-failure toast.
							if(jo.getInt("code")==0&&jo.get("data")!=jo.NULL){
								if(jo.getBoolean("data")){
									Toast.makeText(OwnerChatMsgActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(OwnerChatMsgActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OwnerChatMsgActivity.this,R.string.parse_data_faile,Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void OnError(String error) {
						// Failures reported by NetComTools get a generic server-data toast;
						// exceptions thrown while starting the request are caught below instead.
						Toast.makeText(OwnerChatMsgActivity.this,R.string.get_server_data_faile,Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(OwnerChatMsgActivity.this, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 时间
	 */
	private String getDate(){
        Calendar c = Calendar.getInstance();
       
        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH));
        String day = String.valueOf(c.get(Calendar.DAY_OF_MONTH)+1);
        String hour= String.valueOf(c.get(Calendar.HOUR_OF_DAY));
        String mins = String.valueOf(c.get(Calendar.MINUTE));
        
        StringBuffer sbBuffer = new StringBuffer();
        sbBuffer.append(year + "-" +  month + "-" + day+" "+hour+":"+mins);
       
        return sbBuffer.toString();
    }
	
	/**
	 * Called by FaceLayout when a face is picked; data is wrapped as "[data]" and replaces the
	 * current selection.
	 */
	private FaceLayout.FaceAdapter mFaceAdapter = new FaceLayout.FaceAdapter(){
		@Override
		public void doAction(int position, String data) {
			EditText editText = et_msg;
			int selectionStart = editText.getSelectionStart();
			int selectionEnd = editText.getSelectionEnd();
			String msgString = "["+data+"]";
			String sourceText = editText.getText().toString();	

			SpannableStringBuilder builder = new SpannableStringBuilder();
			// Text before the selection, then the tag, then the text after it; e.g. "hello" with
			// the caret at 2 and data "smile" gives "he[smile]llo".
			builder.append(sourceText, 0,selectionStart);
			builder.append(msgString);
			builder.append(sourceText, selectionEnd,sourceText.length());
			
			// SociaxUIUtils.highlightContent gets the rebuilt text before it is set, and SPANNABLE
			// keeps its spans in the field.
			SociaxUIUtils.highlightContent(OwnerChatMsgActivity.this , builder);
			editText.setText(builder , TextView.BufferType.SPANNABLE);
			// The caret lands right after the tag: 2 + 7 = 9 in the example above.
			editText.setSelection(selectionStart + msgString.length());
			Log.v("Tag", editText.getText().toString());
		}
	};
	
}
