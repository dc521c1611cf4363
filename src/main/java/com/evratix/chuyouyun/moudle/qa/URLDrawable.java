/*
 * Draws its public bitmap field at the canvas origin once something assigns it, and draws nothing
 * while it is null.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

/**
 * 网络图片的占位Drawable，图片下载完成后由URLImageParser设置bitmap
 */
public class URLDrawable extends BitmapDrawable {

	public Bitmap bitmap;

	@Override
	public void draw(Canvas canvas) {
		// 图片未加载完成时不绘制
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, getPaint());
		}
	}
}
