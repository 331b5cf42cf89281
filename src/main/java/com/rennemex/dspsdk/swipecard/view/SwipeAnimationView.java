/*
 * Shows a looping two-frame animation, one second per frame, centered horizontally at the bottom
 * and 20 px above the bottom edge. The animation is started while the view is being built, so it
 * runs from construction on without any call from outside.
 */
package com.rennemex.dspsdk.swipecard.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rennemex.dspsdk.R;

public class SwipeAnimationView extends FrameLayout {
    public SwipeAnimationView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(-2, -2);
        imageParams.gravity = 1;
        Drawable[] images = {
                this.getResources().getDrawable(R.mipmap.pay_sdk_swiper_detected_anim_3),
                this.getResources().getDrawable(R.mipmap.pay_sdk_swiper_detected_anim_4)
        };
        // Not one-shot, so the two frames alternate every 1000 ms until stopped.
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(false);
        for (Drawable frame : images) {
            animationDrawable.addFrame(frame, 1000);
        }

        // 2.添加帧动画
        animationDrawable.start();

        // These params replace the ones created above, so only bottom-center placement with a 20
        // px margin applies.
        imageParams = new FrameLayout.LayoutParams(-2, -2);
        imageParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        imageParams.bottomMargin = 20;
        // 3.加载图片
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(imageParams);
        imageView.setImageDrawable(animationDrawable);
        super.addView(imageView);
    }
}
