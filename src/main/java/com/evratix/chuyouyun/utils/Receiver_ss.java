/*
 * Keeps a static connectivity flag that isnet sets at once. The registered receiver refreshes it
 * on every connectivity broadcast, and screens check it before each request.
 */
package com.evratix.chuyouyun.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 监听网络变化，isNet 为当前是否有网络
 */
public class Receiver_ss extends BroadcastReceiver {
	/**
	 * Volatile, so a write is seen by reads on any thread.
	 */
	public static volatile boolean isNet;
	private static Receiver_ss receiver;

	/**
	 * 判断网络，并开始监听网络变化
	 */
	public static boolean isnet(Context context) {
		isNet = com.evratix.chuyouyun.utils.isNet.isNets(context);
		// Registered only once, on the application context. Later calls just refresh the flag.
		if (receiver == null) {
			receiver = new Receiver_ss();
			context.getApplicationContext().registerReceiver(receiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		return isNet;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		isNet = com.evratix.chuyouyun.utils.isNet.isNets(context);
	}
}
