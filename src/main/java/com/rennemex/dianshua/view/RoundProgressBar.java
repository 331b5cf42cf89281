/*
 * Draws a circular progress ring: onDraw strokes a full circle in mRoundColor, then an arc in
 * mProgressColor over the same circle, sized to the smaller side and placed in the view's top-left
 * square. Progress and max are guarded by the object's lock, and setProgress clamps its value and
 * redraws through postInvalidate, which works off the UI thread.
 */
package com.rennemex.dianshua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring-shaped progress bar: a grey ring with an arc from 12 o'clock covering progress / max of
 * the circle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mRoundColor = Color.parseColor("#E5E5E5");
    private int mProgressColor = Color.parseColor("#F25A5A");
    private float mRoundWidth = 20;
    private int mMax = 100;
    private int mProgress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = Math.min(getWidth(), getHeight()) / 2f;
        // The stroke is centred on the radius, so subtracting half its width keeps the ring inside
        // the view: a 200 px view with width 20 gives radius 90.
        float radius = center - mRoundWidth / 2;

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mRoundWidth);
        mPaint.setColor(mRoundColor);
        canvas.drawCircle(center, center, radius, mPaint);

        mPaint.setColor(mProgressColor);
        mOval.set(center - radius, center - radius, center + radius, center + radius);
        // Sweep angle measured from the top: progress 25 of max 100 sweeps 90 degrees clockwise.
        canvas.drawArc(mOval, -90, 360f * getProgress() / getMax(), false, mPaint);
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setMax(int max) {
        // Zero or negative values are ignored, which keeps the division in onDraw away from zero.
        if (max > 0) {
            mMax = max;
        }
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /**
     * Kept between 0 and max.
     */
    public synchronized void setProgress(int progress) {
        // E.g. with max 100, 150 stores 100 and -5 stores 0; lowering max later does not re-clamp
        // a value already stored.
        mProgress = Math.max(0, Math.min(progress, mMax));
        postInvalidate();
    }

    public float getRoundWidth() {
        return mRoundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        mRoundWidth = roundWidth;
        postInvalidate();
    }
}
