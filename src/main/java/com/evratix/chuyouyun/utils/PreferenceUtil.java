/*
 * A process-wide singleton over the private "chuyouyun" preferences file, with typed getters and
 * setters that save synchronously.
 */
package com.evratix.chuyouyun.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户令牌等设置的保存
 */
public class PreferenceUtil {
	private static PreferenceUtil instance;
	private SharedPreferences sp;

	private PreferenceUtil(Context context) {
		// Uses the application context, so the singleton keeps no reference to the first caller's
		// activity.
		sp = context.getApplicationContext().getSharedPreferences("chuyouyun", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized so two threads cannot both create it. Later calls ignore their context
	 * argument.
	 */
	public static synchronized PreferenceUtil getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtil(context);
		}
		return instance;
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putString(String key, String value) {
		// commit() saves on the calling thread before returning.
		sp.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void clear() {
		sp.edit().clear().commit();
	}
}
