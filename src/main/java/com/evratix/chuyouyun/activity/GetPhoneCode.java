/*
 * Requests an SMS verification code for the phone number passed in the intent, then checks the
 * code the user types with the server and moves on to the next step. The intent extra "type" picks
 * the flow: 0 means registration and later opens PhoneRegDone, and any other value means password
 * recovery and opens GetPwdDone. getVerifyCode sends the request on a worker thread and starts a
 * 30-second countdown on the button. The worker thread and the network callbacks report back
 * through ActivityHandler, which runs on the UI thread. next goes ahead only after a send attempt
 * has stored a non-empty reply in send_msg.
 */
package com.evratix.chuyouyun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.api.Api;
import com.evratix.chuyouyun.api.ApiException;
import com.evratix.chuyouyun.exception.UserDataInvalidException;
import com.evratix.chuyouyun.global.ChuYouApp;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.http.VerifyErrorException;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import org.json.JSONException;
import org.json.JSONObject;

/*@ 说明:获取验证码并跳转到之前设定的界面，使用的activity不同：根据用户选择注册，还是找回密码，确定界面
@ 注释:需要传递的值 act 的确定
*
*/
public class GetPhoneCode extends Activity implements View.OnClickListener{

	private EditText mes_code;
	private TextView title,title_back;
	private Button send_code;
	private ActivityHandler handler;
	private String send_msg="",phone_code;
	/**
	 * Static, so every instance of this activity shares it, and each onCreate overwrites it.
	 */
	private static int type;//为0表示手机注册 1表示 找回密码
	private String phone_number;
	private static String act;//短信要用的参数值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getphone_code_reg);
		mes_code = (EditText) findViewById(R.id.mes_code);
		title = (TextView) findViewById(R.id.title);
		send_code = (Button) findViewById(R.id.send_code);
		title_back = (TextView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		// Created in onCreate on the main thread, so the messages the worker thread and network
		// callbacks post to it are handled on the UI thread.
		handler = new ActivityHandler(TIME_VALUE);
		type = getIntent().getIntExtra("type", 0);
		phone_number = getIntent().getStringExtra("phone_number");
		if (type == 0) {
			act = "GetRegphoneCode";
			title.setText("注册");
		}else{
			act = "phoneGetPwd";
			title.setText("找回密码");
		}
	}
	/**
	 * 获取验证码
	 * @param v
	 */
	public void getVerifyCode(View v){
		// The application context is passed because run casts it back to ChuYouApp to get the
		// Oauth object.
		new Thread(new ActivityThread((ChuYouApp) getApplicationContext())).start();
		// The button is disabled and the countdown started right away, before the server answers;
		// only the timer's onFinish makes it clickable again, whatever the result.
		send_code.setClickable(false);
		timer.start();
	}
	

	private final int TIME_VALUE = 10;
	private int time;
    private final class ActivityHandler extends Handler {

		public static final int AUTH_ERROR = 0;
		public static final int AUTH_SUCCESS = 1;
		public static final int TIME_TASK = 2;
		public static final int SUCCESS = 3;
		public static final int ERROR = 4;
		public static final int AUTH_CODE = 0X11;
		
		private int time;

		public ActivityHandler(int time) {
			this.time = time;
		}

		@Override
		public void handleMessage(Message msg) {
			// AUTH_SUCCESS, AUTH_ERROR and ERROR all toast the text in msg.obj; only SUCCESS
			// leaves this screen.
			switch (msg.what) {
			case AUTH_SUCCESS:
				Utils.showToast(GetPhoneCode.this, (String)msg.obj);
				break;
			case SUCCESS:
				Intent intent;
				if (type == 0) {
					 intent = new Intent(GetPhoneCode.this,PhoneRegDone.class);
				}else {
					 intent = new Intent(GetPhoneCode.this, GetPwdDone.class);
				}
				Bundle data = new Bundle();
				// The keys "phone" and "code" are the ones GetPwdDone reads in its onCreate.
				data.putString("phone", phone_number);
				data.putString("code", mes_code.getText().toString().trim());
				intent.putExtras(data);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// Finishing here means Back from the next screen does not return to the code
				// entry.
				finish();
				break;
			case AUTH_ERROR:
			case ERROR:
				Utils.showToast(GetPhoneCode.this, (String)msg.obj);
				break;
			}
		}
    }
    
    public class ActivityThread implements Runnable {
		private Context context;
		public ActivityThread(Context context)
		{
			this.context = context;
			
		}
		
		public void run() {
			ChuYouApp app = (ChuYouApp)context;
			Api.Oauth oauth = app.getOauth();
			Message msg = new Message();
			try 
			{
				// Runs off the UI thread. The reply is stored in send_msg, which next checks, and
				// is also shown as the toast; if sendCode throws, send_msg keeps its previous
				// value.
				send_msg = oauth.sendCode(phone_number, act);
				msg.what = ActivityHandler.AUTH_SUCCESS;
				msg.obj = send_msg;
				handler.sendMessage(msg);
			}catch(ApiException e)
			{
				// Each of the three exception types is reported the same way, as AUTH_ERROR with
				// the exception's message.
				msg.what = ActivityHandler.AUTH_ERROR;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
			}catch(VerifyErrorException e)
			{
				msg.what = ActivityHandler.AUTH_ERROR;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
			}catch(UserDataInvalidException e)
			{
				msg.what = ActivityHandler.AUTH_ERROR;
				msg.obj = e.getMessage();
				handler.sendMessage(msg);
			}
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	CountDownTimer timer = new CountDownTimer(30000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the remaining whole seconds, for example 12400 ms / 1000 = 12, giving
			// "12s后重发".
			send_code.setText(millisUntilFinished/1000+"s后重发");
		}
		
		@Override
		public void onFinish() {
			send_code.setText("重新发送");
			send_code.setClickable(true);
		}
	};
	
	
	/**
	 * If there is no network, only the dialog is shown and nothing is sent. Code 0 in the reply
	 * leads to SUCCESS, any other code to ERROR with the server's "msg". A JSON parse error is
	 * only printed, so the user sees nothing.
	 */
	private void checkPhoneCode(String path){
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
								Message msg = handler.obtainMessage(ActivityHandler.SUCCESS);
								handler.sendMessage(msg);
							}else {
								Message msg = handler.obtainMessage(ActivityHandler.ERROR);
								msg.obj = jsonObject.getString("msg");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void OnError(String error) {
						Message msg = handler.obtainMessage(ActivityHandler.ERROR);
						msg.obj = "访问网络失败，请检测网络设置！";
						handler.sendMessage(msg);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage(ActivityHandler.ERROR);
			msg.obj = "访问网络失败，请检测网络设置！";
			handler.sendMessage(msg);
		}
	}
	
	public void back(View v){
		finish();
	}
	
	private String code_url;
	/**
	 * 确定，判断是否获取验证码，再进行的下一步
	 * @param v
	 */
	public void next(View v){
		// An empty send_msg means no code request has returned a reply yet in this activity.
		if ("".equals(send_msg)) {
			Utils.showToast(this, "请先获取短信验证码");
		}else {
			String verify_code = mes_code.getText().toString().trim();
		   if ("".equals(verify_code)) {
			Utils.showToast(this, "请输入收到的短信验证码");
		}else {
		   // The registration check sends the number as the login parameter, and the recovery
		   // check sends it as phone.
		   if (type == 0) {
			   code_url = "https://portal.course-app.example/index.php?app=api&mod=Login&act=clickPhoneCode&login=" +phone_number + "&code=" + verify_code;
			}else {
				code_url = "https://portal.course-app.example/index.php?app=api&mod=Login&act=clickRepwdCode&phone="+phone_number +"&code=" + verify_code;
			}
			checkPhoneCode(code_url);
		}
		}
	}
}
