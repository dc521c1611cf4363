// Stand-in for xUtils 2's HttpRequest (no registry serves xUtils 2): only its HttpMethod enum,
// which the app passes to HttpUtils.send. Written from the app's callers, not from the library.
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
