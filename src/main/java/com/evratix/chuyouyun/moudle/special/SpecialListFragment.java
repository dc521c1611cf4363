/*
 * Shows a paged list of albums filtered by a category id, fetched from the server as JSON arrays
 * of up to `count` items per page. onCreateView builds the views, resets the paging state in
 * initData and requests page 1. NetDataHelper reports each reply to FragmentHandler, which turns
 * arrays into Special objects and hands the whole accumulated list to the adapter. Pull-down
 * refresh, load-more and category changes all go through loadData with an updated page and catId.
 * refreshFoot records whether the header or the footer indicator should be hidden when the reply
 * arrives. One instance is cached in a static field and is returned by both newInstance and
 * getInstance.
 */
package com.evratix.chuyouyun.moudle.special;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.bean.Special;
import com.evratix.chuyouyun.utils.NetDataHelper;
import com.evratix.chuyouyun.utils.Utils;
import com.evratix.chuyouyun.widget.LoadDataListView;
import com.evratix.chuyouyun.widget.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 专辑列表页面
 */
public class SpecialListFragment extends Fragment implements ClassifyActivity.ClassifyChangeListener,View.OnClickListener,AdapterView.OnItemClickListener,OnRefreshListener{

	private final static String TAG = SpecialListAdapter.class.getSimpleName();

	private Context mContext;
	private SpecialListAdapter mListAdapter;
	private LoadDataListView listview;// 显示专辑列表
	private LinearLayout refresh_layout;// 正在刷新页面
	private TextView mClassify;
	private ImageView search_btn;
	private Thread re;
	
	private static String mUrl;
	private boolean loaddata_first;
	private boolean refreshFoot;// 上拉刷新数据
	private static int page;// 加载数据的页
	private static int count;// 默认一页的数据量
	private static int catId;
	private ArrayList<Special> specials;
	private boolean isLoadData;
	private static SpecialListFragment instance;

	private Handler mHandler;
	
	/**
	 * Once the instance exists it is returned unchanged, so the type argument only takes effect on
	 * the very first call.
	 */
	public static SpecialListFragment newInstance(int type) {
		if(instance == null){
			instance = new SpecialListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			instance.setArguments(bundle);
		}
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		initView(inflater);
		initData();
		// initData must run before this call because it creates mHandler and mUrl, which loadData
		// needs. mContext must already be set by onAttach.
		loadData(page,catId);
		return root;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mContext = activity;
	}
	// 初始化UI
	private View root;
	private void initView(LayoutInflater inflater){
		root = inflater.inflate(R.layout.special_fragment, null);
		listview = (LoadDataListView)root.findViewById(R.id.listview);
		mClassify = (TextView)root.findViewById(R.id.fenlei_btn);
		search_btn = (ImageView) root.findViewById(R.id.search_btn);
		refresh_layout = (LinearLayout)root.findViewById(R.id.refresh_layout);
		search_btn.setVisibility(View.GONE);
		mClassify.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		listview.setOnItemClickListener(this);
	}
	
	// 初始化数据
	private void initData() {
		mHandler = new FragmentHandler();
		specials = new ArrayList<Special>();
		loaddata_first = true;
		refreshFoot = true;
		catId = 0;
		count = 5;
		page = 1;
		isLoadData = true;
		mUrl = "https://demo.example/index.php?app=api&mod=Album&act=getAlbumList"+Utils.getTokenString(mContext);
	}

	private String url;
	// 请求失败时最多重试的次数
	private static final int MAX_RETRIES = 2;
	private int retries;
	/**
	 * Builds the request from mUrl plus the page, category and page size. For example, page 2,
	 * catId 3 and count 5 append "&page=2&cateId=3&count=5". The url is kept in a field so that
	 * FragmentHandler can resend the same request. retries is reset so each new request gets its
	 * own retry budget.
	 */
	private void loadData(int page, int catId) {
		retries = 0;
		url = "";
		url = mUrl;
		url += "&page="+page;
		url += "&cateId="+catId;
		url += "&count="+count;
		Log.i(TAG, "专辑列表 url: "+url);
		re = NetDataHelper.getJSONArray(mContext,mHandler,url);
		Log.i("info", "专辑查询开始");
	}

	// 解析更新数据
	private void jsonArrayToList(JSONArray data, ArrayList<Special> list) {
		// A full page (at least count items) means more may exist, so load-more stays enabled. A
		// short page, for example 3 of 5, turns load-more off.
		if (data.length() >= count) {
			isLoadData = true;
		} else {
			isLoadData = false;
		}
		// The list is rebuilt from scratch: the earlier specials are copied first, then the new
		// page is appended to both lists, so list and specials end up in the same order. A
		// JSONException stops parsing at the bad item, and the items before it are kept.
		int i = 0, length = specials.size();
		for (; i < length; i++) {//先将原来加载到items中的数据加到list中，再对有需要显示的数据进行赋值
			list.add(specials.get(i));
		}
		i = 0;
		try {
			for (; i < data.length(); i++) {
				Special special = new Special(data.getJSONObject(i));
				list.add(special);
				specials.add(special);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 配置专辑显示界面
	 * @param jsonArray
	 */
	private void updateSpecialList(JSONArray jsonArray){
		ArrayList<Special> list = new ArrayList<Special>();
		if (jsonArray != null) {
			jsonArrayToList(jsonArray, list);
		} else {
			// A null array (message code 2) redisplays what is already loaded and stops further
			// paging.
			list.addAll(specials);
			isLoadData = false;
		}
		// The first reply creates the adapter and registers the refresh listener. Later replies
		// only swap the adapter's data.
		if (loaddata_first) {
			mListAdapter = new SpecialListAdapter(mContext, list);
			listview.setAdapter(mListAdapter);
			listview.setOnRefreshListener(this);
			loaddata_first = false;
		} else {
			mListAdapter.setData(list);
			mListAdapter.notifyDataSetChanged();
		}
		// refreshFoot is true for the initial load and for load-more, so the footer is hidden. It
		// is false after a pull-down refresh, so the header is hidden and a toast is shown.
		if (refreshFoot) {
			listview.footerHiden();
		} else {
			listview.headerHiden();
			Utils.showToast(mContext, "刷新完成");
		}
		listview.setIsRefreshable(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// re is the thread of the most recent request. Any exception thrown while stopping it is
		// swallowed.
		if (re != null) {
			try {
				re.stop();
			} catch (Exception e) {
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	public class FragmentHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 0 carries a String, code 1 a JSONArray and code 2 nothing. For code 0, "ok"
			// means all data has been loaded. Any other string is treated as an error and the
			// request is resent while the fragment is added: retries 0 and 1 resend, and the third
			// failure shows the string.
			switch (msg.what) {
			case 0:
				String str = (String) msg.obj;
				if (str.equals("ok")) {
					isLoadData = false;
					Utils.showToast(mContext, "已经加载完所有数据");
				} else if (retries++ < MAX_RETRIES && isAdded()) {
					// 界面还在时有限次重试，用完才提示
					re = NetDataHelper.getJSONArray(mContext,mHandler,url);
				} else {
					Utils.showToast(mContext, str);
				}
				listview.footerHiden();
				break;
			case 1:
				updateSpecialList((JSONArray)(msg.obj));
				break;
			case 2:
				updateSpecialList(null);
				break;
			}
			// Whatever the code, the list is shown and the loading layout is hidden.
			listview.setVisibility(View.VISIBLE);
			refresh_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onChange(int catId) {
		// Restarts at page 1 with specials cleared, so the reply replaces the list instead of
		// appending to it. The static catId is assigned through the class name because the
		// parameter shadows it.
		page = 1;
		SpecialListFragment.catId = catId;
		specials.clear();
		listview.setVisibility(View.GONE);
		refresh_layout.setVisibility(View.VISIBLE);
		loadData(page,catId);
	}
	
	public static SpecialListFragment getInstance() {
		return instance;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fenlei_btn:// 按照分类检索
			Intent intent  = new Intent(mContext,ClassifyActivity.class);
			intent.putExtra("type", 2);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			break;
		case R.id.search_btn:
			Intent inten = new Intent(mContext,com.evratix.chuyouyun.moudle.qa.SearchActivity.class);
			inten.putExtra("type", 1);
			inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(inten);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!listview.getIsRefreshable()) {
			// The position is reduced by one before the adapter lookup, to match a leading row in
			// LoadDataListView. Clicks are ignored while the list is refreshable.
			Special data = (Special)(mListAdapter.getItem(position-1));
			if(data != null){
				Intent intent = new Intent(mContext, SpecialDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", data);
				bundle.putInt("moudle_type", 0);
				
				intent.putExtras(bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		}
	}

	@Override
	public void onRefresh() {
		// Clears the list and reloads page 1. Setting refreshFoot to false makes the reply hide
		// the header and show the completion toast.
		page = 1;
		refreshFoot = false;
		specials.clear();
		loadData(page, catId);
	}
	
	@Override
	public void onLoadMore() {
		// Once a short page or an empty reply has turned isLoadData off, load-more only hides the
		// footer and sends no request.
		if (!isLoadData) {
			listview.footerHiden();
		} else {
			refreshFoot = true;
			page++;
			loadData(page, catId);// 从服务器再次加载数据
		}
	}
}
