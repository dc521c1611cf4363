/*
 * Serves images for Html text: it returns an empty URLDrawable at once and fills it when
 * NetComTools delivers the bitmap. Sources without an http or https scheme are prefixed with the
 * first site_url entry. Once loaded, the drawable takes the bitmap's size and the TextView's text
 * is set again to redraw it.
 */
package com.evratix.chuyouyun.moudle.qa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.ImgDataListener;
import com.evratix.chuyouyun.http.NetComTools;

/**
 * 解析url,将图片的URL解析成图片
 * 
 */
public class URLImageParser implements Html.ImageGetter {

	private TextView mTextView;
	private Context mContext;

	public URLImageParser(Context context, TextView textView) {
		this.mContext = context;
		this.mTextView = textView;

	}

	@Override
	public Drawable getDrawable(String source) {
		// 判断链接的是否是完整的
		if (!source.startsWith("http://") && !source.startsWith("https://")) {
			String domain = "http://" + mContext.getResources().getStringArray(R.array.site_url)[0] + "/";
			source = domain + source;
		}

		// Returned before the download completes, so the text first lays out without the image.
		final URLDrawable urlDrawable = new URLDrawable();

		NetComTools.getInstance(mContext).getNetImage(source,
				new ImgDataListener() {

					@Override
					public void OnReceive(Bitmap bitmap) {
						urlDrawable.bitmap = bitmap;
						urlDrawable.setBounds(0, 0,
								urlDrawable.bitmap.getWidth(),
								urlDrawable.bitmap.getHeight());
						mTextView.invalidate();
						// Setting the same text again makes the TextView lay out anew with the
						// drawable's new bounds.
						mTextView.setText(mTextView.getText());
					}

					// On failure the placeholder is left without a bitmap.
					@Override
					public void OnError(String error) {

					}
				});

		return urlDrawable;
	}

}
