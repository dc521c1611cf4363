/*
 * Sends a POST request built from a GET-style URL and returns the response body as text, or
 * returns null after showing the network settings dialog when no network is available. The class
 * lock serializes calls.
 */
package com.evratix.chuyouyun.db;

import android.content.Context;

import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.io.IOException;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class City_DB_Cache {
	public static synchronized String http_Post(Context context,String url) throws HttpException, IOException {
		//网络不可用时弹出网络设置对话框并返回null
		if (!isNet.isNets(context)) {
			Utils.newdialog(context);
			return null;
		}else{
			String responseMessage = null;
			//查询参数作为表单放在请求体里，不出现在地址中
			int query = url.indexOf('?');
			// The url must contain '?': for "X?a=1&b=2" the request goes to X, and a=1&b=2 becomes
			// the form body.
			PostMethod postMethod = new PostMethod(url.substring(0, query));
			postMethod.setRequestEntity(new StringRequestEntity(url.substring(query + 1), "application/x-www-form-urlencoded", "UTF-8"));
			HttpClient httpClient = new HttpClient();
			//获取作为客户端参数的参数，将默认字符集设置为UTF-８
			httpClient.getParams().setHttpElementCharset("UTF-8");
			//将内容字符集设置为UTF-8
			httpClient.getParams().setParameter(HttpClientParams.HTTP_CONTENT_CHARSET, "UTF-8");
			// One retry, and no retry once the request has already been sent.
			postMethod.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(1, false));
			httpClient.executeMethod(postMethod);
			responseMessage = postMethod.getResponseBodyAsString();
			// Frees the connection only after the body has been read into a string.
			postMethod.releaseConnection();
			return responseMessage;
		}
	}
}
