/*
 * Full-size FrameLayout overlay that stacks a translucent white scrim beneath a centered
 * LoadingView and forwards startLoading and stopLoading to that ring.
 */
package com.rennemex.dspsdk.swipecard.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.rennemex.dspsdk.resource.SdkResources;

public class BaseLoadingView extends FrameLayout {
    private LoadingView loadingView;
    private View scrimView;
    /**
     * Only stored; setCancel derives the scrim's clickability from it.
     */
    private boolean cancelled = true;

    public BaseLoadingView(Context context) {
        this(context, null, 0);
    }

    public BaseLoadingView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        // -1 is MATCH_PARENT, so the overlay fills its parent in both directions.
        setLayoutParams(new LayoutParams(-1, -1));
        scrimView = new View(context);
        scrimView.setBackgroundColor(SdkResources.ColorPalette.white);
        scrimView.setAlpha(0.3f);
        loadingView = new LoadingView(context);
        // The scrim is added first so the ring is drawn above it.
        addView(scrimView);
        addView(loadingView);
    }

    public void startLoading() {
        loadingView.start();
    }

    public void setScrimSize(int width, int height) {
        LayoutParams lp = new LayoutParams(width, height);
        // The scrim is anchored to the bottom edge at the given size instead of filling the
        // overlay.
        lp.gravity = Gravity.BOTTOM;
        scrimView.setEnabled(true);
        scrimView.setClickable(true);
        scrimView.setLayoutParams(lp);
    }

    public void stopLoading() {
        loadingView.stop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event that reaches this handler, so touches no child takes are not passed
        // to views behind the overlay.
        return true;
    }

    /**
     * 取消操作表示，默认为true
     * @param cancel 是否取消刷卡
     */
    public void setCancel(boolean cancel) {
        this.cancelled = cancel;
        // Clickability is the inverse of the flag and overrides the true set by setScrimSize.
        scrimView.setClickable(!cancelled);
    }
}
