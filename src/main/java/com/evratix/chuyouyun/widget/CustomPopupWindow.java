package com.evratix.chuyouyun.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A full-width popup showing layoutRes; the views with the given ids report their clicks to
 * listener.
 */
public class CustomPopupWindow extends PopupWindow {
	private View mView;

	public CustomPopupWindow(Context context, int layoutRes, int[] clickIds, View.OnClickListener listener) {
		super(context);
		mView = LayoutInflater.from(context).inflate(layoutRes, null);
		for (int id : clickIds) {
			mView.findViewById(id).setOnClickListener(listener);
		}
		setContentView(mView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 可获得焦点，弹出框里的输入框才能输入
		setFocusable(true);
		// 透明背景，点击弹出框外面时关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Finds a view in the popup's layout.
	 */
	public View findViewById(int id) {
		return mView.findViewById(id);
	}

	/**
	 * Sets the text of the TextView with the given id in the popup's layout.
	 */
	public void setText(int id, String text) {
		((TextView) mView.findViewById(id)).setText(text);
	}

}
