/*
 * Downloads area and bank lists once, saves them through FinalDb, and sets the "ok" flag in the
 * "citys" preferences so later starts stop at once. onCreate sets up the database and calls ddns.
 * ddns stops the service if the flag is set, fetches the data when online, or checks again every 2
 * seconds when offline. update fetches and parses on a worker thread. HTTP, IO and JSON failures
 * call ddns again, which schedules another attempt. The service stops itself only after both lists
 * are saved.
 */
package com.evratix.chuyouyun.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.evratix.chuyouyun.bean.Bank;
import com.evratix.chuyouyun.bean.Province_Entity;

import java.io.IOException;
import java.util.Date;

import net.tsz.afinal.FinalDb;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpDataCityService extends Service {
	private Context c;
	private SharedPreferences sp;
	/**
	 * Static, so each onCreate replaces the shared database handle.
	 */
	private static FinalDb db = null;

	@Override
	public void onCreate() {
		super.onCreate();
		c = this;
		db = FinalDb.create(this);
		ddns();
	}

	// 定时联网获取
	private void ddns() {
		sp = getSharedPreferences("citys", Context.MODE_PRIVATE);
		// Once both lists have been saved, a new start stops at once without using the network.
		if (sp.getBoolean("ok", false)) {
			c.stopService(new Intent(c, UpDataCityService.class));
		} else {
			if (isNet.isNets(c)) {
				// 获取城市信息
				update();
			} else {
				Log.i("info", "没网");
				// Runs on the main looper, so ddns can schedule this from the worker thread too.
				// It repeats every 2000 ms while offline.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					public void run() {
						ddns();
					}
				}, 2000);
			}

		}
	}

	/**
	 * Written by the worker thread in update.
	 */
	String result = null;

	/**
	 * Posts to a fixed API address with no body and returns the response text.
	 */
	public String getpro(Context c) throws HttpException, IOException {
		Log.i("info", "getpro()");
		String uri = "http://api.example/index.php?app=api&mod=User&act=addCard&oauth_token=YOUR_OAUTH_TOKEN&oauth_token_secret=YOUR_OAUTH_TOKEN_SECRET";

		return http_Post(uri);
	}

	public String http_Post(String uri) throws HttpException, IOException {
		String result;
		PostMethod post = new PostMethod(uri);// 创建method对象

		HttpClient client = new HttpClient();
		client.getParams().setHttpElementCharset("UTF-8");// 中文设置
		client.getParams().setParameter(HttpMethodParams.HTTP_CONTENT_CHARSET,
				"UTF-8");
		// The false argument means a request that has already been fully sent is not retried.
		post.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
				new DefaultHttpMethodRetryHandler(1, false));// 失败重试一次

		// The status code returned here is not checked, so the body of an error reply is returned
		// as well.
		client.executeMethod(post);

		result = post.getResponseBodyAsString();
		// The body has already been read into the string, so the connection can be released.
		post.releaseConnection();

		return result;
	}

	private void update() {
		Thread UpDataCity = new Thread() {
			public void run() {
				try {
					result = getpro(c);

					try {
						// Short-circuit evaluation means getBank runs only if getJsonArray
						// succeeds. A nonzero code makes both return false, which leaves "ok"
						// unset and schedules no further attempt in this run.
						if (getJsonArray(result, c) && getBank(result, c)) {
							sp.edit().putBoolean("ok", true).commit();
							c.stopService(new Intent(c,
									UpDataCityService.class));
						}

					} catch (JSONException e) {
						// A malformed reply goes back through ddns, which checks the flag and the
						// network again.
						ddns();
					}
				} catch (HttpException e) {
					e.printStackTrace();
					ddns();
				} catch (IOException e) {
					e.printStackTrace();
					ddns();
				}

			}
		};

		UpDataCity.start();
	}

	public boolean getJsonArray(String data, Context c) throws JSONException {
		Date date = new Date();
		JSONObject object = new JSONObject(data);
		JSONArray ja;
		JSONObject area;
		int code = object.getInt("code");
		if (code == 0) {
			// Reads data.area, whose elements each hold area_id, pid, sort and title.
			ja = object.getJSONObject("data").getJSONArray("area");
			// a retry after a failed parse saves the list anew, not a second time
			db.deleteAll(Province_Entity.class);
			for (int i = 0; i < ja.length(); i++) {
				area = ja.getJSONObject(i);
				Province_Entity pe = new Province_Entity();
				pe.setArea_id(area.getInt("area_id"));
				pe.setPid(area.getInt("pid"));
				pe.setSort(area.getInt("sort"));
				pe.setTitle(area.getString("title"));
				// Every row saved in one run shares the timestamp taken when the method began.
				pe.setTime(date.getTime());

				db.save(pe);
			}
			return true;
		}
		return false;
	}

	public boolean getBank(String data, Context c) throws JSONException {
		JSONObject object = new JSONObject(data);
		Date date = new Date();
		JSONArray ja;
		JSONObject data_json;
		int code = object.getInt("code");
		if (code == 0) {
			data_json = object.getJSONObject("data");

			ja = data_json.getJSONArray("bank");
			// Clears the table first so a repeat run does not leave duplicates.
			db.deleteAll(Bank.class);

			for (int i = 0; i < ja.length(); i++) {
				Bank bank = new Bank();
				// Ids are array positions, so ["A","B"] is saved as ids 0 and 1.
				bank.set_id(i);
				bank.setBank(ja.getString(i));
				bank.setTime(date.getTime());
				db.save(bank);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}
}
