/*
 * Shows the courses of one lecturer, taking the id from the launching intent's "id" extra and
 * sending it as teacher_id in the request URL. getJSONByVolley either waits on a background thread
 * until the network is reported up, or sends the request. Its listener turns the JSON into Courses
 * and posts SUCCESS, EMPTY or ERROR to RequestHandler, which updates the list, the refresh layout
 * and the message text on the UI thread. Failed or unparsable responses are retried a limited
 * number of times while the activity is not finishing, and tapping a course opens its detail
 * screen.
 */
package com.evratix.chuyouyun.moudle.lecturer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Courses;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.course.CoursesDetailsActivity;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 讲师首页
public class LecturerHomePageActivity extends FragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private int id;
	private TextView back_btn, tv_wu;
	private ListView listView;
	private LecturerCourseAdapter lecturerCourseAdapter;
	private LinearLayout refresh_layout;
	private Thread re;
	private String path;
	private RequestHandler handler;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	/**
	 * Shared by both failure paths; it counts up from 0 and is never reset.
	 */
	private int retries;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (re != null) {
			try {
				// Interrupting ends the network-wait loop, which checks isInterrupted on every
				// pass.
				re.interrupt();
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lecturer_home_page);
		// The id is 0 when the extra is missing.
		id = getIntent().getIntExtra("id", 0);
		initView();

		handler = new RequestHandler();

		path = "https://demo.course-site.example/index.php"
				+ "?app=api&mod=Teacher&act=teacherVideoList"
				+ Utils.getTokenString(this) + "&teacher_id=" + id;

		// The path is built once and reused by every retry.
		getJSONByVolley(path);
	}

	private void initView() {
		tv_wu = (TextView) findViewById(R.id.tv_wu);
		back_btn = (TextView) findViewById(R.id.back_btn);
		refresh_layout = (LinearLayout) findViewById(R.id.refresh_layout);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		back_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取课程数据
	 */
	private void getJSONByVolley(final String path) {
		try {
			// 判断网络连接情况
			if (!Receiver_ss.isNet) {
				Utils.newdialog(this);
				re = new Thread() {
					@Override
					public void run() {
						// 等待网络恢复后再请求
						while (true) {
							if (isInterrupted()) {
								return;
							}
							if (isNet.isNets(LecturerHomePageActivity.this)) {
								break;
							}
						}
						getJSONByVolley(path);
					}
				};
				// re holds only the most recently started waiting thread.
				re.start();
			} else {

				NetComTools.getInstance(this).getNetJson(path,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject jsonObject) {
								try {
									int code = jsonObject.getInt("code");
									// Success needs code 0 and non-null data; any other code, or
									// null data, is reported as EMPTY.
									if (code == 0
											&& jsonObject.get("data") != JSONObject.NULL) {
										JSONArray data = jsonObject
												.getJSONArray("data");
										ArrayList<Courses> coursesData = new ArrayList<Courses>();
										// Every item is parsed before any message is sent, so one
										// bad element gives ERROR and no partial list.
										for (int i = 0; i < data.length(); i++) {
											Courses course = new Courses(
													data.getJSONObject(i));
											coursesData.add(course);
										}
										Message msg = handler
												.obtainMessage(RequestHandler.SUCCESS);
										msg.obj = coursesData;
										handler.sendMessage(msg);
									} else {
										Message msg = handler
												.obtainMessage(RequestHandler.EMPTY);
										msg.obj = "暂时没有任何数据";
										handler.sendMessage(msg);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									Message msg = handler
											.obtainMessage(RequestHandler.ERROR);
									handler.sendMessage(msg);
									// 界面还在时有限次重试
									if (retries++ < MAX_RETRIES && !isFinishing()) {
										getJSONByVolley(path);
									}
								}
							}

							@Override
							public void OnError(String errorMsg) {
								Message msg = handler
										.obtainMessage(RequestHandler.ERROR);
								handler.sendMessage(msg);
								if (retries++ < MAX_RETRIES && !isFinishing()) {
									getJSONByVolley(path);
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception thrown above sends the request again directly, without using the
			// retries counter.
			getJSONByVolley(path);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter exists only after a SUCCESS message, and position is used directly as the
		// index.
		Courses courses = lecturerCourseAdapter.getItem(position);
		Intent intent = new Intent(this, CoursesDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", courses);
		intent.putExtras(bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除栈中该Activity之上的Activity
		startActivity(intent);
	}

	public class RequestHandler extends Handler {
		public static final int SUCCESS = 1;
		public static final int ERROR = 2;
		public static final int EMPTY = 3;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each message hides tv_wu first; ERROR and EMPTY then show it again with their own
			// text.
			tv_wu.setVisibility(View.GONE);
			switch (msg.what) {
			case SUCCESS:

				// A new adapter is created for each successful response, replacing any earlier
				// one.
				lecturerCourseAdapter = new LecturerCourseAdapter(
						LecturerHomePageActivity.this,
						(ArrayList<Courses>) msg.obj);
				listView.setAdapter(lecturerCourseAdapter);

				refresh_layout.setVisibility(View.GONE);

				listView.setVisibility(View.VISIBLE);
				break;
			// ERROR leaves refresh_layout and the list as they are.
			case ERROR:
				tv_wu.setText("网络访问错误，请检测网络设置！");
				tv_wu.setVisibility(View.VISIBLE);
				break;
			case EMPTY:
				String errors = (String) msg.obj;
				Toast.makeText(LecturerHomePageActivity.this, errors,
						Toast.LENGTH_SHORT).show();
				refresh_layout.setVisibility(View.GONE);
				tv_wu.setText("暂无课程！");
				tv_wu.setVisibility(View.VISIBLE);
				break;

			}
		}
	}

}
