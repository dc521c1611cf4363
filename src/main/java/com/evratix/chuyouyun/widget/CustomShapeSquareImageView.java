/*
 * Makes the shape-clipped image square: the view is measured as usual, then its measured width is
 * also used as its height.
 */
package com.evratix.chuyouyun.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A CustomShapeImageView that is always as high as it is wide.
 */
public class CustomShapeSquareImageView extends CustomShapeImageView {

	public CustomShapeSquareImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomShapeSquareImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomShapeSquareImageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Whatever height the parent offered is dropped; for example, a view measured 240 wide
		// becomes 240 by 240.
		setMeasuredDimension(width, width);  //高度等于宽度
	}

}
