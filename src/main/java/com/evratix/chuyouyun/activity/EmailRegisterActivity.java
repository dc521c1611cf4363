/*
 * Registers an account by email. onClick checks the email against a regex and checks that the user
 * name and password are not empty, disables the button, URL-encodes the three fields into the
 * request and calls emailRegist. The response callback sends SUCCESS or ERROR to RegisterHandler.
 * On SUCCESS the handler waits one second, opens LoginActivity with the entered email and
 * password, and finishes. Each failure path makes the button clickable again. A separate link
 * opens PhoneRegisterActivity with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.evratix.chuyouyun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegisterActivity extends Activity implements View.OnClickListener{
	TextView title_back;
	EditText email;
	EditText user_name;
	EditText password;
	Button reg_btn;
	String emailAdress,username,pwd;
	/**
	 * Created in onClick just before the request, so the callbacks in emailRegist depend on that
	 * order to find it set.
	 */
	RegisterHandler  handler;
	// 注册
		TextView phone_reg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_register_layout);
		title_back=(TextView)findViewById(R.id.title_back);
		email=(EditText)findViewById(R.id.email);
		user_name=(EditText)findViewById(R.id.user_name);
		password=(EditText)findViewById(R.id.pwd);
		reg_btn=(Button)findViewById(R.id.reg_btn);
		reg_btn.setOnClickListener(this);
		phone_reg = (TextView)findViewById(R.id.phone_reg);
		phone_reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EmailRegisterActivity.this, PhoneRegisterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.reg_btn:
			emailAdress=email.getText().toString().trim();
			// The empty check runs first, and the regex must then match the whole trimmed address.
			if (!"".equals(emailAdress)&&isValidEmail(emailAdress)) {
			}else {
				Toast.makeText(EmailRegisterActivity.this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show();
				return;
			}
			username=user_name.getText().toString().trim();
			if (!"".equals(username)) {

			}else {
				Toast.makeText(EmailRegisterActivity.this, "请输入正确的用户名", Toast.LENGTH_SHORT).show();
				return;
			}
			pwd=password.getText().toString().trim();
			if (!"".equals(pwd)) {
			}else {
				Toast.makeText(EmailRegisterActivity.this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Disabled so repeated taps don't send duplicate registrations. The ERROR case, the
			// encoding failure and the no-network path each enable it again.
			reg_btn.setClickable(false);
			handler=new RegisterHandler();
			String path;
			try {
				// Each field is URL-encoded on its own, so characters like '&' or '=' in a
				// password stay inside their parameter.
				path="https://demo.example/index.php?app=api&mod=Login&act=app_regist"+"&login="+URLEncoder.encode(emailAdress, "UTF-8")+"&uname="+URLEncoder.encode(username, "UTF-8")+"&password="+URLEncoder.encode(pwd, "UTF-8")+"&type=1";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				reg_btn.setClickable(true);
				return;
			}
			emailRegist(path);
			break;
		default:
			break;
		}
	}

	/**
	 * 邮箱注册
	 * @param path
	 */
	private void emailRegist(String path) {
		try {
			if (!isNet.isNets(EmailRegisterActivity.this)) {
				Utils.newdialog(EmailRegisterActivity.this);
				reg_btn.setClickable(true);
			} else {
				NetComTools.getInstance(EmailRegisterActivity.this).postNetJson(path, new JsonDataListener() {

					@Override
					public void OnReceive(JSONObject json) {
						try {

							int code = json.getInt("code");
							// Success needs code 0 and non-null data. The two token reads throw
							// JSONException if either key is missing, which turns the reply into
							// an ERROR carrying the connection-failure text. The token values are
							// not kept.
							if (code == 0&&json.get("data")!=JSONObject.NULL) {
								JSONObject data = json.getJSONObject("data");
								data.getString("oauth_token");
								data.getString("oauth_token_secret");

								Message msg = handler.obtainMessage(RegisterHandler.SUCCESS);
								handler.sendMessage(msg);
							} else {

								Message msg = handler.obtainMessage(RegisterHandler.ERROR);
								msg.obj = json.getString("msg");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = handler.obtainMessage(RegisterHandler.ERROR);
							msg.obj = "连接服务器失败,请检查网络设置！";
							handler.sendMessage(msg);
						}
					}

					@Override
					public void OnError(String result) {
						Message msg = handler.obtainMessage(RegisterHandler.ERROR);
						msg.obj = "连接服务器失败,请检查网络设置！";
						handler.sendMessage(msg);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(EmailRegisterActivity.this, "请检测网络是否畅通！", Toast.LENGTH_SHORT).show();
			reg_btn.setClickable(true);
		}
	}

	private boolean isValidEmail(String mail) {
		String regex = "^[A-Za-z0-9]([\\w\\._]*[a-zA-Z0-9])?@[A-Za-z0-9-_]+(\\.[A-Za-z0-9-_]+)*\\.([A-Za-z]{2,4})";
        Pattern pattern = Pattern.compile(regex);
        Matcher mc = pattern.matcher(mail);
        return mc.matches();
}
	/**
	 * SUCCESS shows a toast and posts LOGIN to this handler with a 1000 ms delay. ERROR shows the
	 * message text and enables the button again.
	 */
	public class RegisterHandler extends Handler {
		public static final int SUCCESS = 1;
		public static final int ERROR = 16;
		public static final int LOGIN=17;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				Toast.makeText(EmailRegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				this.sendEmptyMessageDelayed(LOGIN, 1000);
				
				break;
			case ERROR:
				Toast.makeText(EmailRegisterActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				reg_btn.setClickable(true);
			break;
			case LOGIN:
				Intent intent=new Intent(EmailRegisterActivity.this,LoginActivity.class);
				intent.putExtra("flag", 0);
				intent.putExtra("current", 4);
				// The email and password are read from the fields when LOGIN runs, not from the
				// values that were submitted.
				intent.putExtra("name", email.getText().toString());
				intent.putExtra("pwd", password.getText().toString());
				startActivity(intent);
				// Finishing removes this screen, so Back from the login screen does not return to
				// the form.
				finish();
			break;
			default:
				break;
           
			}
	}
	}
	
	
}
