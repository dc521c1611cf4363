/*
 * Shows a paged list of Q&A items that arrive as JSON arrays, with three sort tabs, a category
 * switch and pull-to-refresh and load-more. loadData builds a request URL from page, count, wdtype
 * and type and passes it to NetDataHelper.getJSONArray together with handler. handler receives a
 * message (what 0 for error text, 1 for a JSONArray, 2 for no data) and calls updateQaList. qaList
 * collects every item loaded since the last reset. Tab taps, onChange and onRefresh set page to 1
 * and clear it, while onLoadMore moves to the next page. The first result creates the adapter and
 * registers the refresh listener, and later results replace the adapter's data.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Qa;
import com.evratix.chuyouyun.utils.NetDataHelper;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.widget.LoadDataListView;
import com.evratix.chuyouyun.widget.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 首页问答列表
 *
 */
public class QaFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnRefreshListener {

	public static String TAG = QaFragment.class.getSimpleName();

	private LoadDataListView listview;

	private QaListAdapter adapter;

	private Context mContext;

	private View root;

	private static String baseUrl;

	private int page, count;
	/**
	 * Opaque ARGB colours for tab text; setTab and clearAll switch each tab between them.
	 */
	private static int unselected = 0xff414443, selected = 0xff0e74ae;
	/**
	 * Holds the view id of the active tab, so onClick can ignore a tap on the tab already
	 * selected; being static, it is shared by all instances.
	 */
	private static int selectedIndex = 0;
	/**
	 * loaddata_first stays true until the first result builds the adapter; refreshFoot picks
	 * whether the footer or the header is hidden after a result; isLoadData says whether
	 * onLoadMore may request another page.
	 */
	private boolean loaddata_first, refreshFoot, isLoadData;

	// 最新、最热、回复最多、分类按钮及无数据提示
	private TextView newer, hot, reply, classify_btn, te_wu;

	// 搜索、发布按钮
	private ImageView search, publish;

	private int wdtype, type;
	private LinearLayout refreshLayout;

	public int getWdtype() {
		return wdtype;
	}

	public void setWdtype(int wdtype) {
		this.wdtype = wdtype;
	}

	private static QaFragment qa;

	/**
	 * Creates the fragment on the first call and returns the same object on every later call.
	 */
	public static QaFragment getInstance() {
		if (qa == null) {
			qa = new QaFragment();
		}
		return qa;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for intents, toasts and the token in baseUrl; it must be set before onCreateView,
		// because initData reads it.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// loadData needs baseUrl, page and qaList from initData, so the order matters; every new
		// view also resets paging and loaded items.
		initView(inflater);
		initData();
		loadData();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView(LayoutInflater inflater) {
		root = inflater.inflate(R.layout.qa_fragment, null);
		te_wu = (TextView) root.findViewById(R.id.te_wu);
		listview = (LoadDataListView) root.findViewById(R.id.listview);
		refreshLayout = (LinearLayout) root.findViewById(R.id.refresh_layout);
		classify_btn = (TextView) root.findViewById(R.id.classify_btn);
		search = (ImageView) root.findViewById(R.id.search_btn);

		publish = (ImageView) root.findViewById(R.id.publish);
		newer = (TextView) root.findViewById(R.id.newer);
		hot = (TextView) root.findViewById(R.id.hot);
		reply = (TextView) root.findViewById(R.id.reply);
		newer.setOnClickListener(this);
		hot.setOnClickListener(this);
		reply.setOnClickListener(this);
		search.setOnClickListener(this);
		publish.setOnClickListener(this);
		classify_btn.setOnClickListener(this);

		listview.setOnItemClickListener(this);
		// Highlights the newest tab to match type 1, which initData sets; selectedIndex is aligned
		// so that tapping newest again reloads nothing.
		setTab(0);
		selectedIndex = R.id.newer;
	}

	private void initData() {
		// 当前页数
		page = 1;
		// 每页显示数据数目
		count = 5;
		// 问答类型
		wdtype = 0;
		// 筛选条件，1最新 2热门 3回复最新
		type = 1;
		loaddata_first = true;
		refreshFoot = true;
		// 是否能加载
		isLoadData = true;

		qaList = new ArrayList<Qa>();

		// Only the token is fixed here; paging and filter parameters are appended for each request
		// in loadData.
		baseUrl = "http://demo.edu-platform.example/index.php?app=api&mod=Wenda&act=getWendaList"
				+ Utils.getTokenString(mContext);
	}

	private void loadData() {
		// Example: page 2, count 5, wdtype 0 and type 1 append "&page=2&count=5&wdtype=0&type=1".
		// The result arrives later through handler.
		String url = baseUrl;
		url += "&page=" + page;
		url += "&count=" + count;
		url += "&wdtype=" + wdtype;
		url += "&type=" + type;
		loadThread = NetDataHelper.getJSONArray(mContext, handler, url);
	}

	private Thread loadThread, courseThread;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Exceptions thrown while stopping are swallowed, so teardown continues to the second
		// thread.
		if (loadThread != null) {
			try {
				loadThread.stop();
			} catch (Exception e) {

			}
		}
		if (courseThread != null) {
			try {
				courseThread.stop();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onClick(View v) {
		te_wu.setVisibility(View.GONE);
		int index = 0;
		Intent intent = new Intent();
		// Tab cases set type and index and fall through to the reload below; the search, publish
		// and classify cases open a screen and return before it.
		switch (v.getId()) {
		case R.id.newer:// 最新
			if (selectedIndex != R.id.newer) {
				type = 1;
				index = 0;
				selectedIndex = R.id.newer;
			} else {
				return;
			}
			break;
		case R.id.hot:// 最热
			if (selectedIndex != R.id.hot) {
				type = 2;
				index = 1;
				selectedIndex = R.id.hot;
			} else {
				return;
			}
			break;
		case R.id.reply:// 回复最多
			if (selectedIndex != R.id.reply) {
				type = 3;
				index = 2;
				selectedIndex = R.id.reply;
			} else {
				return;
			}
			break;
		case R.id.search_btn:// 搜索
			intent.setClass(mContext, SearchActivity.class);
			intent.putExtra("type", 3);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			return;

		case R.id.publish:// 发布问答
			intent.setClass(mContext, QaPublish.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			return;

		case R.id.classify_btn:
			intent.setClass(mContext, QaClassifyActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			return;
		default:
			break;
		}
		// A new sort starts from page 1 with an empty list, and the loading layout shows until
		// handler gets a reply.
		page = 1;
		// 隐藏获取数据列表，显示加载动画
		listview.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		qaList.clear();
		loadData();
		setTab(index);
	}

	private void setTab(int index) {
		clearAll();
		// 设置TextView被选按钮下面的白色小图片
		Drawable img = this.getResources().getDrawable(R.drawable.bottom_line);
		// setCompoundDrawables uses the drawable's bounds, so they must be set, or the underline
		// would have zero size.
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		// Index 0, 1 and 2 map to newer, hot and reply; any other value leaves all tabs cleared by
		// clearAll.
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
		default:
			break;
		}
	}

	private void clearAll() {
		newer.setTextColor(unselected);
		newer.setCompoundDrawables(null, null, null, null);

		hot.setTextColor(unselected);
		hot.setCompoundDrawables(null, null, null, null);

		reply.setTextColor(unselected);
		reply.setCompoundDrawables(null, null, null, null);
	}

	private ArrayList<Qa> qaList;

	private ArrayList<Qa> jsonArrayToList(JSONArray data, ArrayList<Qa> list) {
		// A full page (length at least count) means more may exist. Example: count 5 with 3 items
		// returned stops further onLoadMore requests.
		if (data.length() >= count)
			isLoadData = true;
		else
			isLoadData = false;
		// The result is the earlier items followed by the new ones. Example: 5 already loaded plus
		// 3 parsed gives 8 in both list and qaList. A bad element ends parsing, but items before
		// it stay.
		for (int i = 0; i < qaList.size(); i++) {

			list.add(qaList.get(i));
		}
		try {
			for (int i = 0; i < data.length(); i++) {
				Qa qa = new Qa(data.getJSONObject(i));
				list.add(qa);
				qaList.add(qa);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private void updateQaList(JSONArray jsonArray) {
		ArrayList<Qa> list = new ArrayList<Qa>();
		// A null array is the no-data case. The rows already shown stay, and the empty hint
		// appears only if nothing was ever loaded.
		if (jsonArray != null)
			jsonArrayToList(jsonArray, list);
		else {
			isLoadData = false;
			// 没有更多：已显示的行留着
			list.addAll(qaList);
			te_wu.setVisibility(qaList.isEmpty() ? View.VISIBLE : View.GONE);
		}
		// The refresh listener is registered only with the first adapter, so onRefresh and
		// onLoadMore cannot run before the first reply.
		if (loaddata_first) {
			adapter = new QaListAdapter(mContext, list);
			listview.setAdapter(adapter);
			listview.setOnRefreshListener(this);
			loaddata_first = false;
		} else {
			adapter.setData(list);
			adapter.notifyDataSetChanged();
		}

		if (refreshFoot)
			listview.footerHiden();
		else
			listview.headerHiden();
		// onItemClick opens details only while this flag is false.
		listview.setIsRefreshable(false);
	}

	/**
	 * A no-argument Handler runs handleMessage on the looper of the thread that creates the
	 * fragment. After any message, including unknown codes, the list is shown and the loading
	 * layout hidden.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Utils.showToast(mContext, (String) msg.obj);
				listview.footerHiden();
				break;
			case 1:
				// 问答列表
				updateQaList((JSONArray) msg.obj);
				break;
			case 2:// 无数据

				Utils.showToast(mContext, "暂时无相关数据");
				updateQaList(null);
				break;
			default:
				break;
			}
			// 显示获取数据的listiew，隐藏加载动画
			listview.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.GONE);
		};
	};

	public void onChange(int wdtype) {
		// Switching category restarts at page 1 and resets the sort to newest before loading.
		this.wdtype = wdtype;
		page = 1;
		qaList.clear();
		// 隐藏获取数据列表，显示加载动画
		listview.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
		// 重置筛选条件
		reset();
		loadData();
	}

	public void qaCourse() {
		// 按课程获取问答列表
		String url = "http://demo.edu-platform.example/index.php?app=api&mod=Wenda&act=getWendaByCourse"
				+ Utils.getTokenString(mContext);
		// Replies go to the same handler, so they merge into qaList through updateQaList just as
		// loadData results do; wdtype is sent as order here.
		url += "&page=" + page;
		url += "&count=" + count;
		url += "&order=" + wdtype;
		courseThread = NetDataHelper.getJSONArray(mContext, handler, url);
	}

	private void reset() {
		type = 1;
		selectedIndex = R.id.newer;
		setTab(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!listview.getIsRefreshable()) {
			// The list's positions are one ahead of the adapter's, so tapped position 1 opens
			// adapter item 0.
			position--;
			Qa qa = adapter.getItem(position);
			Intent intent = new Intent(mContext, QaDetailsActivity.class);
			intent.putExtra("isFollow", qa.isFollow_state());
			Bundle bundle = new Bundle();
			bundle.putParcelable("data", qa);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// 刷新
		page = 1;
		// A false refreshFoot makes updateQaList hide the header; clearing qaList makes the reply
		// replace the list instead of extending it.
		refreshFoot = false;
		qaList.clear();
		loadData();
	}

	@Override
	public void onLoadMore() {
		// 没有更多数据
		if (!isLoadData) {
			listview.footerHiden();
			Utils.showToast(mContext, "已经加载完所有数据");
			return;
		}
		// 底部加载
		refreshFoot = true;
		// 加载更多
		page++;
		loadData();
	}
}
