/*
 * Final step of phone recovery: it sets a new password using the phone and code that GetPhoneCode
 * passed in. done checks that both password fields hold the same non-empty trimmed value, builds
 * the request, resets the retry counter and calls resetPassword. A reply with code 0 opens
 * LoginActivity and closes this screen; any other code shows the server's "message". Network
 * failures are retried with the same path a limited number of times.
 */
package com.evratix.chuyouyun.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import org.json.JSONException;
import org.json.JSONObject;

/*@ 说明:根据手机号和短信验证码重置密码
*/
public class GetPwdDone extends Activity {

	private String phone,code;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	private int retries;
	private EditText et_pwd,et_confirm_pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getpwd_done_layout);
		
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
	    et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
	}
	public void back(View v){
		finish();
	}
	/**
	 * 点击确定后进行密码的重置。验证数据的合法性
	 * @param v
	 */
	public void done(View v){
		String confirm_pwd = et_confirm_pwd.getText().toString().trim();
		if (confirm_pwd.isEmpty()) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			return;
		}
		// Only confirm_pwd is checked for empty, but since the two must be equal, passing this
		// check means both are non-empty.
		if (!confirm_pwd.equals(et_pwd.getText().toString().trim())) {
			Toast.makeText(this, "密码不一致", Toast.LENGTH_LONG).show();
			return;
		}
		// The password is encoded and sent as both pwd and repwd, since the two already match. The
		// phone and code go in exactly as received.
		String path = "https://portal.course-app.example/index.php?app=api&mod=Login&act=savePwd"
				+ "&phone="+phone
				+"&code="+code
				+"&pwd="+Uri.encode(confirm_pwd)
				+"&repwd="+Uri.encode(confirm_pwd);
		// Resetting here gives each tap of done its own retry budget; the counter then carries
		// across the recursive calls.
		retries = 0;
		resetPassword(path);
	}
	/**
	 * 网络请求
	 * @param path
	 */
	private void resetPassword(final String path){
		try {
			if(!isNet.isNets(this)){
				Utils.newdialog(this);
			}else {
				NetComTools.getInstance(this).postNetJson(path, new JsonDataListener() {
					
					@Override
					public void OnReceive(JSONObject jsonObject) {
						try {
							int code = jsonObject.getInt("code");
							if (code == 0) {
								Toast.makeText(GetPwdDone.this, "密码修改成功！",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(GetPwdDone.this, LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}else {
								// A reply with no "message" key throws JSONException and lands in
								// the catch below.
								String mes = jsonObject.getString("message");
								Toast.makeText(GetPwdDone.this, mes, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(GetPwdDone.this, "获取数据失败，请检测网络设置！",
									Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void OnError(String error) {
						// 界面还在时有限次重试，用完才提示
						if (retries++ < MAX_RETRIES && !isFinishing()) {
							resetPassword(path);
							return;
						}
						Toast.makeText(GetPwdDone.this, "获取数据失败，请检测网络设置！",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			// Catches exceptions thrown while checking the network or starting a request,
			// including one from a retry.
			e.printStackTrace();
			Toast.makeText(GetPwdDone.this, "请检测网络是否通畅！",
					Toast.LENGTH_SHORT).show();
		}
	
	
	}
}
