/*
 * Shows a user's purchased courses and purchased albums as two lists, loaded in a fixed order.
 * initView sends the course request, and every course outcome (a list or empty) makes
 * WorkerHandler send the album request, so albums are never fetched before the course result
 * arrives. Network callbacks only parse JSON and post messages. WorkerHandler, bound to the main
 * thread, builds adapters, sizes the lists and shows the sections. Both fetch chains share one
 * retry counter, and each chain waits on a polling thread when the connectivity flag reports no
 * network.
 */
package com.evratix.chuyouyun.moudle.owner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.OwnerCoursesListAdapter;
import com.evratix.chuyouyun.adapter.OwnerSpecialListAdapter;
import com.evratix.chuyouyun.bean.Courses;
import com.evratix.chuyouyun.bean.Special;
import com.evratix.chuyouyun.common.MyConfig;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.course.CoursesDetailsActivity;
import com.evratix.chuyouyun.moudle.course.CoursesListAdapter;
import com.evratix.chuyouyun.moudle.special.SpecialDetailsActivity;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课程和专辑
 */
public class SpecialCoursesOrders extends Fragment
{

	private static final String TAG = SpecialCoursesOrders.class
			.getSimpleName();

	private Context mContext;
	private ListView courses_listview;
	private ListView special_listview;
	private TextView tv_course, tv_special;
	private LinearLayout contents_courses, contents_special;
	private CoursesListAdapter courses_adapter;
	private OwnerSpecialListAdapter special_adapter;
	private WorkerHandler handler;
	private TextView empty_data;

	/**
	 * URL of the course request, kept so that a reload message to handlers can repeat it.
	 */
	private String path;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	/**
	 * Failure counter shared by the course and album chains. It is reset to 0 only in initView and
	 * on a reload message, so retries used up by courses leave fewer for albums.
	 */
	private int retries;

	/**
	 * Stores the host activity as the context used for requests, dialogs, adapters and launching
	 * detail screens. Android runs onAttach before onCreateView, so it is set before initView
	 * needs it.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.owner_orders, null);
		initView(v);
		initListener();
		return v;
	}

	private void initView(View v)
	{

		courses_listview = (ListView) v.findViewById(R.id.courses_listview);
		special_listview = (ListView) v.findViewById(R.id.special_listview);
		tv_course = (TextView) v.findViewById(R.id.tv_course);
		tv_special = (TextView) v.findViewById(R.id.tv_special);
		contents_courses = (LinearLayout) v.findViewById(R.id.contents_courses);
		contents_special = (LinearLayout) v.findViewById(R.id.contents_special);
		empty_data = (TextView) v.findViewById(R.id.empty_data);

		// Created here, on the main thread, so the implicit Handler() constructor binds it to the
		// main looper and every handleMessage runs where views may be changed.
		handler = new WorkerHandler(mContext);

		path = "https://api.example/index.php?app=api&mod=Video&act=getBuyVideosList"
				+ Utils.getTokenString(mContext);
		retries = 0;
		// Starts the chain with the courses request; the albums request only follows from
		// WorkerHandler.
		getNetCoursesData(path, courses_adapter != null);

	}

	private void initListener()
	{
		// Opens the course detail screen with the tapped Courses object as the serializable extra
		// "data". CLEAR_TOP closes any activities above an existing instance of that screen in the
		// task.
		courses_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				Courses courses = courses_adapter.getItem(position);
				Intent intent = new Intent(mContext,
						CoursesDetailsActivity.class);

				Bundle bundle = new Bundle();
				bundle.putSerializable("data", courses);
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});
		special_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The item is cast and checked for null, so a tap with no backing item does
				// nothing. The extra moudle_type is always 0 from this screen.
				Special data = (Special) special_adapter.getItem(position);
				if (data != null)
				{
					Intent intent = new Intent(mContext,
							SpecialDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("data", data);
					bundle.putInt("moudle_type", 0);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Polling threads started while offline, kept so that onDestroy can interrupt them.
	 */
	private Thread coursesWaitThread;
	private Thread specialWaitThread;

	/**
	 * Interrupting only sets the flag that each polling loop checks, and the loop then returns
	 * without fetching. A thread that has already left its loop is not stopped.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (coursesWaitThread != null)
		{
			try
			{
				coursesWaitThread.interrupt();
			}
			catch (Exception e)
			{
			}
		}

		if (specialWaitThread != null)
		{
			try
			{
				specialWaitThread.interrupt();
			}
			catch (Exception e)
			{
			}
		}

	}

	/**
	 * Fetches purchased courses and reports to WorkerHandler: COURSES_SUCCESS with an
	 * ArrayList<Courses>, or COURSES_EMPTY with a text. When offline it shows a dialog and hands
	 * off to a polling thread. On a parse or request failure it calls itself again while the
	 * shared counter allows and the fragment is still added. isNull is only passed along to the
	 * recursive calls.
	 */
	private void getNetCoursesData(final String path,
			final boolean isNull)
	{

		try
		{
			if (!Receiver_ss.isNet)
			{
				Utils.newdialog(getActivity());
				// Spins on isNet.isNets until it reports a connection, then calls this method
				// again from the background thread. If Receiver_ss.isNet is still false at that
				// point, the offline branch runs again with a new thread.
				coursesWaitThread = new Thread()
				{
					@Override
					public void run()
					{
						// 等待网络恢复后重试
						while (!isNet.isNets(mContext))
						{
							if (isInterrupted()) return;
						}

					    getNetCoursesData(path, isNull);

					}
				};
				coursesWaitThread.start();
			}
			else
			{
				NetComTools.getInstance(mContext).getNetJson(path,
						new JsonDataListener()
						{
							@Override
							public void OnReceive(JSONObject jsonObject)
							{
								try
								{
									int code = jsonObject.getInt("code");
									// Only code 0 with a non-null data value counts as success;
									// any other code, or a JSON null, is reported as empty. A
									// missing code or data key throws instead and takes the retry
									// path.
									if (code == 0
											&& jsonObject.get("data") != JSONObject.NULL)
									{
										Log.d(TAG, jsonObject.toString());
										ArrayList<Courses> data = new ArrayList<Courses>();

										JSONArray array = jsonObject
												.getJSONArray("data");
										int len = array.length();
										for (int i = 0; i < len; i++)
										{
											// Each item is parsed in its own try block, so a
											// malformed item is dropped and the rest are still
											// shown. For example, 5 items where one lacks
											// video_title give a list of 4.
											try
											{
												JSONObject object = array
														.getJSONObject(i);
												Courses courses = new Courses();
												courses.setId(object
														.getInt("id"));
												courses.setBig_ids(object
														.getString("big_ids"));
												courses.setVideo_title(object
														.getString("video_title"));
												courses.setVideo_intro(object
														.getString("video_intro"));
												courses.setVideo_order_count(object
														.getInt("video_order_count"));

												data.add(courses);
											}
											catch (JSONException e)
											{
												e.printStackTrace();
											}

										}
										// Posting the list instead of touching views here keeps
										// all UI work on the main thread.
										Message sucessMsg = handler
												.obtainMessage(WorkerHandler.COURSES_SUCCESS);
										sucessMsg.obj = data;
										handler.sendMessage(sucessMsg);
									}
									else
									{
										Message errorMsg = handler
												.obtainMessage(WorkerHandler.COURSES_EMPTY);
										errorMsg.obj = "暂无课程信息";
										handler.sendMessage(errorMsg);
										Log.e(TAG, "无购买课程信息");
									}
								}
								catch (JSONException e)
								{
									e.printStackTrace();
									// The increment happens after the check. With MAX_RETRIES 2,
									// counter values 0 and 1 retry and 2 stops, so at most two
									// retries remain after a reset. isAdded ends retries once the
									// fragment is detached.
									if (retries++ < MAX_RETRIES && isAdded())
										getNetCoursesData(path, isNull);
									Log.e(TAG, "JSONObject数据解析错误");
								}
							}

							@Override
							public void OnError(String error)
							{
								if (retries++ < MAX_RETRIES && isAdded())
									getNetCoursesData(path, isNull);
							}
						});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// 有限次重试，界面不在时不再请求
			if (retries++ < MAX_RETRIES && isAdded())
				getNetCoursesData(path, isNull);
		}

	}

	/**
	 * Same flow as the course fetch, but for purchased albums. It posts SPECIAL_SUCCESS with an
	 * ArrayList<Special>, or SPECIAL_EMPTY without any text.
	 */
	private void getNetSpecialData(final String path,
			final boolean isNull)
	{

		try
		{
			if (!Receiver_ss.isNet)
			{
				Utils.newdialog(getActivity());
				specialWaitThread = new Thread()
				{
					@Override
					public void run()
					{
						// 等待网络恢复后重试
						while (!isNet.isNets(mContext))
						{
							if (isInterrupted()) return;
						}

					    getNetSpecialData(path, isNull);

					}
				};
				specialWaitThread.start();
			}
			else
			{
				NetComTools.getInstance(mContext).getNetJson(path,
						new JsonDataListener()
						{
							@Override
							public void OnReceive(JSONObject jsonObject)
							{
								try
								{
									Log.i("info", "jsonObject = " + jsonObject);
									int code = jsonObject.getInt("code");
									if (code == 0
											&& jsonObject.get("data") != JSONObject.NULL)
									{
										Log.d("DEBUG", jsonObject.toString());
										ArrayList<Special> data = new ArrayList<Special>();
										JSONArray array = jsonObject
												.getJSONArray("data");
										int len = array.length();
										// Items are not guarded one by one here. A JSONException
										// leaves the whole loop, nothing is posted, and the
										// request is retried while the counter allows.
										for (int i = 0; i < len; i++)
										{
											JSONObject object = array
													.getJSONObject(i);
											Special special = new Special(
													object);
											data.add(special);
										}
										Message sucessMsg = handler
												.obtainMessage(WorkerHandler.SPECIAL_SUCCESS);
										sucessMsg.obj = data;
										handler.sendMessage(sucessMsg);
									}
									else
									{
										Message errorMsg = handler
												.obtainMessage(WorkerHandler.SPECIAL_EMPTY);
										handler.sendMessage(errorMsg);
										Log.d(TAG, "没有购买专辑信息");
									}
								}
								catch (JSONException e)
								{
									e.printStackTrace();
									if (retries++ < MAX_RETRIES && isAdded())
										getNetSpecialData(path, isNull);
								}
							}

							@Override
							public void OnError(String error)
							{
								if (retries++ < MAX_RETRIES && isAdded())
									getNetSpecialData(path, isNull);
							}
						});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// 有限次重试，界面不在时不再请求
			if (retries++ < MAX_RETRIES && isAdded())
				getNetSpecialData(path, isNull);
		}
	}

	/**
	 * Applies fetch results on the main thread and starts the album fetch after each course
	 * outcome.
	 */
	public class WorkerHandler extends Handler
	{
		private Context mContext;

		public static final int ERROR = 0X10;
		public static final int COURSES_SUCCESS = 1;
		public static final int COURSES_SUCCESS_UPDATA = 2;
		public static final int COURSES_EMPTY = 0X1110;
		public static final int SPECIAL_SUCCESS = 0X110;
		public static final int SPECIAL_SUCCESS_UPDATA = 0X220;
		public static final int SPECIAL_EMPTY = 0X111;
		/**
		 * Set when courses came back empty. SPECIAL_EMPTY reads it so the shared empty notice
		 * appears only when both lists are empty.
		 */
		private boolean isCourseEmpty = false;

		public WorkerHandler(Context context)
		{
			mContext = context;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case ERROR:
				Toast.makeText(mContext, msg.obj + "", Toast.LENGTH_SHORT)
						.show();
				break;
			case COURSES_EMPTY:
				// Recorded before the album request so that an empty album result can still show
				// the notice.
				isCourseEmpty = true;
				String path = "https://api.example/index.php?app=api&mod=Album&act=getBuyAlbumsList"
						+ Utils.getTokenString(mContext);
				getNetSpecialData(path, special_adapter == null ? false : true);
				break;

			case COURSES_SUCCESS:
				// A new adapter is made for each result. The list is then sized to fit all its
				// rows, so it shows them all at once instead of scrolling itself, and the album
				// request follows.
				courses_adapter = new OwnerCoursesListAdapter(mContext,
						(ArrayList<Courses>) msg.obj);
				courses_listview.setAdapter(courses_adapter);
				setListViewHeightBasedOnChildren(courses_listview);

				String url = "https://api.example/index.php?app=api&mod=Album&act=getBuyAlbumsList"
						+ Utils.getTokenString(mContext);
				getNetSpecialData(url, special_adapter != null);
				// The heading is set only on the first reveal. Its wording depends on whether
				// MyConfig.USER_TYPE is 1.
				if (contents_courses.getVisibility() == View.GONE)
				{
					contents_courses.setVisibility(View.VISIBLE);
					if (MyConfig.USER_TYPE == 1)
						tv_course.setText("我购买的课程");
					else
						tv_course.setText("TA购买的课程");
				}

				break;
			case COURSES_SUCCESS_UPDATA:
				// Reuses the existing adapter, which must already exist because this case calls it
				// without a null check.
				courses_adapter.setData((ArrayList<Courses>) msg.obj);
				courses_adapter.notifyDataSetChanged();

				String urls = "https://api.example/index.php?app=api&mod=Album&act=getBuyAlbumsList"
						+ Utils.getTokenString(mContext);
				getNetSpecialData(urls, special_adapter == null ? false : true);
				break;

			case SPECIAL_SUCCESS:
				special_adapter = new OwnerSpecialListAdapter(mContext,
						(ArrayList<Special>) msg.obj);
				special_listview.setAdapter(special_adapter);
				setListViewHeightBasedOnChildren(special_listview);
				if (contents_special.getVisibility() == View.GONE)
				{
					contents_special.setVisibility(View.VISIBLE);
					if (MyConfig.USER_TYPE == 1)
						tv_special.setText("我购买的专辑");
					else
						tv_special.setText("TA购买的专辑");
				}

				break;
			case SPECIAL_SUCCESS_UPDATA:
				special_adapter.setData((ArrayList<Special>) msg.obj);
				special_adapter.notifyDataSetChanged();
				break;
			case SPECIAL_EMPTY:

				if (isCourseEmpty)
				{
					empty_data.setVisibility(View.VISIBLE);

				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Message what 3 resets the retry counter and reruns the whole chain from the course request,
	 * using the stored path; other codes are ignored. It is built at field initialization, so it
	 * binds to the looper of the thread that constructs the fragment.
	 */
	private Handler handlers = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			
			case 3:
				retries = 0;
				getNetCoursesData(path, courses_adapter != null);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Exposes handlers so that other code can send the reload message.
	 */
	public Handler getHandler(){
		return handlers;
	}
	/**
	 * Sets the list's height to the sum of each row's measured height plus one divider between
	 * each pair of rows. For example, 3 rows of 120 px with a 2 px divider give 360 + 2×2 = 364.
	 * Does nothing when the list has no adapter.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{

		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter != null)
		{
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++)
			{ // listAdapter.getCount()返回数据项的数目
				// Each row view is created fresh, with no recycled view, and measured with 0,0,
				// which means unspecified width and height, so its natural height is used.
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

			((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);

			listView.setLayoutParams(params);
		}
	}

}
