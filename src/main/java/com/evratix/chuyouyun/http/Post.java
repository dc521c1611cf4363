/*
 * POST request whose parameters are collected by append and sent as a UTF-8 form body. The target
 * is url when set, otherwise the inherited Uri.Builder.
 */
package com.evratix.chuyouyun.http;


import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * POST 请求，参数放在表单里
 */
public class Post extends Request {
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	@Override
	protected HttpRequestBase executeObject() {
		String requestUrl = url;
		if (url == null || url.equals("")) {
			requestUrl = uri.build().toString();
		}
		HttpPost requestPost = new HttpPost(requestUrl);
		// The form entity encodes every name and value, so needToEncode has no effect.
		requestPost.setEntity(new UrlEncodedFormEntity(params, StandardCharsets.UTF_8));
		return requestPost;
	}

	@Override
	public Request append(String key, Object value, boolean needToEncode) {
		return append(key, value);
	}

	@Override
	public Request append(String key, Object value) {
		// Keys may repeat and keep their order; a null value is sent as the text "null".
		params.add(new BasicNameValuePair(key, String.valueOf(value)));
		return this;
	}
}
