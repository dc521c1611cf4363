/*
 * Wraps a Dialog with a recipient label, a text box and send and cancel buttons. Callers set the
 * recipient with setToUid and setRecvName, then show it. send puts the URL-encoded text in a GET
 * request. When code is 0 and data is true it toasts success and closes; any other reply leaves
 * the dialog open.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给关注/粉丝列表中的用户发私信
 */
public class OwnerPrivateLetterDialog implements OnClickListener {

	private Context context;
	private Dialog dialog;
	private TextView recv_person;
	private EditText edittext;
	private TextView publish;
	private TextView cancel;
	/**
	 * Stays 0 until setToUid is called, and 0 is then sent as to_uid.
	 */
	private int toUid;// 接收者uid

	public OwnerPrivateLetterDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.owner_private_chat);
		initView();
	}

	private void initView() {
		recv_person = (TextView) dialog.findViewById(R.id.recv_person);
		edittext = (EditText) dialog.findViewById(R.id.edittext);
		publish = (TextView) dialog.findViewById(R.id.publish);
		cancel = (TextView) dialog.findViewById(R.id.cancel);
		publish.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	public void setToUid(int uid) {
		this.toUid = uid;
	}

	/**
	 * 显示接收者的名字
	 */
	public void setRecvName(String name) {
		recv_person.setText(name);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.publish:
			send();
			break;
		case R.id.cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送私信，内容转为UTF-8编码
	 */
	private void send() {
		String content = edittext.getText().toString();
		// Only an empty box is refused; whitespace-only text is sent.
		if (content.length() == 0) {
			Toast.makeText(context, "请输入私信内容", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// "a b&c" becomes "a+b%26c", so spaces and ampersands cannot break the query string.
			content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String path_url = "http://app.example/index.php?app=api&mod=Message&act=doPost"
				+ Utils.getTokenString(context);
		path_url += "&to_uid=" + toUid;
		path_url += "&content=" + content;
		// Checked after the URL is built. When Receiver_ss.isNet is false, Utils.newdialog is
		// shown and nothing is sent.
		if (!Receiver_ss.isNet) {
			Utils.newdialog(context);
			return;
		}
		NetComTools.getInstance(context).getNetJson(path_url, new JsonDataListener() {
			@Override
			public void OnReceive(JSONObject jo) {
				try {
					// data is compared with JSONObject.NULL before getBoolean, because a JSON null
					// would make getBoolean throw. A missing code or data key throws and ends in
					// the parse-failure toast.
					if (jo.getInt("code") == 0 && jo.get("data") != JSONObject.NULL
							&& jo.getBoolean("data")) {
						Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
						dismiss();
					} else {
						Toast.makeText(context, jo.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, R.string.parse_data_faile, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void OnError(String error) {
				Toast.makeText(context, R.string.get_server_data_faile, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
