/*
 * Full-area loading placeholder that stands in for a content view while data loads. It inflates
 * R.layout.loading into itself, starts hidden and gives itself the fixed ID, so LoadListAdapter
 * can find it with findViewById. show(), hide() and error() post their visibility and toast
 * changes to the view's own queue, so they run on the UI thread whichever thread calls them.
 */
package com.evratix.chuyouyun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evratix.chuyouyun.R;

public class LoadingView extends RelativeLayout{
	/**
	 * Fixed view id set in initOtherComponent(); findViewById(ID) returns the first match in the
	 * tree.
	 */
	public static final int ID = 3306;

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOtherComponent(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOtherComponent(context);
	}

	public LoadingView(Context context) {
		super(context);
		initOtherComponent(context);
	}

	/**
	 * Swaps v out for this view; hide() reverses the swap.
	 */
	public void show(final View v) {
		post(new Runnable() {
			@Override
			public void run() {
				if(v != null){  //view 为空时不处理
					v.setVisibility(GONE);
					setVisibility(VISIBLE);
				}
			}
		});
	}

	public void error(final String info,final View v) {  //显示错误信息
		post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
				v.setVisibility(GONE);
				setVisibility(VISIBLE);
			}
		});
	}
	
	public void error(final String info) {  //显示错误信息
		post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Unlike show(), this does no null check on v.
	 */
	public void hide(final View v) {
		post(new Runnable() {
			@Override
			public void run() {
				v.setVisibility(VISIBLE);
				setVisibility(GONE);
			}
		});
	}
	
	private void initOtherComponent(Context context) {
		setId(ID);
		inflate(context, R.layout.loading, this);
		setVisibility(GONE);  //该组件默认隐藏
	}

}
