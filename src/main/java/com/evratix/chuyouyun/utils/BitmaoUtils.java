/*
 * Provides one static bitmap helper that runs BitmapFactory over an image file path with a fresh
 * Options object.
 */
package com.evratix.chuyouyun.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmaoUtils {
	
	public static Bitmap compressPictureFromFile(
			String imagePath, Bitmap imgBmp) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		BitmapFactory.decodeFile(imagePath, options);
		options.inJustDecodeBounds = true; // 只读取图片尺寸
		
		return null;
	}
	
}
