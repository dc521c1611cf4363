package com.evratix.chuyouyun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evratix.chuyouyun.R;

/**
 * An ImageView that draws its picture clipped to the shape given by the attr shape: circle (the
 * default), rectangle (a rounded rectangle) or svg. No svg pictures come with the app, so svg
 * draws the picture unclipped and svg_raw_resource is not read.
 */
public class CustomShapeImageView extends ImageView {
	private static final int CIRCLE = 1;
	private static final int RECTANGLE = 2;
	private static final int SVG = 3;

	private int mShape = CIRCLE;
	private Path mPath = new Path();
	private RectF mRect = new RectF();

	public CustomShapeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public CustomShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CustomShapeImageView(Context context) {
		super(context);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomShapeImageView);
		mShape = a.getInt(R.styleable.CustomShapeImageView_shape, CIRCLE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mShape == SVG) {
			super.onDraw(canvas);
			return;
		}
		float w = getWidth();
		float h = getHeight();
		float size = Math.min(w, h);
		mPath.reset();
		if (mShape == RECTANGLE) {
			mRect.set(0, 0, w, h);
			mPath.addRoundRect(mRect, size / 8, size / 8, Path.Direction.CW);  //圆角矩形
		} else {
			mPath.addCircle(w / 2, h / 2, size / 2, Path.Direction.CW);  //圆形
		}
		int count = canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restoreToCount(count);
	}

}
