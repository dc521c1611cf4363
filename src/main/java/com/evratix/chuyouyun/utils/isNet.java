/*
 * Reports whether an active network exists and is connected. With no active network,
 * getActiveNetworkInfo returns null and the answer is false.
 */
package com.evratix.chuyouyun.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 判断网络是否可用
 */
public class isNet {

	public static boolean isNets(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
