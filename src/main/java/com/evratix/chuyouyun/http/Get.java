/*
 * Builds GET requests for the HTTP layer. executeObject uses the plain url string, or the
 * inherited uri builder when url is null or empty, and turns it into an HttpGet that asks for gzip
 * responses. Both append overloads add a query parameter to that builder and return this for
 * chaining, so appended parameters reach the request only when url is unset.
 */
package com.evratix.chuyouyun.http;

import android.net.Uri;
import android.util.Log;

import com.evratix.chuyouyun.utils.JSONHelper;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class Get extends Request {

	public Get() {
		super();
	}
	
	public Get(String url){
		super(url);
	}
	
	public Get(Uri.Builder uri){
		super(uri);
	}
	
	
	@Override
	protected HttpRequestBase executeObject() {
		String requestUrl=url;
		if(url==null||url.equals("")){
			Uri builtUri=uri.build();
			requestUrl=builtUri.toString();
		}
		
		Log.d("HttpRequest", "Request with GET to" + requestUrl);
		
		HttpGet requestGet=new HttpGet(requestUrl);
		requestGet.addHeader("Accept-Encoding","gzip");
		
		return requestGet;
		
	}

	@Override
	public Request append(String key, Object value, boolean needToEncode) {
		String string = null;
		// value must be non-null. Values JSONHelper treats as arrays or collections are sent as
		// JSON text, numbers are turned into text by concatenation, and anything else is cast to
		// String, so other types throw ClassCastException.
		if(JSONHelper.isArray(value.getClass())||JSONHelper.isCollection(value.getClass())){
			string=JSONHelper.toJSON(value);
			uri.appendQueryParameter(key, string);
		}
		else
		{
			if(JSONHelper.isNumber(value.getClass())){
				string=""+value;
				uri.appendQueryParameter(key, string);
			}else{
				string=(String)value;
				uri.appendQueryParameter(key, string);
			}
		}
		return this;
	}

	@Override
	public Request append(String key, Object value) {
		String string = null;
		// Same conversion as the overload above: for example, value 3 is sent as "3" and a list is
		// sent as its JSON text.
		if(JSONHelper.isArray(value.getClass())||JSONHelper.isCollection(value.getClass())){
			string=JSONHelper.toJSON(value);
			uri.appendQueryParameter(key, string);
		}
		else
		{
			if(JSONHelper.isNumber(value.getClass())){
				string=""+value;
				uri.appendQueryParameter(key, string);
			}else{
				string=(String)value;
				uri.appendQueryParameter(key, string);
			}
		}
		return this;
	}

}
