/*
 * Lets the user ask the server to start password recovery for an email address, and links to the
 * phone-based recovery screen. Tapping next rejects an empty address, then checks the network and
 * sends a GET request with the address URL-encoded. A reply with code 0 shows a success toast and
 * any other code shows the server's "msg". The screen stays open in every case.
 */
package com.evratix.chuyouyun.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPwdByEmailActivity extends Activity implements View.OnClickListener{

	TextView get_phone,title_back;
	EditText email;
	Button next_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getpwd_byemail);
		title_back = (TextView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		email = (EditText) findViewById(R.id.email);
		next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(this);
		get_phone = (TextView) findViewById(R.id.phone);
		get_phone.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.phone:
			Intent intent = new Intent(this,GetPwdByPhoneActivity.class);
			// CLEAR_TOP together with finish makes the email and phone recovery screens replace
			// each other instead of piling up.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.next_btn:
			// The text is trimmed, so an address of only spaces counts as empty; the field is
			// marked with an error and nothing is sent.
			if (email.getText().toString().trim().isEmpty()) {
				email.setError("邮箱不能为空！");
			}else {
				http();
			}
			break;
		default:
			break;
		}
	}
	private void http() {
		try {		//如果发送成功就弹出发送成功，否则弹出发送失败
			if(!isNet.isNets(this)){
				Utils.newdialog(this);
			}else {
				
				 String uri = "http://portal.course-app.example/index.php?app=api&mod=Login&act=doFindPasswordByEmail&email="
						 +Uri.encode(email.getText().toString().trim());
				NetComTools.getInstance(this).getNetJson(uri, new JsonDataListener() {
					
					@Override
					public void OnReceive(JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								Toast.makeText(GetPwdByEmailActivity.this, "申请成功！",
										Toast.LENGTH_SHORT).show();
								
							}else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(GetPwdByEmailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A reply without "code" or "msg" ends up here with a generic failure
							// toast.
							e.printStackTrace();
							Toast.makeText(GetPwdByEmailActivity.this, "获取失败",
									Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void OnError(String error) {
						Toast.makeText(GetPwdByEmailActivity.this, "获取数据失败，请检测网络设置！",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			// Exceptions thrown while checking the network or starting the request get a different
			// message from OnError.
			e.printStackTrace();
			Toast.makeText(this, "请检测网络是否通畅！",
					Toast.LENGTH_SHORT).show();
		}
		
	}


}
