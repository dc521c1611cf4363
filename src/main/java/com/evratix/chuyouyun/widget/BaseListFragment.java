/*
 * A base for list fragments that records its activity on attach and its root view once created, so
 * helpers can reach both. Subclasses supply the list, and may add an extra view and react to state
 * updates.
 */
package com.evratix.chuyouyun.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 带下拉刷新列表的Fragment，LoadListAdapter 从这里取 Activity、根视图和列表
 */
public abstract class BaseListFragment extends Fragment {
	protected Activity mContext;// 所在的Activity
	protected View mRoot;// onCreateView 返回的根视图

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set before onCreateView, so it is available while the views are built.
		mContext = activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRoot = view;
	}

	/**
	 * 数据所在的列表
	 */
	public abstract LoadDataListView getListView();

	/**
	 * 加载时与列表一起隐藏的其他视图，没有时为null
	 */
	public View getOtherView() {
		return null;
	}

	/**
	 * 收到 FAV_STATE 结果后更新 view，state 为服务器返回的状态
	 */
	public void updateView(View view, int state) {
	}
}
