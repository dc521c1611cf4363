/*
 * First phone-registration step: checks that the number is non-empty and accepted by
 * GetPwdByPhoneActivity.isMobile, then opens GetPhoneCode with the number and type 0. The email
 * link opens EmailRegisterActivity instead.
 */
package com.evratix.chuyouyun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.utils.Utils;

/*@ 说明:手机注册，输入手机号后获取短信验证码
*/
public class PhoneRegisterActivity extends Activity implements View.OnClickListener {

	private EditText phone_number;
	private Button get_phone_code;
	private TextView email_reg, title_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_register_layout);
		phone_number = (EditText) findViewById(R.id.phone_number);
		get_phone_code = (Button) findViewById(R.id.get_phone_code);
		email_reg = (TextView) findViewById(R.id.email_reg);
		title_back = (TextView) findViewById(R.id.title_back);
		get_phone_code.setOnClickListener(this);
		email_reg.setOnClickListener(this);
		title_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_phone_code:
			String phone = phone_number.getText().toString().trim();
			// The empty check runs first, so isMobile only sees non-empty input. Each failed check
			// only shows a toast.
			if (TextUtils.isEmpty(phone)) {
				Utils.showToast(this, "请输入您的手机号码");
			} else if (!GetPwdByPhoneActivity.isMobile(phone)) {
				Utils.showToast(this, "手机号码格式不正确");
			} else {
				// type 0 表示手机注册
				Intent intent = new Intent(this, GetPhoneCode.class);
				intent.putExtra("phone_number", phone);
				intent.putExtra("type", 0);
				// CLEAR_TOP reuses the task position of an existing GetPhoneCode by closing
				// activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			break;
		case R.id.email_reg:
			// 邮箱注册
			startActivity(new Intent(this, EmailRegisterActivity.class));
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
