/*
 * Stores one Context in a static field through setContext.
 */
package com.evratix.chuyouyun.http;

import android.content.Context;

/**
 * 网络请求使用的应用 Context
 */
public class HttpHelper {
	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}
}
