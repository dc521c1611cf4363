/*
 * Runs JSON GET requests off the caller's thread. getInstance lazily builds one shared HttpRequest
 * whose constructor fills the static get, post and context fields, so only the first Context
 * passed is kept. getNetJSON starts a new Thread per call. Its HttpThread builds a fresh Get for
 * the url, parses the String returned by run() into a JSONObject, and passes it, or the message of
 * any caught exception, to the listener. Callbacks therefore arrive on that worker thread, not the
 * UI thread.
 */
package com.evratix.chuyouyun.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
	private static String host;
	private static String path;
	private static Context context;
	private static HttpRequest http;
	
	private static Request get;
	private static Request post;
	
	private HttpRequest(Context c) {
		get=new Get();
		post=new Post();
		setContext(c);
	}
	
	public static void initHttp(Context c)
	{
	}
	
	private static void setContext(Context c) {
		context=c;
	}
	
	public static Context getContext() {
		return context;
	}
	
	public static HttpRequest getInstance(Context c) {
		if(http==null)
		{
			http=new HttpRequest(c);
		}
		return http;
	}

	public void getNetJSON(String url,JsonDataListener listener) {
		Thread thread = new Thread(new HttpThread(url, listener));
		thread.start();
	}

	
	/*
	 * 	Thread of HTTP
	 */
	public class HttpThread implements Runnable {
		private JsonDataListener listener;
		private Request get;

		public HttpThread(String url, JsonDataListener l) {
			get = new Get(url);
			listener = l;
		}

		private void setListener(JsonDataListener l) {
			listener = l;
		}

		@Override
		public void run() {
			try {
				JSONObject result = new JSONObject((String) get.run());
				listener.OnReceive(result);
			} catch (ClientProtocolException e) {
				listener.OnError(e.getMessage());
			} catch (IOException e) {
				listener.OnError(e.getMessage());
			} catch (HttpException e) {
				listener.OnError(e.getMessage());
			} catch (JSONException e) {
				listener.OnError(e.getMessage());
			}
		}
	}
	
}
