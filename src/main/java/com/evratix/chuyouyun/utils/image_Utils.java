/*
 * Uploads the file at the given path as a POST with xUtils, and shows the server's "info" text in
 * a toast.
 */
package com.evratix.chuyouyun.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class image_Utils {
	public static void http(final Context c, String path) {
		RequestParams params = new RequestParams();
		// A File body parameter makes the request multipart, with the file under the field
		// "filedata".
		params.addBodyParameter("filedata", new File(path));
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, path, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				// Shows fixed text; the failure message is ignored.
				Toast.makeText(c, "失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				// Expects JSON with an "info" string and a "status" int. If either is missing or
				// the body is not JSON, the JSONException is printed and no toast is shown.
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						Log.i("info", obj.getString("info"));
						Log.i("info", "status = " + obj.getInt("status"));
						Toast.makeText(c, obj.getString("info"),
								Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

}
