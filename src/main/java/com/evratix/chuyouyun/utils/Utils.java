/*
 * Shared helpers: the token query suffix, a no-network dialog, toasts, formatting of Unix seconds,
 * and JPEG compression of a bitmap toward 100 KB before it is written to a file.
 */
package com.evratix.chuyouyun.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用工具
 */
public class Utils {

	/**
	 * 当前登录用户的令牌参数，接在 act=… 之后
	 */
	public static String getTokenString(Context context) {
		PreferenceUtil preference = PreferenceUtil.getInstance(context);
		// Missing tokens become empty values, e.g. "&oauth_token=&oauth_token_secret=". The
		// leading & lets callers append this straight after act=.
		return "&oauth_token=" + preference.getString("oauth_token", "")
				+ "&oauth_token_secret=" + preference.getString("oauth_token_secret", "");
	}

	/**
	 * 无网络时弹出设置网络的对话框
	 */
	public static void newdialog(final Context context) {
		// Posted to the main looper, so it may be called from any thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle("网络不可用")
						.setMessage("当前没有可用的网络，是否去设置？")
						.setPositiveButton("设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 把秒数时间按格式转为文字
	 */
	public static String parseUnixTime(String seconds, String pattern) {
		// seconds is parsed as a long and scaled to milliseconds. Non-numeric text throws
		// NumberFormatException, and the default locale and time zone apply.
		return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
	}

	/**
	 * 把图片压缩后写入文件
	 */
	public static void compressBmpToFile(Bitmap bitmap, File file) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Quality steps 80, 70 and so on down to 10. It stops at the first result of 100 KB or
		// less, or at 10 even if still larger, e.g. 150 KB at 80 then 90 KB at 70 stops at 70.
		int quality = 80;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		// 大于100K时降低质量
		while (stream.toByteArray().length > 100 * 1024 && quality > 10) {
			stream.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(stream.toByteArray());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
