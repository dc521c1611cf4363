/*
 * First step of recovering a password by phone: it checks the number entered and opens
 * GetPhoneCode with type 1 and that number. It also links to the email recovery screen.
 */
package com.evratix.chuyouyun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.utils.Utils;

/*@ 说明:通过手机找回密码
*/

public class GetPwdByPhoneActivity extends Activity {

	private EditText phone_num;
	private TextView get_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getpwd_byphone);
		phone_num = (EditText) findViewById(R.id.phone);
		get_email = (TextView) findViewById(R.id.get_email);
		get_email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GetPwdByPhoneActivity.this,GetPwdByEmailActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * String.matches must match the whole string, so only 11 digits starting 13, 15, 17 or 18
	 * pass. For example, "13812345678" passes, while "12812345678" and "1381234567" fail. The
	 * argument must not be null.
	 */
	public static boolean isMobile(String mobiles) {
		String telRegex = "[1][3578]\\d{9}"; // "[1]"代表第一位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		return mobiles.matches(telRegex);
	}

	public void back(View v) {
		finish();
	}

	public void next(View v) {
		String phone = phone_num.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) 
		{
			Utils.showToast(this, "请输入您的手机号码");
		} else if (!GetPwdByPhoneActivity.isMobile(phone)) 
		{
			Utils.showToast(this, "手机号码格式不正确");
		}else
		{
			Intent intent = new Intent(this,GetPhoneCode.class);
			intent.putExtra("phone_number", phone);
			// Type 1 picks the password-recovery branch in GetPhoneCode. This screen is not
			// finished, so Back from there returns here.
			intent.putExtra("type", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

}
