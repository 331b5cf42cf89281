/*
 * Shows connection progress as step images overlapped in a FrameLayout, with a row of step labels
 * below them. One image is loaded per state key, and one label per state text. Every image after
 * the first starts invisible and goes into the views list together with the labels, so the list
 * alternates label, image, label, image. setStatus walks that list and colors the labels and shows
 * the images whose index is below the status value.
 */
package com.rennemex.dspsdk.swipecard.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dspsdk.resource.SdkResources.ColorPalette;
import com.rennemex.dspsdk.util.DensityUtil;
import com.rennemex.dspsdk.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ConnectionStatusView extends FrameLayout {
    private final float textSize = 16.0f;
    /**
     * Label color for steps not yet reached.
     */
    private int normalColor = Color.rgb(0xB2, 0xB2, 0xB2);
    /**
     * Label color for steps already reached.
     */
    private int connectedColor = Color.rgb(0x56, 0xB0, 0xD4);
    /**
     * Filled in initView as text0, image1, text1, image2, text2 and so on. Even indices are labels
     * and odd indices are images, as long as every key has a matching text.
     */
    private List<View> views;
    private ConnectionStatus status;

    public ConnectionStatusView(Context context) {
        super(context);
        views = new ArrayList<>();
        status = ConnectionStatus.NO_CONNECTION;
        initView(context);
    }

    /**
     * Label alignment by position: index 0 is left, index 1 is centered, and all later indices are
     * right-aligned.
     */
    private final int[] gravities = {Gravity.LEFT, Gravity.CENTER, Gravity.RIGHT};

    private void initView(Context context) {
        // 窗口
        this.setBackgroundColor(ColorPalette.white);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(-1, -2);
        this.setLayoutParams(layoutParams);


        int widthMargin = DensityUtil.dpToPx(context, 24);

        layoutParams = new LayoutParams(-1, -2);
        // Each label is a third of the screen wide, so three labels fill the row.
        int hw = (ScreenUtil.screenWidth / 3);
        LayoutParams textParams = new LayoutParams(hw, -2);
        LayoutParams imageParams = new LayoutParams(-1, -2);
        imageParams.setMargins(widthMargin, 0, widthMargin, 0);
        // 水平容器
        LinearLayout hLayout = new LinearLayout(context);
        hLayout.setOrientation(LinearLayout.HORIZONTAL);

        String[] keys = SdkResources.StringArrays.stateKeys;
        String[] values = SdkResources.StringArrays.stateTexts;
        int imageHeight = 0;
        for (int i = 0; i < keys.length; i++) {
            //图片
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(imageParams);
            // 背景图片
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),// 背景
                    SdkResources.DrawableIds.getDrawableId(context, keys[i])));
            imageView.setBackground(bitmapDrawable);
            // The first image is never stored, so setStatus never hides it and it stays as the
            // base picture.
            if (i != 0) {
                imageView.setVisibility(View.INVISIBLE);
                views.add(imageView);
            }
            // After the loop this holds the height of the last image, and it sets how far down the
            // label row starts.
            imageHeight = bitmapDrawable.getIntrinsicHeight();
            super.addView(imageView);

            // Keys without a matching text get an image but no label.
            if (i > values.length - 1) continue;
            TextView textView = new TextView(context);
            textView.setPadding(10, 10, 10, 10);
            textView.setLayoutParams(textParams);
            textView.setTextSize(textSize);
            int gravityIndex = i >= gravities.length - 1 ? gravities.length - 1 : i;
            textView.setGravity(gravities[gravityIndex]);
            textView.setText(values[i]);
            textView.setTextColor(ColorPalette.mutedGrayAlt);
            hLayout.addView(textView);
            views.add(textView);
        }
        // All images sit at the top of the FrameLayout, so this margin pushes the labels below
        // them.
        layoutParams.setMargins(0, imageHeight, 0, 0);
        hLayout.setLayoutParams(layoutParams);
        super.addView(hLayout);
    }

    public void setStatus(ConnectionStatus connectionStatus) {
        // Status starts as NO_CONNECTION, so a first call with NO_CONNECTION returns here and the
        // labels keep the mutedGrayAlt color set in initView.
        if (status.equals(connectionStatus)) return;
        status = connectionStatus;
        for (int i = 0; i < views.size(); i++) {
            // Parity picks the element type: even entries are cast to TextView, odd entries are
            // images.
            int yu = i % 2;
            if (yu == 0) {
                ((TextView)views.get(i)).setTextColor(normalColor);
            } else {
                views.get(i).setVisibility(View.INVISIBLE);
            }
            // Example: YES_CONNECTION (2) highlights text0 and shows image1. SWIPECARD_OK (4) also
            // highlights text1 and shows image2. NO_CONNECTION (0) resets everything to the normal
            // color and hides the images.
            if (connectionStatus.getValue() > i) {
                if (yu == 0) {
                    ((TextView)views.get(i)).setTextColor(connectedColor);
                } else {
                    views.get(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public enum ConnectionStatus {
        NO_CONNECTION(0), YES_CONNECTION(2), SWIPECARD_OK(4);
        private int value;

        ConnectionStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
