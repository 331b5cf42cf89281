/*
 * Loads down-sampled bitmaps from raw resources and runs a layered animation of about 15 seconds
 * across three image views. anim starts every ObjectAnimator at once and orders them by start
 * delay: imgBg1 fades in and back out, imgBg2 fades in, drifts left while fading out and slides
 * back, and imgBg3 drops into place while fading. Each view gets a hardware layer, every
 * animator's end listener returns its view to LAYER_TYPE_NONE, and the last one to finish also
 * sends a message to the caller's Handler.
 */
package com.rennemex.dianshua.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class TestAnimHodler {

    public static Bitmap readBitMap(Context context, int resId){
        InputStream is = context.getResources().openRawResource(resId);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory at the cost
        // of the alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        opt.inJustDecodeBounds = false;
        // A sample size of 2 decodes at half width and half height, so a 1000x800 image becomes
        // 500x400, a quarter of the pixels.
        opt.inSampleSize=2;
        try {
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            // Closing in finally releases the resource stream whether decoding returns or throws;
            // errors on close are ignored.
            try { is.close(); } catch (IOException ignored) { }
        }
    }

    public static void anim(final Handler mHandler,final ImageView imgBg1, ImageView imgBg2, final ImageView imgBg3) throws OutOfMemoryError {

        // Hardware layers keep the repeated alpha and translation changes cheap; the end listeners
        // switch them off again.
        imgBg1.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imgBg2.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imgBg3.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        //产生透明度动画
        ObjectAnimator contentAlhaAnimator = ObjectAnimator.ofFloat(imgBg1, "alpha", 0.5f, 0.6f, 0.7f,
                0.8f, 0.9f, 1f);
        contentAlhaAnimator.addListener(new LayerResetListener(imgBg1));
        // From 0 to 1 s imgBg1 fades from half to full opacity.
        contentAlhaAnimator.setDuration(1000).start();

        final ObjectAnimator contentAlhaAnimator2 = ObjectAnimator.ofFloat(imgBg1, "alpha", 1f, 0.9f, 0.8f,
                0.7f, 0.6f, 0.5f);
        // Starts as the first fade ends and takes imgBg1 back down to 0.5 between 1 s and 4 s.
        contentAlhaAnimator2.setStartDelay(1000);
        contentAlhaAnimator2.addListener(new LayerResetListener(imgBg1));
        contentAlhaAnimator2.setDuration(3000).start();

        final ObjectAnimator animator = ObjectAnimator.ofFloat(imgBg2, "alpha", 0, 0.2f, 0.4f, 0.6f, 0.6f,
                0.8f, 0.8f, 1f, 1f);
        animator.addListener(new LayerResetListener(imgBg2));
        // From 4 to 5 s imgBg2 fades in from transparent; repeated keyframes hold a value for part
        // of that second.
        animator.setStartDelay(4000);
        animator.setDuration(1000).start();

        //刚星光
        final int TRANSX = -15;
        // From 5 to 10 s imgBg2 moves left in 15-pixel steps to -120, while animatorTEM fades it
        // out over the same span.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(imgBg2, "translationX", 0, TRANSX * 1, TRANSX * 2,
                TRANSX * 3, TRANSX * 4, TRANSX * 5, TRANSX * 6, TRANSX * 7, TRANSX * 8);
        animator1.addListener(new LayerResetListener(imgBg2));
        animator1.setStartDelay(5000);
        animator1.setDuration(5000).start();

        ObjectAnimator animatorTEM = ObjectAnimator.ofFloat(imgBg2, "alpha", 1f, 0.9f, 0.8f, 0.7f, 0.6f, 0.5f, 0.5f, 0.5f, 0.4f
                , 0.4f, 0.3f, 0.2f, 0.1f, 0f);
        animatorTEM.addListener(new LayerResetListener(imgBg2));
        animatorTEM.setStartDelay(5000);
        animatorTEM.setDuration(5000).start();

        //往左飞
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(imgBg2, "translationX", -120, -105, -90, -75, -60, -45, -30, -15, 0);
        animator2.addListener(new LayerResetListener(imgBg2));
        animator2.setStartDelay(10000);
        animator2.setDuration(2000).start();

        //飞瓶子的动画
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(imgBg3, "translationY", -120, -80, -60, -40, -20, 0);
        animator3.addListener(new LayerResetListener(imgBg3));
        animator3.setStartDelay(10000);
        animator3.setDuration(5000).start();

        //飞瓶子的动画
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(imgBg3, "alpha", 0.5f, 0.4f, 0.3f, 0.2f, 0.1f, 0f);
        animator4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                imgBg3.setLayerType(View.LAYER_TYPE_NONE, null);
                // This animator ends last, at 15 s, so the Handler receives the what code -38755
                // when the whole sequence is over.
                mHandler.sendEmptyMessage(-38755);
            }
        });
        animator4.setStartDelay(10000);
        animator4.setDuration(5000).start();
    }

    /**
     * On end, sets the target's layer type back to none, so it does not keep a hardware layer
     * after the animation.
     */
    static class LayerResetListener extends AnimatorListenerAdapter {
        View target;
        public LayerResetListener(View target) {
            this.target = target;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            target.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
