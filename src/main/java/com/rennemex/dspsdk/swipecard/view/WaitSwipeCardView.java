/*
 * Fills its parent and shows one wait-for-swipe image centered horizontally at the bottom, 20 px
 * above the bottom edge; it has no behavior beyond construction.
 */
package com.rennemex.dspsdk.swipecard.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rennemex.dspsdk.R;

public class WaitSwipeCardView extends FrameLayout {
    public WaitSwipeCardView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        FrameLayout.LayoutParams layoutParams = new  FrameLayout.LayoutParams(-1, -1);
        // Match-parent in both directions, so the bottom gravity of the image is measured against
        // the parent's full height.
        super.setLayoutParams(layoutParams);

        layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = 20;
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.mipmap.pay_sdk_swiper_wait_swipecard);

        super.addView(imageView);

    }

}
