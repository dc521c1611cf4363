/*
 * Shows a paged list of lecturers. onCreateView inflates the layout, resets the paging state and
 * requests the first page, and the network helper sends its result back as a message to
 * RequestHandler. The handler passes a JSON array to updateLecturerList, which rebuilds the whole
 * list from the lecturers gathered so far plus the new page, then either creates the adapter on
 * the first load or swaps its data. Pull-to-refresh goes back to page 1 and clears the gathered
 * list, while load-more moves to the next page only while the last page was full.
 */
package com.evratix.chuyouyun.moudle.lecturer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Lecturer;
import com.evratix.chuyouyun.utils.NetDataHelper;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.widget.LoadDataListView;
import com.evratix.chuyouyun.widget.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LecturerFragment extends Fragment implements AdapterView.OnItemClickListener,
		OnRefreshListener {
	private static final String TAG = LecturerFragment.class.getSimpleName();
	/**
	 * Static, so the context, page size, page number and base URL are shared by every instance and
	 * reset by initData each time a view is created.
	 */
	private static Context mContext;
	private static LecturerFragment instance;
	private Thread re;
	private static int count;// 一页的条数
	private static int page;// 要获取的页数
	private RequestHandler handler;
	private boolean isLoadData;
	private boolean loaddata_first;
	private boolean refreshFoot;
	private static String baseUrl;// 请求服务器的地址
	private View root;
	private LecturerListAdapter list_adapter;
	private ArrayList<Lecturer> lecturers;
	private LoadDataListView listview;
	private LinearLayout prog_layout;// 加载等待界面
	private TextView tv_wu;

	/**
	 * The first call creates the fragment, and every later call returns that same cached instance.
	 */
	public static LecturerFragment getInstance() {
		if (instance == null) {
			instance = new LecturerFragment();
		}
		return instance;
	}

	// fragment 与activity建立关联的时候调用的
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The token string, network helper, adapter and toasts all use mContext, so it must be set
		// here, before onCreateView runs.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Order matters: loadData needs the handler and baseUrl from initData, and the handler's
		// replies touch the views that initView finds.
		initView(inflater);
		initData();
		loadData();
		return root;
	}

	private void initView(LayoutInflater inflater) {
		root = inflater.inflate(R.layout.lecturer_fragment, null);
		tv_wu=(TextView) root.findViewById(R.id.tv_wu);
		listview = (LoadDataListView) root.findViewById(R.id.listview);
		prog_layout = (LinearLayout) root.findViewById(R.id.prog_layout);
		listview.setOnItemClickListener(this);
	}

	private void initData() {
		handler = new RequestHandler();// 初始化Handler

		lecturers = new ArrayList<Lecturer>();

		// With this flag true, the first response creates the adapter instead of calling setData
		// on an adapter that does not exist yet.
		loaddata_first = true;

		loaddata_first = true;

		// True means the next finished load hides the footer (load-more) indicator; onRefresh sets
		// it false so the header is hidden instead.
		refreshFoot = true;

		page = 1;

		// Page size, and also the threshold jsonArrayToList uses to decide whether more pages
		// exist.
		count = 5;

		// The token query string is added once here, and page and count are added for each request
		// in loadData.
		baseUrl = "http://demo.course-site.example/index.php"
				+ "?app=api&mod=Teacher&act=getTeacherList"+Utils.getTokenString(mContext);
	}

	/**
	 * 请求服务器数据
	 */
	private void loadData() {
		String url = baseUrl;
		// For example, page 2 with count 5 gives baseUrl + "&page=2&count=5".
		url = url + "&page=" + page;
		url = url + "&count=" + count;
		Log.i(TAG, "讲师列表 page: " + page + ", count: " + count);
		// Keeps the returned thread so onDestroy can stop it; the result arrives later through
		// handler.
		re = NetDataHelper.getJSONByVolleyArray(mContext, handler, url);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (re != null) {
			try {
				re.stop();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 讲jsonArray 解析 数据转换为列表数据
	 */
	private void jsonArrayToList(JSONArray data, ArrayList<Lecturer> list) {
		// A full page means more may exist: with count 5, five items set this true and three set
		// it false, after which onLoadMore only shows a toast.
		if (data.length() >= count) {
			isLoadData = true;// 代表还有数据
		} else {
			isLoadData = false;// 代表 没更多数据
		}
		// Copies the earlier pages first so the new list holds every page in order; after
		// onRefresh clears lecturers, only the new page remains.
		for (int i = 0; i < lecturers.size(); i++) {
			list.add(lecturers.get(i));
		}
		try {
			// A malformed element stops parsing at that index, and items parsed before it stay in
			// both lists.
			for (int i = 0; i < data.length(); i++) {
				Lecturer lecturer = new Lecturer(data.getJSONObject(i));
				list.add(lecturer);
				lecturers.add(lecturer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 讲师信息 刷新数据
	 */
	private void updateLecturerList(JSONArray jsonArray) {

		// A fresh list is built on every call and handed to the adapter, which replaces its
		// reference with it.
		ArrayList<Lecturer> list = new ArrayList<Lecturer>();
		if (jsonArray != null) {
			jsonArrayToList(jsonArray, list);
		} else {
			// A null array (the failure path) turns off load-more but still runs the steps below,
			// so the indicators and progress layout are hidden.
			isLoadData = false;
		}
		if (loaddata_first) {
			// listview 首次加载成功
			list_adapter = new LecturerListAdapter(mContext, list);
			listview.setAdapter(list_adapter);
			listview.setOnRefreshListener(this);// 添加刷新监听
			loaddata_first = false;

		} else {
			list_adapter.setData(list);
			list_adapter.notifyDataSetChanged();
		}

		if (refreshFoot) {
			listview.footerHiden();
		} else {
			listview.headerHiden();
		}
		// Clears the flag that onItemClick checks, so rows can be tapped again.
		listview.setIsRefreshable(false);
		listview.setVisibility(View.VISIBLE);
		prog_layout.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!listview.getIsRefreshable()) {
			// 点击进入讲师详情
			Lecturer data = list_adapter.getItem(position - 1);
			Intent intent = new Intent(mContext, LecturerDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", data);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除栈中该Activity之上的Activity
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Restarts at page 1 and empties the gathered lecturers before the request, so the
		// response replaces the list instead of extending it.
		page = 1;
		refreshFoot = false;
		lecturers.clear();
		loadData();
	}

	@Override
	public void onLoadMore() {
		// False after a short page, a null result, or an "ok" message from the handler.
		if (!isLoadData) {
			listview.footerHiden();
			Utils.showToast(mContext, "已经加载完所有数据");
		} else {
			refreshFoot = true;
			// The page number goes up before the request: after pages 1 and 2 have loaded, the
			// next request asks for page 3.
			page++;
			loadData();
		}
	}

	/**
	 * 处理数据
	 */
	@SuppressLint("HandlerLeak")
	public class RequestHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message first hides the empty/error text; only case 2 shows it again.
			tv_wu.setVisibility(View.GONE);
			switch (msg.what) {
			// 提示信息
			case 0:
				// Case 0 carries a string; the value "ok" also turns off further loading.
				String errors = (String) msg.obj;
				if (errors.equals("ok")) {
					isLoadData = false;// 代表是没有数据的
				}
				Utils.showToast(mContext, errors);
				listview.footerHiden();
				break;
			// 加载成功
			case 1:
				updateLecturerList((JSONArray) msg.obj);
				break;
			// 加载失败 显示错误
			case 2:
				tv_wu.setVisibility(View.VISIBLE);
				// The failure path reuses updateLecturerList with null, so the view state is
				// handled in one place.
				updateLecturerList(null);
				break;

			default:
				break;
			}
		}

	}

}
