/*
 * A RelativeLayout that forwards every size change to at most one listener, after its own
 * handling. A caller uses it as a root view to react when the window's visible height changes, for
 * example when the soft keyboard opens or closes.
 */
package com.syvano.android.sdk.facerecognition.fppview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根布局：尺寸变化（键盘弹出或收起）时通知监听者
 */
public class KeyboardMoveLayout extends RelativeLayout {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    private OnSizeChangedListener onSizeChangedListener;

    public KeyboardMoveLayout(Context context) {
        super(context);
    }

    public KeyboardMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardMoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only one listener is kept: a later call replaces it, and passing null stops the
     * notifications.
     */
    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first, and only then is the listener told the new and old sizes.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
