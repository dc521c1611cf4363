/*
 * Shows the user's collected albums and collected courses as two tabs on one screen, switched by a
 * radio group with a sliding indicator image. onCreate binds views, places the indicator and
 * creates WorkerHandler before it requests the album list, so the handler exists before any reply
 * arrives. Each fetch parses the JSON reply into Special or Courses objects and posts them to
 * WorkerHandler. The handler builds the matching adapter and switches which list and placeholder
 * are visible. When offline, album fetches wait on a background thread, and they retry failures up
 * to MAX_RETRIES times; course fetches only show the offline dialog and report failures.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.OwnerCoursesListAdapter;
import com.evratix.chuyouyun.adapter.OwnerSpecialListAdapter;
import com.evratix.chuyouyun.bean.Courses;
import com.evratix.chuyouyun.bean.Special;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.course.CoursesDetailsActivity;
import com.evratix.chuyouyun.moudle.course.CoursesListAdapter;
import com.evratix.chuyouyun.moudle.special.SpecialDetailsActivity;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是我的收藏界面
 * 
 */
public class OwnerCoursesActivity extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private ListView special_listview, courses_listview;
	private RadioGroup radioGroup;
	private RadioButton radioButton1, radioButton2;
	private TextView back_btn;
	/**
	 * Null until the first album reply is handled; both the album item click listener and
	 * onCheckedChanged read it.
	 */
	private OwnerSpecialListAdapter special_adapter;
	/**
	 * Declared as CoursesListAdapter but assigned an OwnerCoursesListAdapter in WorkerHandler;
	 * null until the first course reply, which is what onCheckedChanged checks before fetching.
	 */
	private CoursesListAdapter courses_adapter;
	private ImageView imageView;
	private TextView zj_null;
	/**
	 * radioW comes from R.dimen.radioButton; offset and marginOffset are the indicator's x
	 * positions under the left and right buttons, computed in initPosition.
	 */
	private float radioW, offset, marginOffset;// offset/marginOffset 表示滑动指示图片的位移
	private WorkerHandler handler;
	/**
	 * Shared by every callback below; each send obtains a fresh Message into it first.
	 */
	Message Msg;
	private Thread thread;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	/**
	 * Counts album-request retries; starts at 0, grows on each failure and is reset only when the
	 * album tab is selected with no albums loaded.
	 */
	private int retries;
	/**
	 * ARGB colours for the selected and unselected tab text.
	 */
	private int checkedColor = 0xFF0E74AE;
	private int unCheckedColor = 0xFF414443;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.owner_special_courses);

		initView();
		initPosition();
		// Created on the main thread after initView, so handleMessage runs there and the views it
		// touches already exist.
		handler = new WorkerHandler();
		String special_path = "http://api.example/index.php?app=api&mod=Album&act=getCollectAlbumsList"
				+ Utils.getTokenString(this);
		Log.i("我的专辑 url", special_path);
		getNetSpecialData(special_path);
	}

	private void initView() {
		zj_null = (TextView) findViewById(R.id.zj_null);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		back_btn = (TextView) findViewById(R.id.back_btn);
		imageView = (ImageView) findViewById(R.id.img1);
		special_listview = (ListView) findViewById(R.id.special_listview);
		courses_listview = (ListView) findViewById(R.id.courses_listview);
	
		back_btn.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		
		special_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the tapped album as the serializable extra "data" with moudle_type 0; a
				// null item opens nothing.
				Special data = (Special) special_adapter.getItem(position);
				if (data != null) {
					Intent intent = new Intent(OwnerCoursesActivity.this,
							SpecialDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					bundle.putInt("moudle_type", 0);
					intent.putExtras(bundle);
					// If the detail activity is already in the task, activities above it are
					// cleared and that instance is brought forward.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}

			}
		});
		courses_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sends the tapped course under the same "data" key the album screen uses.
				Courses courses = courses_adapter.getItem(position);
				Intent intent = new Intent(OwnerCoursesActivity.this,
						CoursesDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", courses);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		});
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		// Back finishes directly; no other key is handled here.
		return false;
	}

	private void initPosition() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		radioW = getResources().getDimension(R.dimen.radioButton);
		// Centres the indicator under the left half: with screenW 1080 and radioW 200, offset is
		// (540 - 200) / 2 = 170 and marginOffset is 170 * 3 + 200 = 710, which equals 540 + 170,
		// the same spot under the right half.
		offset = (screenW / 2 - radioW) / 2;// 计算偏差
		marginOffset = offset * 3 + radioW;
		// A zero-duration translate with fillAfter puts the indicator at offset at once, under the
		// left button.
		Animation animation = new TranslateAnimation(0, offset, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(0);
		imageView.setAnimation(animation);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Animation animation = null;
		// Cleared before switching so the other tab's message does not stay visible; WorkerHandler
		// shows it again on ERROR.
		zj_null.setVisibility(View.GONE);
		switch (checkedId) {
		case R.id.radioButton1:
			zj_null.setText("暂时没有专辑！");
			radioButton1.setTextColor(checkedColor);
			radioButton2.setTextColor(unCheckedColor);
			// Slides from the right position back to the left one.
			animation = new TranslateAnimation(marginOffset, offset, 0, 0);
			
			special_listview.setVisibility(View.VISIBLE);
			courses_listview.setVisibility(View.GONE);
			
			// Fetches only when no albums are loaded, and resets retries so this request gets the
			// full retry allowance again.
			if (special_adapter == null || special_adapter.getCount() == 0) {
				String path = "http://api.example/index.php?app=api&mod=Album&act=getCollectAlbumsList"
						+ Utils.getTokenString(this);
				retries = 0;
				getNetSpecialData(path);
			}

			break;
		case R.id.radioButton2:
			zj_null.setText("暂时没有课程！");
			radioButton1.setTextColor(unCheckedColor);
			radioButton2.setTextColor(checkedColor);
			animation = new TranslateAnimation(offset, marginOffset, 0, 0);
			
			special_listview.setVisibility(View.GONE);
			courses_listview.setVisibility(View.VISIBLE);
			
			// Fetches only when no courses are loaded yet.
			if (courses_adapter == null || courses_adapter.getCount() == 0) {
				String path = "http://api.example/index.php?app=api&mod=Video&act=getCollectVideoList"
						+ Utils.getTokenString(this);
				getNetCoursesData(path);
			}

			break;
		default:
			break;
		}

		// A TranslateAnimation does not move the view itself, so fillAfter keeps the indicator
		// drawn at the end position after the 200 ms slide.
		animation.setFillAfter(true);
		animation.setDuration(200);
		imageView.startAnimation(animation);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting ends the waiting loop in getNetSpecialData's thread, so it returns instead
		// of calling back into the destroyed activity.
		if (thread != null) {
			try {
				thread.interrupt();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * Requests the collected-album list. When Receiver_ss.isNet is false it shows Utils.newdialog
	 * and starts a thread that loops until the flag turns true, then calls this method again from
	 * that thread.
	 */
	private void getNetSpecialData(final String path) {
		try {
			if (!Receiver_ss.isNet) {
				
				Utils.newdialog(this);
				thread = new Thread() {
					public void run() {
						// Returns as soon as onDestroy interrupts the thread.
						while (!Receiver_ss.isNet) {
							if (isInterrupted()) return;
						}
						getNetSpecialData(path);
					};
				};
				thread.start();
			} else {
				NetComTools.getInstance(this).getNetJson(path,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject jsonObject) {
								
								try {
									Log.i("info_zhuanji", jsonObject.toString());
									int code = jsonObject.getInt("code");
									// Success needs code 0 and a data value that is not JSON null;
									// any other reply posts ERROR.
									if (code == 0
											&& jsonObject.get("data") != JSONObject.NULL) {
										Log.d("DEBUG", jsonObject.toString());
										JSONArray jsonArray = jsonObject
												.getJSONArray("data");
										ArrayList<Special> list = new ArrayList<Special>();
										for (int i = 0; i < jsonArray.length(); i++) {
											// Each array element becomes a Special through its
											// JSONObject constructor.
											Special s = new Special(
													jsonArray.getJSONObject(i));
											list.add(s);
										}
										// 使用handler发送一条消息
										Msg = handler
												.obtainMessage(WorkerHandler.SPECIAL_SUCCESS);
										Msg.obj = list;
										handler.sendMessage(Msg);
									} else {
										Msg = handler
												.obtainMessage(WorkerHandler.ERROR);
										Msg.obj = "暂无专辑信息";
										handler.sendMessage(Msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Msg = handler
											.obtainMessage(WorkerHandler.ERROR);
									handler.sendMessage(Msg);
									// A parse failure both posts ERROR and retries. With
									// MAX_RETRIES 2 the post-increment lets retries 0 and 1
									// through and stops at 2, so at most two extra requests run
									// until the counter is reset.
									if (retries++ < MAX_RETRIES && !isFinishing())
										getNetSpecialData(path);
								}
							}

							@Override
							public void OnError(String error) {
								// A network error posts nothing and only retries, under the same
								// limit, while the activity is not finishing.
								if (retries++ < MAX_RETRIES && !isFinishing())
									getNetSpecialData(path);
							}
						});
			}
		} catch (Exception e) {
			// A failure while starting the request is retried under the same shared limit.
			e.printStackTrace();
			// 界面还在时有限次重试
			if (retries++ < MAX_RETRIES && !isFinishing())
				getNetSpecialData(path);
		}
	
	}

	/**
	 * Requests the collected-course list. When offline it shows the dialog and starts no waiting
	 * thread.
	 */
	private void getNetCoursesData(final String path) {

		try {
			if (!Receiver_ss.isNet) {
				
				Utils.newdialog(this);
			} else {
				NetComTools.getInstance(this).getNetJson(path,
						new JsonDataListener() {

							@Override
							public void OnReceive(JSONObject jsonObject) {
								try {
									int code = jsonObject.getInt("code");
									// Same success rule as the album reply.
									if (code == 0
											&& jsonObject.get("data") != JSONObject.NULL) {
										Log.d("DEBUG", jsonObject.toString());
										ArrayList<Courses> list = new ArrayList<Courses>();
										JSONArray jsonArray = jsonObject
												.getJSONArray("data");
										int len = jsonArray.length();
										for (int i = 0; i < len; i++) {
											JSONObject data = jsonArray
													.getJSONObject(i);
											Courses course = new Courses();
											// Every field is read with getInt or getString, so one
											// missing key throws JSONException; the whole list is
											// then dropped and ERROR is posted.
											course.setId(data.getInt("id"));
											course.setBig_ids(data
													.getString("big_ids"));
											course.setVideo_title(data
													.getString("video_title"));
											course.setVideo_intro(data
													.getString("video_intro"));
											course.setVideo_order_count(data
													.getInt("video_order_count"));
											list.add(course);
										}
										Msg = handler
												.obtainMessage(WorkerHandler.COURSES_SUCCESS);
										Msg.obj = list;
										handler.sendMessage(Msg);
									} else {
										Msg = handler
												.obtainMessage(WorkerHandler.ERROR);
										Msg.obj = "暂无课程信息";
										handler.sendMessage(Msg);
									}

								} catch (JSONException e) {
									e.printStackTrace();
									Msg = handler
											.obtainMessage(WorkerHandler.ERROR);
									Msg.obj = "数据获取失败，请检测网络设置！";
									handler.sendMessage(Msg);
								}
							}

							@Override
							public void OnError(String error) {
								Msg = handler
										.obtainMessage(WorkerHandler.ERROR);
								// Here obj is a string resource id, not text; the ERROR branch of
								// the handler does not read obj.
								Msg.obj = R.string.get_server_data_faile;
								handler.sendMessage(Msg);
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Msg = handler.obtainMessage(WorkerHandler.ERROR);
			Msg.obj = "请检测网络是否通畅！";
			handler.sendMessage(Msg);
		}
		
	}

	// 接收子线程发送的Handler,更新视图。
	public class WorkerHandler extends Handler {
		/**
		 * Message codes; handleMessage tells them apart only by value.
		 */
		public static final int ERROR = 0x10;
		public static final int COURSES_SUCCESS = 1;
		public static final int SPECIAL_SUCCESS = 0x110;// 读取网络数据成功
		public static final int REQUEST = 0x11;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Hidden for every message; only ERROR shows it again, with whatever text the selected
			// tab last set.
			zj_null.setVisibility(View.GONE);
			switch (msg.what) {

			case COURSES_SUCCESS:
				zj_null.setVisibility(View.GONE);
				// The unchecked cast relies on COURSES_SUCCESS messages carrying the
				// ArrayList<Courses> built in getNetCoursesData.
				courses_adapter = new OwnerCoursesListAdapter(
						OwnerCoursesActivity.this, (ArrayList<Courses>) msg.obj);
				courses_listview.setAdapter(courses_adapter);
				courses_listview.setVisibility(View.VISIBLE);
				special_listview.setVisibility(View.GONE);
				break;
			case ERROR:
				zj_null.setVisibility(View.VISIBLE);
				break;
			case SPECIAL_SUCCESS:
				zj_null.setVisibility(View.GONE);
				// SPECIAL_SUCCESS makes the album list visible and hides the course list,
				// whichever tab is selected when the reply arrives.
				special_adapter = new OwnerSpecialListAdapter(
						OwnerCoursesActivity.this, (ArrayList<Special>) msg.obj);
				special_listview.setAdapter(special_adapter);

				courses_listview.setVisibility(View.GONE);
				special_listview.setVisibility(View.VISIBLE);
				break;
			}
		}
	}
}
