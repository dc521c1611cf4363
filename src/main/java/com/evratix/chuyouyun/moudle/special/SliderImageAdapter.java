/*
 * Pager adapter that shows one downloaded image per page from an array of image addresses. For
 * each page, instantiateItem wraps a new center-cropped ImageView in a LinearLayout, adds it to
 * the ViewPager and starts the image request through NetComTools. A loaded bitmap fills the view
 * and also goes to the optional PlayListener, while a failed load shows a fixed drawable. The page
 * count is the length of the array given to the second constructor.
 */
package com.evratix.chuyouyun.moudle.special;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evratix.chuyouyun.R;
import com.evratix.chuyouyun.http.ImgDataListener;
import com.evratix.chuyouyun.http.NetComTools;

import java.util.ArrayList;

public class SliderImageAdapter extends PagerAdapter {
    String[] images;
    private Context mContext;
    /**
     * Stays null unless setPlayListener is called, and then loaded bitmaps are only displayed.
     */
    private PlayListener mPlayListener = null;
    ArrayList<View> imageViews;

    public SliderImageAdapter(final ArrayList<View> views) {
        imageViews = views;
    }

    public SliderImageAdapter(String[] img, Context context) {
        images = img;
        mContext = context;
    }

    public void setPlayListener(PlayListener playListener) {
        mPlayListener = playListener;
    }

    @Override
    public int getCount() {
        // Relies on the array from the second constructor.
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned for each page is its layout, so an identity check matches a view to
        // its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(final View container, final int position) {
        LinearLayout layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // 把内容数据添加到layout中
        final ImageView iv = new ImageView(mContext);
        // The callbacks write into the final iv captured here.
        NetComTools.getInstance(mContext).getNetImage(images[position], new ImgDataListener() {

            @Override
            public void OnReceive(Bitmap data) {
                iv.setImageBitmap(data);
                if (mPlayListener != null) {
                    // Fires each time a page's image loads, so creating more pages can call it
                    // again.
                    mPlayListener.OnPlay(data);
                }
            }

            @Override
            public void OnError(String error) {
                iv.setImageResource(R.drawable.techer);
            }
        });
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(iv, params);
        ((ViewPager) container).addView(layout);
        // The layout is the key object that isViewFromObject compares against.
        return layout;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    public interface PlayListener {
        public void OnPlay(Bitmap bitmap);
    }
}
