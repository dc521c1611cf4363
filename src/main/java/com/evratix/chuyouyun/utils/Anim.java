/*
 * Static helpers that set the slide transition for a page change and stop a view's running
 * animation.
 */
package com.evratix.chuyouyun.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.evratix.chuyouyun.R;

/**
 * 页面切换与加载动画
 */
public class Anim {

	/**
	 * 新页面从右侧进入
	 */
	public static void in(Activity activity) {
		// Only affects the transition if called right after startActivity or finish.
		activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left);
	}

	/**
	 * 停止加载图标的动画
	 */
	public static void cleanAnim(ImageView view) {
		if (view != null) {
			view.clearAnimation();
		}
	}
}
