package com.evratix.chuyouyun.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.regex.Pattern;

/**
 * Soft keyboard and emoticon helpers for input screens.
 */
public class SociaxUIUtils {

	/**
	 * The code of a face as the emoticon panel writes it: [name].
	 */
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[a-z]{1,11}\\]");

	/**
	 * Focuses view and shows the soft keyboard for it.
	 */
	public static void showSoftKeyborad(Context context, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Hides the soft keyboard of the window view is in.
	 */
	public static void hideSoftKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows each face code [name] in builder as the face's picture; builder is changed in place.
	 */
	public static void highlightContent(Context context, SpannableStringBuilder builder) {
		ExpressionUtil.dealExpression(context, builder, FACE_PATTERN, builder.length());
	}

}
