/*
 * Shows the login form and logs in with the entered account and password. The login request URL
 * carries both values URL-encoded and is posted through NetComTools. On code 0 with non-null data,
 * the response becomes a User that replaces every stored user, is set on ChuYouApp, and
 * HomeActivity is opened. The form can be prefilled from "name" and "pwd" extras, which the
 * registration screen sends after success. The login button is disabled while a request is in
 * flight, and each outcome path turns it back on.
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
import com.evratix.chuyouyun.bean.User;
import com.evratix.chuyouyun.db.UserSqlHelper;
import com.evratix.chuyouyun.global.ChuYouApp;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/*@ 说明:登录，成功后保存用户并进入主页面
*/
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Both inputs are read and trimmed in onClick, and may be prefilled in onCreate.
	 */
	private EditText user_name, password;
	/**
	 * The button's clickable state blocks repeat submits while a login request runs.
	 */
	private Button login_btn;
	private TextView register_btn, forget_pwd;
	private View close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		user_name = (EditText) findViewById(R.id.user_name);
		password = (EditText) findViewById(R.id.password);
		login_btn = (Button) findViewById(R.id.login_btn);
		register_btn = (TextView) findViewById(R.id.register_btn);
		forget_pwd = (TextView) findViewById(R.id.forget_pwd);
		close = findViewById(R.id.close);
		login_btn.setOnClickListener(this);
		register_btn.setOnClickListener(this);
		forget_pwd.setOnClickListener(this);
		close.setOnClickListener(this);
		findViewById(R.id.sina_weibo_login).setOnClickListener(this);
		findViewById(R.id.qq_login).setOnClickListener(this);
		findViewById(R.id.renren_login).setOnClickListener(this);
		// 注册成功后带回的账号和密码
		String name = getIntent().getStringExtra("name");
		String pwd = getIntent().getStringExtra("pwd");
		// Either extra can be absent, so each field is filled only when its extra is present.
		if (name != null) {
			user_name.setText(name);
		}
		if (pwd != null) {
			password.setText(pwd);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.login_btn:
			// Trimming means input of only spaces counts as empty and is rejected before any
			// request.
			String name = user_name.getText().toString().trim();
			if ("".equals(name)) {
				Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
				return;
			}
			String pwd = password.getText().toString().trim();
			if ("".equals(pwd)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			String path;
			try {
				// Encoding keeps special characters from breaking the query; for example "a b&c"
				// becomes "a+b%26c". Every Java platform must support UTF-8, so the catch only
				// aborts without sending.
				path = "https://demo.example/index.php?app=api&mod=Login&act=login" + "&login=" + URLEncoder.encode(name, "UTF-8") + "&password=" + URLEncoder.encode(pwd, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return;
			}
			login(path);
			break;
		case R.id.register_btn:
			intent = new Intent(this, PhoneRegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.forget_pwd:
			intent = new Intent(this, GetPwdByPhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.close:
			finish();
			break;
		case R.id.sina_weibo_login:
		case R.id.qq_login:
		case R.id.renren_login:
			// 第三方登录不可用
			Toast.makeText(this, "暂不支持第三方登录", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 * @param path
	 */
	private void login(String path) {
		try {
			// When offline, a dialog is shown and nothing is sent; the button stays clickable.
			if (!isNet.isNets(this)) {
				Utils.newdialog(this);
			} else {
				// The button is disabled before the request, so a second tap cannot start a
				// parallel login. OnReceive, OnError and the outer catch each re-enable it.
				login_btn.setClickable(false);
				NetComTools.getInstance(this).postNetJson(path, new JsonDataListener() {

					@Override
					public void OnReceive(JSONObject json) {
						login_btn.setClickable(true);
						try {
							// Success needs code 0 and data that is not JSON null; otherwise the
							// server's "msg" is shown. The uid, uname and both token fields use
							// getX, so a missing one throws into the parse-failure toast. The
							// other fields use optX and fall back to "" or 0.
							if (json.getInt("code") == 0 && json.get("data") != JSONObject.NULL) {
								JSONObject data = json.getJSONObject("data");
								User user = new User();
								user.setUid(data.getInt("uid"));
								user.setUserName(data.getString("uname"));
								user.setOauthToken(data.getString("oauth_token"));
								user.setOauthTokenSecret(data.getString("oauth_token_secret"));
								user.setUserFace(data.optString("avatar_middle"));
								user.setEmail(data.optString("email"));
								user.setPhone(data.optString("phone"));
								user.setSex(data.optInt("sex"));
								user.setIntro(data.optString("intro"));
								user.setLocation(data.optString("location"));
								// The whole data object is also kept as text beside the parsed
								// fields.
								user.setUserJson(data.toString());
								loginSuccess(user);
							} else {
								Toast.makeText(LoginActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(LoginActivity.this, R.string.parse_data_faile, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void OnError(String result) {
						login_btn.setClickable(true);
						Toast.makeText(LoginActivity.this, "连接服务器失败,请检查网络设置！", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			login_btn.setClickable(true);
			Toast.makeText(this, "请检测网络是否畅通！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存登录用户，进入主页面（带上收到的 flag、current）
	 */
	private void loginSuccess(User user) {
		// Clearing before adding leaves the new user as the only stored user. setMy then makes it
		// the current user in memory.
		UserSqlHelper helper = UserSqlHelper.getInstance(this);
		helper.clear();
		helper.addUser(user, true);
		ChuYouApp.setMy(user);
		Intent intent = new Intent(this, HomeActivity.class);
		// "flag" and "current" are forwarded as received, or -1 when absent. After registration
		// they arrive as 0 and 4.
		intent.putExtra("flag", getIntent().getIntExtra("flag", -1));
		intent.putExtra("current", getIntent().getIntExtra("current", -1));
		// With CLEAR_TOP, an existing HomeActivity in the task has the activities above it closed.
		// finish() then removes this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
