/*
 * Callback pair delivering a loaded Bitmap or an error message.
 */
package com.evratix.chuyouyun.http;

import android.graphics.Bitmap;

public interface ImgDataListener {
	public void OnReceive(Bitmap icon);
	
	public void OnError(String error);

}
