/*
 * Fetches course questions from the server and shows them as a list with three sort tabs (newest,
 * hottest, latest reply), each of which triggers a new request. loadData adds the sort type to a
 * base URL built in initData and hands it to NetDataHelper. The returned thread is kept so
 * onDestroy can stop it. Results come back through qcHandler, sorted by message code, and
 * updateQaList creates the adapter on the first result and replaces its data afterwards. The tabs
 * share type, selectedIndex and the loading/list visibility swap, while setTab only restyles the
 * tab row.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.adapter.QaCourseAdapter;
import com.evratix.chuyouyun.bean.CourseQa;
import com.evratix.chuyouyun.utils.NetDataHelper;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.widget.LoadDataListView;
import com.evratix.chuyouyun.widget.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 课程问答
 */
public class QaCourseActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnRefreshListener {

	private LinearLayout refresh_layout;
	private LoadDataListView listview;
	private TextView back, newer, hot, reply;
	/**
	 * Opaque ARGB label colors: clearAll sets all three tabs to unselected, then setTab gives one
	 * tab the selected color.
	 */
	private static int unselected = 0xFF414243;
	private static int selected = 0xFF0E74AE;
	private QaCourseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_courese_layout);
		initView();
		initData();
		// The order matters: initView binds the views setTab styles, and initData sets url and
		// type before loadData builds the request.
		setTab(0);
		loadData();
	}

	private void initView() {
		back = (TextView) findViewById(R.id.title_back); // 返回键
		refresh_layout = (LinearLayout) findViewById(R.id.refresh_layout);
		listview = (LoadDataListView) findViewById(R.id.listview);
		newer = (TextView) findViewById(R.id.newer);// 最新
		hot = (TextView) findViewById(R.id.hot);// 最热
		reply = (TextView) findViewById(R.id.reply);// 最新回复

		back.setOnClickListener(this);
		newer.setOnClickListener(this);
		hot.setOnClickListener(this);
		reply.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}

	/**
	 * isFirstLoad starts true in initData and turns false after the first result, which decides
	 * whether updateQaList creates the adapter or reuses it.
	 */
	private boolean isFirstLoad, isLoadData, refreshFoot;
	private ArrayList<CourseQa> qaList;
	private int type;// （1，最新 2，最热 3，最新回复
	/**
	 * Base URL without a sort order; loadData appends "&order=" plus type, so type 2 requests url
	 * + "&order=2".
	 */
	private String url;
	private static final String TAG = QaCourseActivity.class.getSimpleName();
	/**
	 * The tab shown; each new instance starts on "newer" (initData), as its first list is.
	 */
	private static int selectedIndex = 0;

	private void initData() {
		isFirstLoad = true;
		type = 1;
		// Holds a view id, not a tab index, so the onClick guards compare it directly with
		// v.getId(). Because the activity starts on "newer", a first tap on that tab does nothing.
		selectedIndex = R.id.newer;
		qaList = new ArrayList<CourseQa>();
		url = "https://api.example"
				+ "/index.php?app=api&mod=Wenda&act=getWendaByCourse"
				+ Utils.getTokenString(QaCourseActivity.this);
	}

	private Thread re;

	/**
	 * 加载数据
	 */
	private void loadData() {
		String orderUrl = url + "&order=" + type;
		Log.i(TAG, "问答列表URL:" + orderUrl);
		// The reply arrives later on qcHandler: what 0 carries a String shown as a toast, 1 a
		// JSONArray, and 2 is treated as an empty result. re is overwritten on each call, so it
		// always holds the latest thread.
		re = NetDataHelper.getJSONArray(this, qcHandler, orderUrl);
	}

	public void onDestroy() {
		super.onDestroy();
		// Only the thread from the most recent loadData is stopped, and any exception from stop is
		// swallowed so destruction carries on.
		if (re != null) {
			try {
				re.stop();
			} catch (Exception e) {

			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			listview.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.VISIBLE);
			qaList.clear();
			loadData();
			setTab(0);
			break;

		case R.id.newer:
			// Tapping the active tab again returns early, skipping the reload and keeping the
			// current list visible.
			if (selectedIndex == R.id.newer) {
				return;
			}
			type = 1;
			selectedIndex = R.id.newer;
			// Hides the list and shows the loading layout before requesting; qcHandler reverses
			// this when a message arrives.
			listview.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.VISIBLE);
			qaList.clear();
			loadData();
			setTab(0);

			break;
		case R.id.hot:
			if (selectedIndex == R.id.hot) {
				return;
			}
			type = 2;
			selectedIndex = R.id.hot;
			listview.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.VISIBLE);
			qaList.clear();
			loadData();
			// setTab takes a position (0 newer, 1 hot, 2 reply), which differs from type, where
			// the same tabs are 1 to 3.
			setTab(1);
			break;
		case R.id.reply:
			if (selectedIndex == R.id.reply) {
				return;
			}
			type = 3;
			selectedIndex = R.id.reply;
			listview.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.VISIBLE);
			qaList.clear();
			loadData();
			setTab(2);
			break;
		default:
			listview.setVisibility(View.GONE);
			refresh_layout.setVisibility(View.VISIBLE);
			qaList.clear();
			loadData();
			setTab(0);
			break;
		}
	}

	private void setTab(int index) {
		clearAll();
		// The underline is bounded to its minimum size so setCompoundDrawables can draw it below
		// the chosen tab. An index outside 0 to 2 leaves every tab unselected.
		Drawable img = getResources().getDrawable(R.drawable.bottom_line);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		switch (index) {
		case 0:
			newer.setTextColor(selected);
			newer.setCompoundDrawables(null, null, null, img);
			break;
		case 1:
			hot.setTextColor(selected);
			hot.setCompoundDrawables(null, null, null, img);
			break;
		case 2:
			reply.setTextColor(selected);
			reply.setCompoundDrawables(null, null, null, img);
			break;
		}
	}

	/**
	 * 重置文字颜色和底部线条
	 */
	private void clearAll() {
		newer.setTextColor(unselected);
		newer.setCompoundDrawables(null, null, null, null);
		hot.setTextColor(unselected);
		hot.setCompoundDrawables(null, null, null, null);
		reply.setTextColor(unselected);
		reply.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * 将JSONArray 转成 ArrayList
	 * 
	 * @param data
	 *            JSONArray
	 * @param list
	 *            ArrayList
	 */
	private void jsonArrayToList(JSONArray data, ArrayList<CourseQa> list) {
		// The try wraps the whole loop, so a malformed element stops parsing there and the list
		// keeps only the entries before it.
		try {
			for (int i = 0; i < data.length(); i++) {
				CourseQa qa = new CourseQa(data.getJSONObject(i));
				list.add(qa);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化或更新列表
	 * 
	 * @param jsonArray
	 */
	private void updateQaList(final JSONArray jsonArray) {
		ArrayList<CourseQa> list = new ArrayList<CourseQa>();
		// A null array, from message code 2, yields an empty list that is still passed on to the
		// adapter.
		if (jsonArray != null) {
			jsonArrayToList(jsonArray, list);
		} else {
			isLoadData = false;
		}

		// The first result creates the adapter and registers the refresh listener once. Later
		// results replace the adapter's data and notify it.
		if (isFirstLoad) {
			adapter = new QaCourseAdapter(this, list);
			listview.setAdapter(adapter);
			listview.setOnRefreshListener(this);
			isFirstLoad = false;
		} else {
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}
		// Pull-to-refresh is switched off after every result, whether first or later.
		listview.setIsRefreshable(false);
	}

	private Handler qcHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Utils.showToast(QaCourseActivity.this, (String) msg.obj);
				break;

			case 1:
				JSONArray jsonArray = (JSONArray) msg.obj;
				updateQaList(jsonArray);
				break;
			case 2:
				updateQaList(null);
				break;
			}
			// Runs after every message code, errors included, so the loading layout is hidden once
			// any reply arrives.
			listview.setVisibility(View.VISIBLE);
			refresh_layout.setVisibility(View.GONE);
		}
	};

	@Override
	public void onRefresh() {
		// Refresh and load-more only hide the header or footer and send no request, so the list
		// changes only through tab taps.
		listview.headerHiden();
	}

	@Override
	public void onLoadMore() {
		listview.footerHiden();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
