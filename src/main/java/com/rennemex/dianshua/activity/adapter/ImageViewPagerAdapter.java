/*
 * Pages through a fixed array of ImageViews made by the caller. The view for a position is added
 * to the container when the pager needs that page and removed when the page is destroyed.
 */
package com.rennemex.dianshua.activity.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageViewPagerAdapter extends PagerAdapter {

    private Context context;
    private ImageView[] imageViews;
    private int size;

    public ImageViewPagerAdapter(Context c, ImageView[] iv) {
    	this.context = c;
        imageViews = iv;
        size = iv.length;
    }

    public int getCount() {
        return imageViews.length;
    }

    public boolean isViewFromObject(View arg0, Object arg1) {
        // Each page's key object is its ImageView, so comparing identity matches a page to its
        // view.
        return arg0 == arg1;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageViews[position]);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(imageViews[position], 0);
        return imageViews[position];
    }

}
