/*
 * Final phone-registration step. It receives the phone number and SMS code from the previous
 * screen and requires a non-empty password that matches its confirmation. It then posts the
 * register request, using the phone as both login and uname with type=2. On code 0 it opens
 * LoginActivity prefilled with the phone and password, plus flag 0 and current 4, which
 * LoginActivity passes on to HomeActivity after login.
 */
package com.evratix.chuyouyun.activity;

import android.app.Activity;
import android.content.Intent;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/*@ 说明:手机注册最后一步，根据手机号和短信验证码设置密码并注册
*/
public class PhoneRegDone extends Activity implements View.OnClickListener {

	/**
	 * Both come from extras. Both are URL-encoded when Done is tapped.
	 */
	private String phone, code;
	private EditText et_pwd, et_confirm_pwd;
	private Button done_btn;
	private TextView title_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_register_done);
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		done_btn = (Button) findViewById(R.id.done_btn);
		title_back = (TextView) findViewById(R.id.title_back);
		done_btn.setOnClickListener(this);
		title_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done_btn:
			String pwd = et_pwd.getText().toString().trim();
			if (pwd.isEmpty()) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
				return;
			}
			// Both sides are trimmed, so "abc " and "abc" count as the same password.
			if (!pwd.equals(et_confirm_pwd.getText().toString().trim())) {
				Toast.makeText(this, "密码不一致", Toast.LENGTH_LONG).show();
				return;
			}
			String path;
			try {
				// The phone number is sent as both the login and the user name.
				path = "https://demo.example/index.php?app=api&mod=Login&act=app_regist" + "&login=" + URLEncoder.encode(phone, "UTF-8") + "&code=" + URLEncoder.encode(code, "UTF-8") + "&uname=" + URLEncoder.encode(phone, "UTF-8") + "&password=" + URLEncoder.encode(pwd, "UTF-8") + "&type=2";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
			// The plain password is passed along so the success handler can prefill the login
			// form.
			phoneRegist(path, pwd);
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 手机注册
	 * @param path
	 */
	private void phoneRegist(String path, final String pwd) {
		try {
			if (!isNet.isNets(this)) {
				Utils.newdialog(this);
			} else {
				// Disabled for the duration of the request; OnReceive, OnError and the outer catch
				// each re-enable it.
				done_btn.setClickable(false);
				NetComTools.getInstance(this).postNetJson(path, new JsonDataListener() {

					@Override
					public void OnReceive(JSONObject json) {
						done_btn.setClickable(true);
						try {
							if (json.getInt("code") == 0) {
								Toast.makeText(PhoneRegDone.this, "注册成功", Toast.LENGTH_SHORT).show();
								// 带着新账号去登录
								Intent intent = new Intent(PhoneRegDone.this, LoginActivity.class);
								// flag 0 and current 4 travel through LoginActivity's success step
								// unchanged into the HomeActivity intent.
								intent.putExtra("flag", 0);
								intent.putExtra("current", 4);
								intent.putExtra("name", phone);
								intent.putExtra("pwd", pwd);
								// CLEAR_TOP closes any activities above an existing LoginActivity
								// in the task; finish() also removes this screen.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(PhoneRegDone.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(PhoneRegDone.this, R.string.parse_data_faile, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnError(String result) {
						done_btn.setClickable(true);
						Toast.makeText(PhoneRegDone.this, "连接服务器失败,请检查网络设置！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			done_btn.setClickable(true);
			Toast.makeText(this, "请检测网络是否畅通！", Toast.LENGTH_SHORT).show();
		}
	}
}
