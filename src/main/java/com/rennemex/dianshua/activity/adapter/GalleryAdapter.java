/*
 * Supplies circular avatar images for a Gallery picker, one for each file path in numberList. Each
 * image is loaded from disk, with a default picture when none is loaded. The position set through
 * setSelectItem is drawn larger than the others, and both sizes depend on screen density.
 */
package com.rennemex.dianshua.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.rennemex.dianshua.R;
import com.rennemex.dianshua.utils.ToolUtil;
import com.alreza.lib.widget.CircleImageView;

/**
 * <更换头像/>
 */
public class GalleryAdapter extends BaseAdapter {
    private String[] numberList;
    /**
     * Starts at 0, so the first item is drawn as selected until setSelectItem is called.
     */
    private int selectItem;

    private Context context;
    public GalleryAdapter(Context context, String[] numberList) {
        this.context = context;
        this.numberList = numberList;
    }
    @Override
    public int getCount() {
        return numberList.length;
    }
    @Override
    public Object getItem(int position) {
        return numberList[position];
    }
    @Override
    public long getItemId(int id) {
        // The id is the path's hash, so equal paths share an id.
        return numberList[id].hashCode();
    }
    public void setSelectItem(int selectItem) {
        // Only a real change triggers a rebind, so repeated calls with the same index do nothing.
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call, and convertView is not reused.
        CircleImageView imgView = new CircleImageView(context);
        if (numberList.length == 0) {
            imgView.setImageResource(R.drawable.user_default_pic);
            return imgView;
        } else {
            Bitmap mBitmapUp = ToolUtil.getDiskBitmap(numberList[position]);
            // A null bitmap gets the default picture instead.
            if (mBitmapUp == null) {
                imgView.setImageResource(R.drawable.user_default_pic);
            } else {
                imgView.setImageBitmap(mBitmapUp);
            }

        }
        
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizes are fixed pixel values for each density band. At density 2.0 the band is above 1.5
        // and below 3.0, so the selected item is 160 by 160 and the others 130 by 130. At density
        // 3.0 and above the sizes are 220 and 190.
        if (selectItem == position) {
            if (metrics.density >= 3.0) {
                imgView.setLayoutParams(new Gallery.LayoutParams(220, 220));
            } else if (1.0 < metrics.density && metrics.density <= 1.5) {
                imgView.setLayoutParams(new Gallery.LayoutParams(110, 110));
            } else if (metrics.density < 3.0 && metrics.density > 1.5) {
                imgView.setLayoutParams(new Gallery.LayoutParams(160, 160));
            } else if (metrics.density <= 1.0) {
                imgView.setLayoutParams(new Gallery.LayoutParams(80, 80));
            } else {
                imgView.setLayoutParams(new Gallery.LayoutParams(160, 160));
            }
        } else {
            if (metrics.density >= 3.0) {
                imgView.setLayoutParams(new Gallery.LayoutParams(190, 190));
            } else if (1.0 < metrics.density && metrics.density <= 1.5) {
                imgView.setLayoutParams(new Gallery.LayoutParams(80, 80));
            } else if (metrics.density < 3.0 && metrics.density > 1.5) {
                imgView.setLayoutParams(new Gallery.LayoutParams(130, 130));
            } else if (metrics.density <= 1.0) {
                imgView.setLayoutParams(new Gallery.LayoutParams(50, 50));
            } else {
                imgView.setLayoutParams(new Gallery.LayoutParams(130, 130));
            }
        }
        return imgView;
    }
}
