/*
 * Overlaps three images in a FrameLayout, each wrapped in its own full-width row anchored to the
 * bottom, with every row as tall as the first image. The last image starts invisible. iconViews is
 * public so other code can animate the images after layout, as SwipeViewFactory does with indices
 * 1 and 2.
 */
package com.rennemex.dspsdk.swipecard.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennemex.dspsdk.resource.SdkResources;

public class DetectingView extends FrameLayout {
    public ImageView[] iconViews;
    private String[] iconNames = {
            "pay_sdk_swiper_detected_icc_1",
            "pay_sdk_swiper_detected_icc_2",
            "pay_sdk_swiper_red_scan_line"
            };

    public DetectingView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // The same centered params object is shared by all three image views.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(-2, -2);
        imageParams.gravity = 1;
        iconViews = new ImageView[iconNames.length];
        // 1.加载读卡动画
        int imageHeight = 0;
        for (int i = 0; i < iconNames.length; i++) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),// 背景
                    SdkResources.DrawableIds.getDrawableId(context, iconNames[i])));
            // Only the first image sets the height, so every row is as tall as the first image;
            // for example, a 200 px first image makes all rows 200 px.
            if (imageHeight <= 0) {
                imageHeight = bitmapDrawable.getIntrinsicHeight();
            }

            LinearLayout line = new LinearLayout(context);
            line.setOrientation(LinearLayout.VERTICAL);
            line.setGravity(1); //水平居中
            // 2.加载图片
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(imageParams);
            imageView.setImageDrawable(bitmapDrawable);
            // Only the last image, the scan line, starts invisible.
            imageView.setVisibility(i == iconNames.length -1 ? View.INVISIBLE:View.VISIBLE);
            // 3.容器
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, imageHeight);
            layoutParams.gravity = Gravity.BOTTOM;
            line.setLayoutParams(layoutParams);
            line.addView(imageView);

            super.addView(line);
            this.iconViews[i] = imageView;
        }
        // The view fills its parent and sits at the bottom, so the rows align with the parent's
        // bottom edge.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = Gravity.BOTTOM;
        setLayoutParams(layoutParams);
    }
}
