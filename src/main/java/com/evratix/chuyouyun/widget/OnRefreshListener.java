/*
 * Callback pair for refresh and load-more; LoadListAdapter's worker calls onRefresh() on a header
 * pull.
 */
package com.evratix.chuyouyun.widget;

public interface OnRefreshListener {

	public void onRefresh();

	public void onLoadMore();

}
