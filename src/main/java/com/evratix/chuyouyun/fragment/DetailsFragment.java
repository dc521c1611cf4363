/*
 * Shows the details of either an album (Special) or a course (Courses), taken from the hosting
 * activity's intent extra "data" and told apart by type in onAttach. onCreateView inflates the
 * layout, creates the handler and fires the first request. That request's callback fills the
 * header views, then chains a second request through getNetData for lecturer data. Lecturer
 * results and every error path go through DetailsHandler, which either sets a LecturerListAdapter
 * on the list or shows a toast. When the network is down, a background thread polls connectivity
 * and reissues the same request; onDestroy interrupts those threads and clears the cached static
 * instance.
 */
package com.evratix.chuyouyun.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.MarkListAdapter;
import com.evratix.chuyouyun.bean.Courses;
import com.evratix.chuyouyun.bean.Special;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.course.CoursesDetailsActivity;
import com.evratix.chuyouyun.moudle.special.SpecialDetailsActivity;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;
import com.evratix.chuyouyun.widget.MyTextView;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment extends Fragment {
	private Context mContext;
	private TextView details_title, details_shangjia,details_update, details_price, details_order_count,details_description;
	private RatingBar details_score;
	private ListView lecturer_list;
	private GridView mark_gridview;
	private TextView mark_title;
	private DetailsHandler handler;
	/**
	 * Decides in getNetData and DetailsHandler whether the lecturer response "data" is read as a
	 * JSONArray (album mode) or a single JSONObject (course mode).
	 */
	private boolean isLecturerList; // 讲师列表 多个 或者 单个；
	/**
	 * Static, so it is shared by every instance; onAttach must set it before onCreateView reads
	 * it.
	 */
	private static int moduleType; // 模块类型,0是专辑，1是课程；
	private Serializable sourceData; // 从上个界面传过来的数据
	private String[] tag_list;
	private Special special;
	/**
	 * Cached by getInstance and reset to null in onDestroy, so the next getInstance call builds a
	 * new fragment.
	 */
	private static DetailsFragment instance;
	private ScrollView content_scroll;
	private String path;
	/**
	 * Each thread is created only when a request finds no network, and is kept so onDestroy can
	 * interrupt its polling loop.
	 */
	private Thread courseRetryThread, netRetryThread, specialRetryThread;

	public DetailsFragment(Context context) {
		this.mContext = context;
	}

	public DetailsFragment() {
	}

	/**
	 * The context argument is used only when no instance is cached; later calls ignore it and
	 * return the existing fragment.
	 */
	public static DetailsFragment getInstance(Context context) {
		if (instance == null) {
			instance = new DetailsFragment(context);
		}
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;

		// Anything that is not a Special, including a missing extra, yields moduleType 1 and is
		// later cast to Courses.
		sourceData = activity.getIntent().getSerializableExtra("data");
		if (sourceData instanceof Special) {
			moduleType = 0;
		} else {
			moduleType = 1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.details_layout, null);

		initView(v);
		handler = new DetailsHandler();
		// Album mode expects a list of lecturers, while course mode expects one teacher; that is
		// why isLecturerList is set here before any request returns.
		if (moduleType == 0) { // 获取专辑详情
			isLecturerList = true;
			Special s = (Special) sourceData;
			// The token string from Utils is appended to the query, followed by the album id.
			String url = "http://demo.example/index.php?app=api&mod=Album&act=albumView" + Utils.getTokenString(mContext) + "&id=" + s.getId();
			// 日志中不输出令牌
			Log.i("专辑详情 id", "" + s.getId());
			getSpecialDetails(url);
			// 专辑标签
			mark_title.setText("专辑标签");

		} else {
			isLecturerList = false;
			// 获取课程详情
			Courses courses = (Courses) sourceData;
			String url = "http://demo.example/index.php?app=api&mod=Video&act=videoInfo" + Utils.getTokenString(mContext) + "&id=" + courses.getId();
			// 日志中不输出令牌
			Log.i("获取课程详情 id:", "" + courses.getId());
			getCourseDetails(url);

			// 课程标签
			mark_title.setText("课程标签");
		}

		return v;
	}

	/**
	 * Must run before either request completes, because the set* methods and DetailsHandler write
	 * straight into these views.
	 */
	private void initView(View v) {

		details_title = (TextView) v.findViewById(R.id.details_title);
		details_shangjia = (TextView) v.findViewById(R.id.details_shangjia);
		details_update = (TextView) v.findViewById(R.id.details_update);
		details_price = (TextView) v.findViewById(R.id.details_price);
		details_score = (RatingBar) v.findViewById(R.id.details_score);
		details_order_count = (TextView) v.findViewById(R.id.details_order_count);
		details_description = (TextView) v.findViewById(R.id.details_description);
		lecturer_list = (ListView) v.findViewById(R.id.lecturer_listview);
		mark_gridview = (GridView) v.findViewById(R.id.mark_gridview);
		mark_title = (TextView) v.findViewById(R.id.mark_title);
	}

	/**
	 * 设置专辑详情
	 */
	private void setSpecialDetails() {
		details_title.setText(special.getAlbum_title());
		details_score.setRating(special.getAlbum_score());
		details_order_count.setText(special.getAlbum_order_count() + "");
		details_shangjia.setText(special.getListingtime());
		details_update.setText(special.getUctime());
		details_price.setText(special.getPrice("price") + "学币");
		// Strips every newline and space, so an intro of "a b\nc" is shown as "abc".
		String intro = special.getAlbum_intro().replaceAll("\n", "").replaceAll(" ", "");
		details_description.setText(intro);

		((SpecialDetailsActivity) mContext).setPayMoney(special.getPrice("price") + "");
		if (special.getIscollect() == 1) {
			((SpecialDetailsActivity) mContext).setCollectState(true);
		} else {
			((SpecialDetailsActivity) mContext).setCollectState(false);
		}
		tag_list = special.getStr_tag();
		// With no tags, a single placeholder entry is shown, so the grid still displays a message;
		// course mode instead leaves the grid without an adapter.
		if (tag_list == null) {
			tag_list = new String[1];
			tag_list[0] = "暂时没有专辑标签";
		}
		MarkListAdapter mark_adapter = new MarkListAdapter(mContext, tag_list);
		mark_gridview.setAdapter(mark_adapter);

		// Stored in the field, then used for the second request; for albums it returns a group
		// teacher list, which is read as an array.
		path = "http://demo.example/index.php?app=api&mod=Teacher&act=groupTeacherList" + Utils.getTokenString(mContext) + "&id=" + special.getId();
		getNetData(path);
	}

	/**
	 * Interrupting only stops a thread still inside its polling loop; a thread that has already
	 * seen the network come back goes on to issue its request.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		if (courseRetryThread != null) {
			try {
				courseRetryThread.interrupt();
			} catch (Exception e) {
			}
		}

		if (netRetryThread != null) {
			try {
				netRetryThread.interrupt();
			} catch (Exception e) {
			}
		}

		if (specialRetryThread != null) {
			try {
				specialRetryThread.interrupt();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获取专辑详情
	 * 
	 * @param url
	 */
	private void getSpecialDetails(final String url) {
		// Online, the request is sent asynchronously; offline, a dialog is shown and a thread
		// waits for connectivity and then calls this method again with the same URL.
		try {
			if (isNet.isNets(getActivity())) {
				NetComTools.getInstance(mContext).getNetJson(url, new JsonDataListener() {

					@Override
					public void OnReceive(JSONObject jsonObject) {
						try {
							// Success needs both code 0 and a non-null "data"; otherwise the
							// server's "message" is toasted, and if that key is missing, getString
							// throws and the parse-failure text is shown instead.
							if (jsonObject.getInt("code") == 0 && jsonObject.get("data") != JSONObject.NULL) {

								special = new Special(jsonObject.getJSONObject("data"));
								setSpecialDetails();

							} else {
								Message msg = handler.obtainMessage(DetailsHandler.ERROR);
								msg.obj = jsonObject.getString("message");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// 出错了
							e.printStackTrace();
							Message msg = handler.obtainMessage(DetailsHandler.ERROR);
							msg.obj = mContext.getString(R.string.parse_data_faile);
							handler.sendMessage(msg);
						}
					}

					@Override
					public void OnError(String error) {
						// 出错了
						Message msg = handler.obtainMessage(DetailsHandler.ERROR);
						msg.obj = mContext.getString(R.string.get_server_data_faile);
						handler.sendMessage(msg);
					}
				});
			} else {
				Utils.newdialog(getActivity());
				// Busy-polls isNets with no sleep until the network returns, then retries; that
				// retry runs on this background thread.
				specialRetryThread = new Thread() {
					@Override
					public void run() {
						while (!isNet.isNets(getActivity())) {
							if (isInterrupted()) {
								return;
							}
						}
						getSpecialDetails(url);
					}
				};
				specialRetryThread.start();

			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage(DetailsHandler.ERROR);
			msg.obj = mContext.getString(R.string.get_server_data_faile);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 获取课程详情
	 * 
	 * @param url
	 */
	private void getCourseDetails(final String url) {
		try {
			if (isNet.isNets(getActivity())) {
				NetComTools.getInstance(mContext).getNetJson(url, new JsonDataListener() {

					@Override
					public void OnReceive(JSONObject jsonObject) {
						try {
							if (jsonObject.getInt("code") == 0 && jsonObject.get("data") != JSONObject.NULL) {
								Courses courses = new Courses(jsonObject.getJSONObject("data"));
								setCoursesDetails(courses);
							} else {
								Message msg = handler.obtainMessage(DetailsHandler.ERROR);
								msg.obj = jsonObject.getString("message");
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// 出错了
							e.printStackTrace();
							Message msg = handler.obtainMessage(DetailsHandler.ERROR);
							msg.obj = mContext.getString(R.string.parse_data_faile);
							handler.sendMessage(msg);
						}
					}

					@Override
					public void OnError(String error) {
						// 出错了
						Message msg = handler.obtainMessage(DetailsHandler.ERROR);
						msg.obj = mContext.getString(R.string.get_server_data_faile);
						handler.sendMessage(msg);
					}
				});
			} else {
				Utils.newdialog(getActivity());
				courseRetryThread = new Thread() {
					@Override
					public void run() {
						while (!isNet.isNets(getActivity())) {
							if (isInterrupted()) {
								return;
							}
						}
						getCourseDetails(url);
					}
				};
				courseRetryThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage(DetailsHandler.ERROR);
			msg.obj = mContext.getString(R.string.get_server_data_faile);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 设置课程详情数据
	 * 
	 * @param courses
	 */
	private void setCoursesDetails(Courses courses) {
		details_title.setText(courses.getVideo_title());
		details_score.setRating(courses.getVideo_score());
		details_order_count.setText(courses.getVideo_order_count() + "");
		details_shangjia.setText(courses.getListingtime());
		details_update.setText(courses.getUctime());
		details_price.setText(courses.getPrice() + "学币");
		details_description.setText(courses.getVideo_intro());

		// 更新Activity 的数据
		if (courses.getIscollect() == 1) {
			((CoursesDetailsActivity) mContext).setCollectState(true);
		} else {
			((CoursesDetailsActivity) mContext).setCollectState(false);
		}
		((CoursesDetailsActivity) mContext).setVideoUrl(courses.getVideo_address());
		// 课程标签
		tag_list = courses.getVideo_tag();
		// A null tag array leaves the grid with no adapter, so nothing is shown for course tags.
		if (tag_list != null) {
			MarkListAdapter mark_adapter = new MarkListAdapter(mContext, tag_list);
			mark_gridview.setAdapter(mark_adapter);
		}

		// This local variable shadows the field path, so the field keeps whatever an album request
		// stored there.
		String path = "http://demo.example/index.php?app=api&mod=Teacher&act=getTeacher" + Utils.getTokenString(mContext) + "&teacher_id=" + courses.getTeacher_id();

		getNetData(path);
	}

	/**
	 * 联网请求数据
	 * 
	 * @param path
	 */
	private void getNetData(final String path) {
		try {
			if (isNet.isNets(getActivity())) {
				NetComTools.getInstance(mContext).getNetJson(path, new JsonDataListener() {

					@Override
					public void OnReceive(JSONObject jsonObject) {

						try {
							if (jsonObject.getInt("code") == 0 && jsonObject.get("data") != JSONObject.NULL) {

								Message msg = handler.obtainMessage(DetailsHandler.SUCCESS);
								if (isLecturerList) {
									msg.obj = jsonObject.getJSONArray("data");
								} else {
									msg.obj = jsonObject.getJSONObject("data");
								}
								handler.sendMessage(msg);
							} else {
								// The error message here carries no text, unlike the other error
								// paths.
								Message msg = handler.obtainMessage(DetailsHandler.ERROR);
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// 出错了
							Message msg = handler.obtainMessage(DetailsHandler.ERROR);
							msg.obj = mContext.getString(R.string.parse_data_faile);
							handler.sendMessage(msg);
						}
					}

					@Override
					public void OnError(String error) {
						// 出错了
						Message msg = handler.obtainMessage(DetailsHandler.ERROR);
						msg.obj = mContext.getString(R.string.get_server_data_faile);
						handler.sendMessage(msg);
					}
				});
			} else {
				Utils.newdialog(getActivity());
				// Same polling retry as the other requests, kept in its own field so onDestroy can
				// stop it.
				netRetryThread = new Thread() {
					@Override
					public void run() {
						while (!isNet.isNets(getActivity())) {
							if (isInterrupted()) {
								return;
							}
						}
						getNetData(path);
					}
				};
				netRetryThread.start();

			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage(DetailsHandler.ERROR);
			msg.obj = mContext.getString(R.string.get_server_data_faile);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Built in onCreateView with the no-argument Handler constructor, so it is bound to that
	 * thread's Looper and delivers network results there.
	 */
	public class DetailsHandler extends Handler {

		/**
		 * The two message codes; any other value falls through to the default case and is ignored.
		 */
		public static final int SUCCESS = 1;
		public static final int ERROR = 16;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SUCCESS:
				LecturerListAdapter adapter;
				// The cast must match what getNetData put in msg.obj; both read the same
				// isLecturerList flag.
				if (isLecturerList) {
					adapter = new LecturerListAdapter((JSONArray) msg.obj);
				} else {
					adapter = new LecturerListAdapter((JSONObject) msg.obj);
				}
				lecturer_list.setAdapter(adapter);
				break;
			case ERROR:
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Works in one of two modes: backed by a JSONArray with objects left null, or by a one-element
	 * objects array with data left null.
	 */
	public class LecturerListAdapter extends BaseAdapter {
		private JSONArray data;
		private JSONObject[] objects;

		public LecturerListAdapter(JSONArray array) {

			data = array;
		}

		public LecturerListAdapter(JSONObject data) {
			objects = new JSONObject[1];
			objects[0] = data;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getCount() {
			// When data is null, the count comes from objects, which always holds exactly one
			// entry in that mode.
			return data == null ? objects.length : data.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns a new placeholder object rather than the row's JSON.
			return new Object();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view_holder;
			if (convertView == null) {
				view_holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.courses_lecturer_list_item, null);
				view_holder.photo = (ImageView) convertView.findViewById(R.id.list_item_img);
				view_holder.name = (TextView) convertView.findViewById(R.id.list_item_title);
				view_holder.contents = (MyTextView) convertView.findViewById(R.id.list_item_txt);
				convertView.setTag(view_holder);
			} else {
				view_holder = (ViewHolder) convertView.getTag();
			}

			try {
				JSONObject item;
				if (data != null) {
					item = data.getJSONObject(position);
				} else {
					item = objects[0];
				}
				// The image loader is given R.drawable.techer as the fallback image.
				NetComTools.getInstance(mContext).loadNetImage(view_holder.photo, item.getString("headimg"), R.drawable.techer, 0, 0);
				view_holder.name.setText(item.getString("name"));
				// Strips every newline and space from the intro, as is done for the album
				// description.
				String intro = item.getString("inro").replaceAll("\n", "").replaceAll(" ", "");
				view_holder.contents.setText(intro);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Holds the three child views found once at inflation, so getView skips findViewById on
		 * recycled rows.
		 */
		private class ViewHolder {
			ImageView photo;
			TextView name;
			MyTextView contents;
		}
	}
}
