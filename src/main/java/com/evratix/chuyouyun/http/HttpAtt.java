/*
 * Requests a detail record by id and uid, with Utils.getTokenString appended, and reports the
 * record's follow_state to the caller's Handler as the message's what code. When Receiver_ss.isNet
 * is false, Utils.newdialog is shown instead and no request is made. Replies with a non-zero code,
 * JSON errors and network errors send no message, so the handler hears only of success.
 */
package com.evratix.chuyouyun.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpAtt {

	public static void getAtt(final Context c, String id, String uid, final Handler handler) {
		String path = "https://demo.course-site.example/index.php?app=api&mod=Wenda&act=detail" + Utils.getTokenString(c) + "&wid=" + Uri.encode(id) + "&uid=" + Uri.encode(uid);
		try {
			if (!Receiver_ss.isNet) {
				Utils.newdialog(c);
			} else {
				NetComTools.getInstance(c).getNetJson(path, new JsonDataListener() {

					@SuppressLint("ShowToast")
					@Override
					public void OnReceive(JSONObject jsonObject) {
						try {
							// 获得服务器返回的json
							if (jsonObject.getInt("code") == 0) {
								JSONObject data = jsonObject.getJSONObject("data");

								Message msg = new Message();
								msg.what = data.getInt("follow_state");
								handler.sendMessage(msg);

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@SuppressLint("ShowToast")
					@Override
					public void OnError(String error) {
					}

				});
			}
		} catch (Exception e) {
			e.printStackTrace();// 网络连接错误
		}

	}
}
