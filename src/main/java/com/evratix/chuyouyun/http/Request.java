/*
 * Base for one blocking HTTP call. Subclasses build an Apache request in executeObject from url or
 * from the Uri.Builder plus appended parameters, and run executes it and returns the body text.
 * Only plain http is registered.
 */
package com.evratix.chuyouyun.http;

import android.net.Uri;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * 一次 HTTP 请求：地址为 url，或由 uri 拼接参数
 */
public abstract class Request {
	protected String url;
	protected Uri.Builder uri;

	public Request() {
		uri = new Uri.Builder();
	}

	public Request(String url) {
		this();
		this.url = url;
	}

	/**
	 * Keeps the given builder instead of creating one; url stays null.
	 */
	public Request(Uri.Builder uri) {
		this.uri = uri;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	protected abstract HttpRequestBase executeObject();

	public abstract Request append(String key, Object value, boolean needToEncode);

	public abstract Request append(String key, Object value);

	/**
	 * 执行请求，返回响应内容
	 */
	public Object run() throws ClientProtocolException, IOException, HttpException {
		// http only: the platform's own org.apache.http.conn.ssl classes lack what the library's TLS factory needs
		CloseableHttpClient client = HttpClients.custom().setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
		// A new client is built for every run and closed in finally, so no connection is reused
		// between calls.
		try {
			HttpResponse response = client.execute(executeObject());
			int status = response.getStatusLine().getStatusCode();
			// Any code but 200 fails, including other 2xx codes; a 404 gives "HTTP 404".
			if (status != 200) {
				throw new HttpException("HTTP " + status);
			}
			// UTF-8 applies only when the response names no charset; the returned Object is a
			// String.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			client.close();
		}
	}
}
