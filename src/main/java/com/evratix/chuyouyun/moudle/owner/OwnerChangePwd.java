/*
 * Lets the user change their password. The confirm button checks the three trimmed fields: none
 * may be empty, and the new password must match the confirmation. It then builds a
 * doModifyPassword URL with URL-encoded values, and modifyPassword posts it through NetComTools.
 * The show_pwd button switches all three fields together between plain and masked text, tracked by
 * the static isHidden. Replies are shown as toasts, and a success also clears the fields.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerChangePwd extends Activity implements OnClickListener {

	private static final String TITLE_NAME = "修改密码";

	private TextView back_btn;

	private TextView title_name;
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_confirm_pwd;
	private Button confirm_btn;
	private RadioButton show_pwd;
	/**
	 * This flag is static, so the toggle state carries over to later instances of this activity.
	 * Each new instance's fields still start as the layout defines them.
	 */
	private static boolean isHidden = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owner_change_pwd);
		back_btn = (TextView) findViewById(R.id.back_btn);
		title_name = (TextView) findViewById(R.id.title_name);
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
		show_pwd = (RadioButton) findViewById(R.id.show_pwd);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		back_btn.setOnClickListener(this);
		title_name.setText(TITLE_NAME);
		confirm_btn.setOnClickListener(this);
		show_pwd.setOnClickListener(this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.confirm_btn:
			String oldPwd = et_old_pwd.getText().toString().trim();
			String newPwd = et_new_pwd.getText().toString().trim();
			String confirmPwd = et_confirm_pwd.getText().toString().trim();
			// The checks run in order, and only the first one that fails shows its toast.
			if (TextUtils.isEmpty(oldPwd)) {
				Toast.makeText(this, "当前密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(newPwd)) {
				Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(confirmPwd)) {
				Toast.makeText(this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!newPwd.equals(confirmPwd)) {
				Toast.makeText(this, "新密码和确认密码不相同", Toast.LENGTH_SHORT).show();
			} else {

				String url = "https://demo.example/index.php?"
						+ "app=api&mod=User&act=doModifyPassword"
						+ Utils.getTokenString(this);

				// The values are read and trimmed again, so they match what was checked.
				// Uri.encode escapes characters such as & and =, so a password cannot split the
				// query.
				url += "&oldpassword="
						+ Uri.encode(et_old_pwd.getText().toString().trim());
				url += "&password="
						+ Uri.encode(et_new_pwd.getText().toString().trim());
				url += "&repassword="
						+ Uri.encode(et_confirm_pwd.getText().toString().trim());
				modifyPassword(url);
			}
			break;
		case R.id.show_pwd:
			// All three fields switch together, and the button's checked state follows so it shows
			// whether the text is visible.
			if (isHidden) {
				// 设置EditText文本为可见的
				et_old_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				et_new_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				et_confirm_pwd
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				show_pwd.setChecked(true);
			} else {

				// 设置密码为隐藏
				et_old_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				et_new_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				et_confirm_pwd
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				show_pwd.setChecked(false);
			}
			// postInvalidate asks each field to redraw with its new transformation.
			et_old_pwd.postInvalidate();
			et_new_pwd.postInvalidate();
			et_confirm_pwd.postInvalidate();
			// 切换状态
			isHidden = !isHidden;
			break;
		default:
			break;
		}
	}

	private void modifyPassword(String path) {
		try {
			// When offline, this screen only shows the dialog. It does not wait or retry.
			if (!Receiver_ss.isNet) {
				Utils.newdialog(OwnerChangePwd.this);
			} else {
				NetComTools.getInstance(OwnerChangePwd.this).postNetJson(path,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject jsonObject) {
								try {
									// Success needs code 0 and a data value of true. If data is
									// not a boolean, getBoolean throws and the catch shows the
									// network toast.
									if (jsonObject.getInt("code") == 0
											&& jsonObject.getBoolean("data")) {
										Toast.makeText(OwnerChangePwd.this,
												"修改密码成功", Toast.LENGTH_SHORT).show();
										et_old_pwd.setText("");
										et_new_pwd.setText("");
										et_confirm_pwd.setText("");
									} else {
										// If msg is missing, getString throws and the generic
										// network toast is shown instead.
										Toast.makeText(OwnerChangePwd.this,
												jsonObject.getString("msg"), Toast.LENGTH_SHORT)
												.show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(OwnerChangePwd.this,
											"网络访问失败，请检测网络设置！", Toast.LENGTH_SHORT).show();
								}

							}

							@Override
							public void OnError(String error) {
								Toast.makeText(OwnerChangePwd.this,
										"网络访问失败，请检测网络设置！", Toast.LENGTH_SHORT).show();

							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while starting the request ends with this generic toast.
			Toast.makeText(OwnerChangePwd.this, "请检测网络是否通畅！", Toast.LENGTH_SHORT).show();
		}

	}

}
