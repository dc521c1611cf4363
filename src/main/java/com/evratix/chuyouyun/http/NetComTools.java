/*
 * Sends JSON and image requests through one Volley queue owned by a singleton. getNetJson and
 * postNetJson both go through sendJson, which turns the query string into a form body for POST and
 * sends no body for GET. Results reach the caller's listener. loadNetImage writes straight into an
 * ImageView.
 */
package com.evratix.chuyouyun.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 网络数据与图片的获取，回调都在主线程
 */
public class NetComTools {
	private static NetComTools instance;
	private RequestQueue queue;

	private NetComTools(Context context) {
		// The application context is kept rather than the caller's activity; later getInstance
		// calls ignore their argument.
		queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized NetComTools getInstance(Context context) {
		if (instance == null) {
			instance = new NetComTools(context);
		}
		return instance;
	}

	/**
	 * GET 请求 url，返回 JSON 对象
	 */
	public void getNetJson(String url, final JsonDataListener listener) {
		sendJson(Request.Method.GET, url, null, listener);
	}

	/**
	 * POST 请求 url：其查询参数作为表单放在请求体里（密码、验证码不出现在地址中），返回 JSON 对象
	 */
	public void postNetJson(String url, final JsonDataListener listener) {
		// The URL must contain '?'; otherwise indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException. For "path?x=1&y=2" the request posts "x=1&y=2" to
		// "path". Values must already be URL-encoded, because the text is sent as is.
		int query = url.indexOf('?');
		sendJson(Request.Method.POST, url.substring(0, query), url.substring(query + 1), listener);
	}

	private void sendJson(int method, String url, final String form, final JsonDataListener listener) {
		JsonObjectRequest request = new JsonObjectRequest(method, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						listener.OnReceive(result);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.OnError(error.toString());
					}
				}) {
			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}

			@Override
			public byte[] getBody() {
				// GET passes a null form, so no body is written.
				return form == null ? null : form.getBytes(StandardCharsets.UTF_8);
			}
		};
		// Caching is off, so each call reaches the server.
		request.setShouldCache(false);
		queue.add(request);
	}

	/**
	 * 获取网络图片
	 */
	public void getNetImage(String url, final ImgDataListener listener) {
		// A max width and height of 0 make Volley decode the image at full size.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				listener.OnReceive(bitmap);
			}
		}, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.OnError(error.toString());
			}
		});
		queue.add(request);
	}

	/**
	 * 先显示默认图片，网络图片到达后显示在 view 上
	 */
	public void loadNetImage(final ImageView view, final String url, int defaultRes, int maxWidth, int maxHeight) {
		view.setImageResource(defaultRes);
		view.setTag(url);
		// No error listener is given, so on failure the default image stays.
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				// 列表行被复用时只显示最后请求的图片
				if (url.equals(view.getTag())) {
					view.setImageBitmap(bitmap);
				}
			}
		}, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null);
		queue.add(request);
	}
}
