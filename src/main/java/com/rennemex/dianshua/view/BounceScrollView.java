/*
 * Adds an overscroll bounce to ScrollView by moving its first child by hand. onTouchEvent passes
 * every event to handleBounce before normal scrolling: ACTION_MOVE at the top or bottom shifts the
 * child by half the finger movement and records its resting bounds in mNormal, and ACTION_UP or
 * ACTION_CANCEL animates it back and restores those bounds. onScrollChanged separately tells the
 * listener whether the bottom is reached. mInner is set only in onFinishInflate, so an instance
 * built in code without inflation gets no bounce.
 */
package com.rennemex.dianshua.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * ScrollView whose content follows the finger (at half the distance) when dragged past either
 * end and springs back on release. It reports through OnScrollToBottomListener whether the
 * bottom has been reached each time the scroll position changes.
 */
public class BounceScrollView extends ScrollView {

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }

    private OnScrollToBottomListener mOnScrollToBottomListener;
    private View mInner;
    /**
     * Resting layout of mInner, saved at the first overscroll move; empty means the child is not
     * displaced.
     */
    private final Rect mNormal = new Rect();
    private float mLastY;
    /**
     * Set by the first ACTION_MOVE of a gesture, which only updates mLastY; displacement starts
     * from the second move.
     */
    private boolean mDragging;

    public BounceScrollView(Context context) {
        super(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
        mOnScrollToBottomListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mInner = getChildAt(0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollToBottomListener != null) {
            mOnScrollToBottomListener.onScrollBottomListener(isAtBottom());
        }
    }

    private boolean isAtBottom() {
        if (getChildCount() == 0) {
            return true;
        }
        // E.g. scrollY 300 plus height 800 reaches a child height of 1100, so this counts as the
        // bottom.
        return getScrollY() + getHeight() >= getChildAt(0).getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mInner != null) {
            handleBounce(ev);
        }
        return super.onTouchEvent(ev);
    }

    private void handleBounce(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                // Positive when the finger moves up; mLastY is refreshed on every move, so each
                // step uses only the latest delta.
                int deltaY = (int) (mLastY - y);
                mLastY = y;
                if (!mDragging) {
                    mDragging = true;
                    return;
                }
                // offset is the largest possible scroll position; when the content is shorter than
                // the view it is 0, so any move counts as being at an end.
                int offset = getMeasuredHeight() > mInner.getMeasuredHeight() ? 0
                        : mInner.getMeasuredHeight() - getHeight();
                int scrollY = getScrollY();
                if (scrollY == 0 || scrollY == offset) {
                    if (mNormal.isEmpty()) {
                        mNormal.set(mInner.getLeft(), mInner.getTop(), mInner.getRight(), mInner.getBottom());
                    }
                    // Half of deltaY moves the child: a 40 px drag down (deltaY -40) moves it down
                    // 20 px.
                    mInner.layout(mInner.getLeft(), mInner.getTop() - deltaY / 2,
                            mInner.getRight(), mInner.getBottom() - deltaY / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (!mNormal.isEmpty()) {
                    // The animation starts at the displaced top relative to mNormal.top while the
                    // child is laid out back at rest, so it visibly slides home over 200 ms.
                    TranslateAnimation ta = new TranslateAnimation(0, 0, mInner.getTop() - mNormal.top, 0);
                    ta.setDuration(200);
                    mInner.startAnimation(ta);
                    mInner.layout(mNormal.left, mNormal.top, mNormal.right, mNormal.bottom);
                    // Cleared so that the next overscroll saves fresh bounds.
                    mNormal.setEmpty();
                }
                break;
            default:
                break;
        }
    }
}
