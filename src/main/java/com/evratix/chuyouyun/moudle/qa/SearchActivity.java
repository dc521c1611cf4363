/*
 * Runs a search screen whose behaviour depends on the integer "type" extra: type 3 first loads a
 * tag grid from the server, type 2 searches videos, and types 1 and others have empty result
 * branches. A tap on the search button goes to serachMark, which builds an encoded URL.
 * getSearchResult then sends that URL through NetComTools, and its callback posts SUCCESS or ERROR
 * to searchHandler, which fills the list and switches which views are shown. The static fields
 * type, searchContent and searchHandler carry state between these callbacks. Tag loading waits on
 * a polling thread while offline and retries failed requests a limited number of times.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.LecturerSearchListAdapter;
import com.evratix.chuyouyun.adapter.MarkListAdapter;
import com.evratix.chuyouyun.bean.Courses;
import com.evratix.chuyouyun.bean.Mark;
import com.evratix.chuyouyun.bean.Qa;
import com.evratix.chuyouyun.http.JsonDataListener;
import com.evratix.chuyouyun.http.NetComTools;
import com.evratix.chuyouyun.moudle.course.CoursesDetailsActivity;
import com.evratix.chuyouyun.moudle.course.CoursesListAdapter;
import com.evratix.chuyouyun.utils.Receiver_ss;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.utils.isNet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * te_wu is shown when the server reports no data; recommend shows the title above the result
	 * list.
	 */
	private TextView search, cancel, te_wu, recommend;
	private EditText edit_text;
	private GridView grid_view;
	private ListView listview;
	private static String[] tags;
	private MarkListAdapter adapter;
	private LecturerSearchListAdapter lectureAdapter;
	private CoursesListAdapter coursetAdapter;
	/**
	 * Polling thread started by getMarks while offline; onDestroy interrupts it.
	 */
	private Thread retryThread;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	/**
	 * Counts retries made by retryMarks; it is only ever incremented, so the limit spans every
	 * tag-load attempt of this screen.
	 */
	private int retries;
	private QaSearchListAdapter qaAdapter;
	private static boolean loaddata_first = true;
	private static int type;//1:课程搜索，2：视频搜索，3：问答搜索，其他：讲师搜索
	/**
	 * Built at the end of getMarks and bound to the main looper; message 1 carries the loaded tag
	 * list.
	 */
	private Handler handler;
	
	/**
	 * Tag-list URL with the token appended; it must be set before initView, because the type-3
	 * branch passes it to getMarks.
	 */
	private static String path;
	private static String searchContent;//搜索内容
	/**
	 * Created in onCreate on the UI thread, so the network callbacks that post to it update views
	 * on that thread.
	 */
	private static SearchHandler searchHandler;
	private LinearLayout refresh_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除Activity标题栏
		setContentView(R.layout.search_mark_layout);
		path = "http://api.example/index.php?app=api&mod=Album&act=getAlbumTag"
				+ Utils.getTokenString(this);
		initView();
		// The tag adapter and searchHandler are read only from message handling and callbacks,
		// after initView has started any request.
		adapter = new MarkListAdapter(this, 1);
		searchHandler = new SearchHandler();
	}

	private void initView() {
		te_wu = (TextView) findViewById(R.id.te_wu);
		// Defaults to 1 (course search) when the extra is absent.
		type = getIntent().getIntExtra("type", 1);
		recommend = (TextView) findViewById(R.id.recommend);
		edit_text = (EditText) findViewById(R.id.edit_text);
		search = (TextView) findViewById(R.id.search);
		cancel = (TextView) findViewById(R.id.cancel);
		grid_view = (GridView) findViewById(R.id.mark_gridview);
		listview = (ListView) findViewById(R.id.listview);
		refresh_layout = (LinearLayout) findViewById(R.id.refresh_layout);
		search.setOnClickListener(this);
		cancel.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		if (type == 1) {//搜索课程
			edit_text.setHint("搜索您感兴趣的课程");
			coursetAdapter = new CoursesListAdapter(this);
		} else if(type == 2){//搜索视频
			edit_text.setHint("搜索您感兴趣的课程");
			coursetAdapter = new CoursesListAdapter(this);
			// Video search loads no tags, so the tag grid and refresh layout are hidden from the
			// start.
			grid_view.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.GONE);
		} else if (type == 3) {//搜索问题
			edit_text.setHint("搜索您关心的问题");
			qaAdapter = new QaSearchListAdapter(this);
			getMarks(path);
		} else {//搜索讲师
			edit_text.setHint("搜索您感兴趣的讲师");
			lectureAdapter = new LecturerSearchListAdapter(this);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The polling loop checks isInterrupted on each pass, so this ends it once the screen is
		// gone.
		if (retryThread != null) {
			try {
				retryThread.interrupt();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 获取标签，无网络时等待网络恢复后重试
	 */
	private void getMarks(final String path) {
		try {

			// When offline, shows the dialog and starts a thread that polls isNet.isNets until it
			// returns true. That thread then calls getMarks again, and the early return skips the
			// request for now.
			if (!Receiver_ss.isNet) {
				Utils.newdialog(this);
				retryThread = new Thread() {
					@Override
					public void run() {
						while (true) {
							if (isNet.isNets(SearchActivity.this))
								break;
							// 界面已关闭：不再等待
							if (isInterrupted())
								return;
						}
						getMarks(path);
					}
				};
				retryThread.start();
				return;
			}
			NetComTools.getInstance(this).getNetJson(path, new JsonDataListener() {

				@Override
				public void OnReceive(JSONObject jsonObject) {
					try {
						// Only code 0 with non-null data counts as success; anything else goes to
						// retryMarks.
						if (jsonObject.getInt("code") == 0 && jsonObject.get("data") != JSONObject.NULL) {
							JSONArray list = (JSONArray) jsonObject.get("data");
							ArrayList<Mark> mark_list = new ArrayList<Mark>();
							int len = list.length();
							for (int i = 0; i < len; i++) {
								JSONObject data = list.getJSONObject(i);
								Mark mark = new Mark();
								mark.setId(data.getInt("id"));
								mark.setName(data.getString("name"));
								mark.setCount(data.getInt("count"));
								mark_list.add(mark);
							}
							// The parsed list goes to the main-looper handler as what=1, where it
							// is set on the grid.
							Message msg = handler.obtainMessage(1);
							msg.obj = mark_list;
							handler.sendMessage(msg);
						} else {
							retryMarks(path);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						retryMarks(path);
					}
				}

				@Override
				public void OnError(String error) {
					retryMarks(path);
				}
			});

		} catch (Exception e) {
			// A failure while setting up the request also uses up a retry.
			retryMarks(path);
		}
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					ArrayList<Mark> list = (ArrayList<Mark>) msg.obj;
					adapter.setData(list);
					grid_view.setAdapter(adapter);
					break;
				}
			}
		};
	}

	// 界面还在时有限次重试，用完才提示
	private void retryMarks(String path) {
		// Worked trace: retries starts at 0; the first failure sees 0<2 and retries (now 1); the
		// second sees 1<2 and retries (now 2); the third sees 2<2, so the error toast shows. A
		// finishing screen skips retrying.
		if (retries++ < MAX_RETRIES && !isFinishing()) {
			getMarks(path);
			return;
		}
		// The string resource id is boxed as an Integer, which the ERROR case shows through its
		// instanceof branch.
		searchHandler.sendMessage(searchHandler.obtainMessage(SearchHandler.ERROR, R.string.get_server_data_faile));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps in course and lecturer searches do nothing.
		if (type == 1) {//课程
			
		}else if(type == 2){//视频搜索
			// The position indexes the list that the last SUCCESS message set on the adapter.
			Courses course = coursetAdapter.getItem(position);
			Intent intent = new Intent(this,
					CoursesDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", course);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}else if (type == 3) {//问题搜索
			// Question results are raw JSONObjects from the response's data array; they are
			// wrapped in Qa so they can go into the Intent as a Parcelable.
			JSONObject object = (JSONObject) qaAdapter.getItem(position);
			Qa qa = null;
			try {
				qa = new Qa(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent(this,
					QaDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", qa);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
		}else {//讲师搜索
			
		}
	}

	/**
	 * 根据标签搜索
	 * @param tagId
	 * @param tagName
	 */
	public void onMarkClick(int tagId, String tagName) {
		// Only question search reacts to tags. The tag name is stored and shown unencoded, and the
		// request filters by tagid rather than by text.
		if(type == 3){//问答搜索
			searchContent = tagName;
			edit_text.setText(tagName);
			String path = "http://api.example/index.php?app=api&mod=Wenda&act=tagSearch" + Utils.getTokenString(this)
					+ "&tagid=" + tagId;
			getSearchResult(path);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			serachMark();
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	/**
	 * 搜索标签
	 */
	private void serachMark() {
		// Only an exactly empty string is rejected; whitespace-only text still triggers a search.
		searchContent = edit_text.getText().toString();
		if (searchContent.equals("")) {
			Toast.makeText(SearchActivity.this, "请输入需要搜索的内容！", Toast.LENGTH_SHORT)
					.show();
		} else {
			te_wu.setVisibility(View.GONE);
			Log.i("searchContent:",searchContent);
			try {
				// Encoded so the text is safe in the query string, e.g. "a b" becomes "a+b".
				searchContent = URLEncoder.encode(searchContent, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.i("searchContent=======:",searchContent);
			// Swaps the tag grid for the results area; refresh_layout stays visible until the
			// handler hides it on SUCCESS or ERROR.
			grid_view.setVisibility(View.GONE);
			recommend.setVisibility(View.VISIBLE);
			refresh_layout.setVisibility(View.VISIBLE);
			if (type == 1) {//搜索课程
				
			}else if (type == 2) {//搜索视频  
				String url = "http://api.example/index.php?app=api&mod=Video&act=strSearch" + Utils.getTokenString(this);
				url += "&str="+searchContent;

				getSearchResult(url);
			} else {
				if (type == 3) {//搜索问题
					String url = "http://api.example/index.php?app=api&mod=Wenda&act=strSearch" + Utils.getTokenString(this);
					url += "&str="+searchContent;

					getSearchResult(url);
				} else {//搜索讲师
					// Lecturer search sends the same video strSearch request, and its response
					// branch leaves the message object null.
					String url = "http://api.example/index.php?app=api&mod=Video&act=strSearch" + Utils.getTokenString(this);
					url += "&str="+searchContent;
					getSearchResult(url);
				}
			}
		}
	}

	/**
	 * 获取搜索结果
	 * @param url
	 */
	private void getSearchResult(final String url) {
		
		// Offline here only shows the dialog; nothing is queued or retried.
		if (!Receiver_ss.isNet) {
			Utils.newdialog(this);
		}else{
			NetComTools.getInstance(this).getNetJson(url, new JsonDataListener() {
				
				@Override
				public void OnReceive(JSONObject jsonObject) {
					try {
						if (jsonObject.getInt("code") == 0 && jsonObject.get("data")!= JSONObject.NULL) {
							JSONArray data = jsonObject.getJSONArray("data");
							// The message is obtained before branching, so course and lecturer
							// searches still send SUCCESS, with a null object.
							Message sucessMsg = searchHandler.obtainMessage(SearchHandler.SUCCESS);
							if (type == 1) {//课程
								
							}else if (type == 2) {//视频
								ArrayList<Courses> dataArray = new ArrayList<Courses>();
								for (int i = 0; i < data.length(); i++) {
									Courses courses = new Courses(data.getJSONObject(i));
									dataArray.add(courses);
								}
								sucessMsg.obj = dataArray;
							}else {
								if (type == 3) {//问答
									sucessMsg.obj = data;
								}else {//讲师
									
								}
							}
							searchHandler.sendMessage(sucessMsg);
						} else {
							// A no-data reply shows te_wu and passes its text as a String for the
							// toast.
							te_wu.setVisibility(View.VISIBLE);
							Message errorMsg = searchHandler.obtainMessage(SearchHandler.ERROR);
							errorMsg.obj = "没有相关数据";
							searchHandler.sendMessage(errorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message errorMsg = searchHandler.obtainMessage(SearchHandler.ERROR);
						errorMsg.obj = R.string.get_server_data_faile;
						searchHandler.sendMessage(errorMsg);
					}
				}
				
				@Override
				public void OnError(String error) {
					// No object is set, so ERROR resets the views without a toast.
					Message errorMsg = searchHandler.obtainMessage(SearchHandler.ERROR);
					searchHandler.sendMessage(errorMsg);
				}
			});
		}
	}
	
	/**
	 * 主线程 handler更新列表
	 */
	public class SearchHandler extends Handler{
		/**成功  */
		public static final int SUCCESS = 1;
		/**错误  */
		public static final int ERROR = 16;
		public static final int MARK = 17;
		
		@Override
		public void handleMessage(Message msg) {
			// SUCCESS casts obj by type, so senders must supply ArrayList<Courses> for type 2 and
			// JSONArray for type 3.
			switch (msg.what) {
			case SUCCESS:
				if (type == 1) {//课程
					
				}else if(type == 2){//视频
					coursetAdapter.setData((ArrayList<Courses>)msg.obj);
					listview.setAdapter(coursetAdapter);
					recommend.setVisibility(View.VISIBLE);
					// The title uses the visible edit text, not the URL-encoded searchContent.
					recommend.setText("“"+edit_text.getText().toString().trim()+"”相关视频");
				}else {
					if (type == 3) {//问答
						qaAdapter.setData((JSONArray)msg.obj);
						listview.setAdapter(qaAdapter);
						recommend.setVisibility(View.VISIBLE);
						recommend.setText("“"+edit_text.getText().toString().trim()+"”相关问答");
					}else {//讲师
						
					}
				}
				grid_view.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				refresh_layout.setVisibility(View.GONE);
				
				break;
			case ERROR:
				// On error the tag grid is shown again so tags remain selectable.
				grid_view.setVisibility(View.VISIBLE);
				recommend.setVisibility(View.VISIBLE);
				refresh_layout.setVisibility(View.GONE);
				// 错误信息可能是字符串资源id，也可能为空
				if (msg.obj instanceof Integer) {
					Toast.makeText(SearchActivity.this, (Integer) msg.obj, Toast.LENGTH_SHORT).show();
				} else if (msg.obj != null) {
					Toast.makeText(SearchActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
