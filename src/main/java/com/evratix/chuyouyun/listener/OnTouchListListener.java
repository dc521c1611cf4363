/*
 * Contract for a pull-to-refresh list: a refresh trigger, a last-refresh timestamp, and showing or
 * hiding of header and footer views.
 */
package com.evratix.chuyouyun.listener;

import android.view.View;

public interface OnTouchListListener {
	
	public void headerRefresh();
	public long getLastRefresh();
	public void setLastRefresh(long currentTime);
	public void headerShow();
	public void headerHiden();
	
	public View showFooterView();
	public void footerShow();
	public View hideFooterView();
	public void footerHiden();

}
