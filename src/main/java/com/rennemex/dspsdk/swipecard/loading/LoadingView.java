/*
 * Draws a spinning arc of a ring. A repeating 1332 ms animator drives progress, which onDraw turns
 * into a whole-canvas rotation, while an AnimatorSet first grows the arc by 280 degrees and then
 * trims it by the same amount by advancing its start. When the set ends, the shared listener
 * snapshots the angles and restarts it. All angles live in one RingConfig that the animators
 * mutate, onDraw reads and instance state saves. start builds the animators lazily; stop discards
 * them and resets config and paint, so the next start rebuilds from scratch.
 */
package com.rennemex.dspsdk.swipecard.loading;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.rennemex.dspsdk.resource.SdkResources;
import com.rennemex.dspsdk.util.ScreenUtil;

public class LoadingView extends View {
    private Animator rotateAnimator = null;
    private AnimatorSet animatorSet = null;
    /**
     * Set by stop before the animators are ended, so end callbacks fired by that call do not
     * restart the cycle; it also hides the ring in onDraw.
     */
    private boolean stopped = false;
    /**
     * Null until setProgressStyle is called, and ValueAnimator treats a null interpolator as
     * linear; read only when the animator set is built.
     */
    private Interpolator progressInterpolator = null;
    private RingConfig ringConfig;
    private final RectF arcBounds = new RectF();
    /**
     * Drawing area; onSizeChanged fills it with the view's full size.
     */
    private Rect bounds;
    private boolean running = false;
    /**
     * Fraction of one turn, from 0 to 1, fed by the rotation animator.
     */
    private float progress = 0.0f;
    private Paint paint;

    /**
     * Attached to the sweep animator and to the animator set; instanceof tells them apart because
     * AnimatorSet is not a ValueAnimator.
     */
    Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (stopped) {
                return;
            }
            if (animation instanceof ValueAnimator) {
                // The grow phase has finished, so the grown sweep becomes the base that the
                // shorten phase subtracts from. From a reset, sweep went from 20 to 300, so
                // shortening runs from 300 back to 20.
                ringConfig.previousSweepAngle = ringConfig.sweepAngle;
            } else if (animation instanceof AnimatorSet) {
                // restart the sweep/shorten cycle from the current arc
                ringConfig.snapshot();
                // After the first linear cycle, start has moved from 0 to 280 and sweep is back at
                // 20, so the next grow continues from that position.
                animatorSet.start();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };


    public LoadingView(Context context) {
        this(context, null);
        // Default size is a square half of ScreenUtil.screenWidth, centered in a FrameLayout
        // parent; onMeasure keeps it because both dimensions are exact.
        int w = ScreenUtil.screenWidth / 2;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, w);
        lp.gravity = Gravity.CENTER;
        setLayoutParams(lp);
    }

    public LoadingView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public LoadingView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.ringConfig = new RingConfig();
        this.bounds = new Rect();
        // 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
        // Paint and ringConfig must exist before applyDefaults writes to them.
        applyDefaults();
    }

    private float dpToPixels(float dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so dp is scaled by the display density.
        return TypedValue.applyDimension(1, dp, getResources().getDisplayMetrics());
    }

    private void drawRing(Canvas canvas, Rect bound) {
        RectF arc = this.arcBounds;
        RingConfig config = this.ringConfig;
        arc.set(bound);
        // The inset from updateInset shrinks the view rect so that the stroke, or the chosen
        // center radius, fits; useCenter false draws only the arc stroke.
        arc.inset(config.inset, config.inset);
        canvas.drawArc(arc, config.startAngle, config.sweepAngle, false, paint);
    }

    private void setupAnimators() {
        // Repeats forever with linear timing, so progress runs from 0 to 1 every 1332 ms and never
        // ends on its own.
        final ValueAnimator progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(1332);
        progressAnimator.setRepeatCount(-1);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) progressAnimator.getAnimatedValue();
                // This per-frame invalidate also redraws the shorten phase, whose listener does
                // not call invalidate.
                invalidate();
            }
        });
        this.rotateAnimator = progressAnimator;
        // The set carries the listener that restarts it after each cycle.
        this.animatorSet = buildAnimatorSet();
        this.animatorSet.addListener(animatorListener);
    }


    private void applyDefaults() {
        if (paint != null) {
            // STROKE style must be reapplied after paint.reset in stop, or arcs would be drawn
            // with the default fill style.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringConfig.strokeWidth);
        }
        setColor(SdkResources.ColorPalette.accentBlueAlt);
        // Overrides any width or radius given earlier through setters with a 3.5 dp stroke and a
        // 15 dp radius.
        setStrokeWidth(dpToPixels(3.5f));
        setCenterRadius(dpToPixels(15f));
    }

    private AnimatorSet buildAnimatorSet() {
        // The listeners capture this RingConfig object, which is why onRestoreInstanceState copies
        // fields into it instead of replacing it.
        final RingConfig config = ringConfig;
        AnimatorSet animatorSet = new AnimatorSet();

        ValueAnimator sweepAnimator = ValueAnimator.ofFloat(0f, 280f).setDuration(666);
        sweepAnimator.setInterpolator(new LinearInterpolator());
        sweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float previousSweepAngle = config.previousSweepAngle;
                // Grows the arc from the last snapshot: at half duration, with a previous sweep of
                // 20, sweep is 160.
                config.sweepAngle = previousSweepAngle + (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        sweepAnimator.addListener(animatorListener);
        ValueAnimator shortenAnimator = ValueAnimator.ofFloat(0f, 280f).setDuration(666);
        // The interpolator is fixed here, so a later setProgressStyle only affects animators built
        // by the next start after a stop.
        shortenAnimator.setInterpolator(this.progressInterpolator);
        shortenAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float previousSweepAngle = config.previousSweepAngle;
                float startAngleFrom = config.previousStartAngle;
                float shortenby = (float) animation.getAnimatedValue();
                // The tail chases the head: sweep shrinks and start advances by the same amount,
                // so the leading end stays put. For example, a previous sweep of 300, start 0 and
                // shortenby 100 give a 200-degree arc starting at 100.
                config.sweepAngle = previousSweepAngle - shortenby;
                config.startAngle = startAngleFrom + shortenby;
            }
        });

        // play(shorten).after(sweep) runs the grow animator first and the shorten animator second.
        AnimatorSet.Builder animatorSetBuilder = animatorSet.play(shortenAnimator);
        animatorSetBuilder.after(sweepAnimator);
        return animatorSet;
    }

    public void start() {
        // Repeated calls while running are ignored.
        if (running) {
            return;
        }
        // Animators exist only between start and stop; a first start, or a start after stop,
        // resets the angles and rebuilds them.
        if (rotateAnimator == null || animatorSet == null) {
            ringConfig.reset();
            setupAnimators();
        }
        rotateAnimator.start();
        animatorSet.start();
        running = true;
        stopped = false;
    }

    public void stop() {
        // Set first so that the end callbacks triggered below return early.
        stopped = true;
        if (this.rotateAnimator != null) {
            this.rotateAnimator.end();
            this.rotateAnimator.cancel();
        }
        if (this.animatorSet != null) {
            this.animatorSet.end();
            this.animatorSet.cancel();
        }
        this.rotateAnimator = null;
        this.animatorSet = null;
        running = false;
        this.ringConfig.reset();
        // paint.reset clears color, width, style and any cap from setRingStyle. applyDefaults then
        // restores only the stroke style, the default width and the default color, and also sets
        // the radius.
        paint.reset();
        progress = 0;
        invalidate();
        applyDefaults();
    }

    /**
     * Returns the live Rect, not a copy; onSizeChanged writes into whichever Rect is current.
     */
    public Rect getBounds() {
        return this.bounds;
    }

    public int getColor() {
        return this.ringConfig.color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // When stopped, nothing is drawn; the save/restore pair leaves the canvas unchanged.
        if (!stopped) {
            Rect bound = getBounds();
            int saveCount = canvas.save();
            // Rotates the whole canvas about the bounds center; for example, progress 0.25 turns
            // it 90 degrees.
            canvas.rotate(progress * 360f, bound.exactCenterX(), bound.exactCenterY());
            drawRing(canvas, bound);
            canvas.restoreToCount(saveCount);
        } else {
            canvas.save();
            canvas.restore();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // Any AT_MOST dimension becomes 56 dp without checking the parent's limit, while EXACTLY
        // and UNSPECIFIED keep the size from super.onMeasure. For example, width AT_MOST with
        // height EXACTLY 300 gives 56 dp by 300.
        int desiredW = (int) dpToPixels(56f);
        int desiredH = (int) dpToPixels(56f);
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(desiredW, desiredH);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(desiredW, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, desiredH);
        }
    }

    protected void onRestoreInstanceState(Parcelable parcelable) {
        // The cast assumes the state came from onSaveInstanceState; any other Parcelable throws
        // ClassCastException.
        SavedState savedState = (SavedState) parcelable;
        super.onRestoreInstanceState(parcelable);
        RingConfig restored = savedState.ringConfig;
        // Fields are copied into the existing config because the animator listeners hold it. Color
        // and stroke width go through setters so that the paint is updated too.
        RingConfig config = this.ringConfig;
        config.inset = restored.inset;
        config.centerRadius = restored.centerRadius;
        config.startAngle = restored.startAngle;
        config.baseAngle = restored.baseAngle;
        config.sweepAngle = restored.sweepAngle;
        config.previousSweepAngle = restored.previousSweepAngle;
        config.previousStartAngle = restored.previousStartAngle;
        config.previousBaseAngle = restored.previousBaseAngle;
        setColor(restored.color);
        setStrokeWidth(restored.strokeWidth);
    }

    protected Parcelable onSaveInstanceState() {
        Parcelable onSaveInstanceState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(onSaveInstanceState);
        // Stores the live config; its values are written out only when the state is parceled.
        savedState.ringConfig = this.ringConfig;
        return savedState;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The inset depends on the new size, centerRadius and strokeWidth, so it is recomputed on
        // each size change.
        this.ringConfig.updateInset(w, h);
        this.bounds.set(0, 0, w, h);
    }

    public void setBounds(Rect rect) {
        // Replaces the drawing rect; the next onSizeChanged writes the view size into the new
        // Rect.
        this.bounds = rect;
    }

    public void setCenterRadius(float f) {
        this.ringConfig.centerRadius = f;
    }

    public void setColor(int n) {
        this.ringConfig.color = n;
        this.paint.setColor(n);
    }

    /**
     * 0 selects ProgressInterpolator and 1 selects linear; other values are ignored.
     */
    public void setProgressStyle(int style) {
        Interpolator progressInterpolator;
        switch (style) {
            case 0:
                progressInterpolator = new ProgressInterpolator();
                break;
            case 1:
                progressInterpolator = new LinearInterpolator();
                break;
            default:
                return;
        }
        this.progressInterpolator = progressInterpolator;
    }

    /**
     * 0 gives square caps and 1 gives round caps; other values are ignored. paint.reset in stop
     * clears the choice.
     */
    public void setRingStyle(int style) {
        Paint.Cap cap;
        switch (style) {
            case 0:
                cap = Paint.Cap.SQUARE;
                this.paint.setStrokeCap(cap);
                break;
            case 1:
                cap = Paint.Cap.ROUND;
                this.paint.setStrokeCap(cap);
                break;
            default:
                return;
        }
    }

    public void setStrokeWidth(float f) {
        this.ringConfig.strokeWidth = f;
        this.paint.setStrokeWidth(f);
    }

    /**
     * Shared arc geometry and animation state. The previous fields are the bases each animator
     * adds to or subtracts from, and snapshot refreshes them.
     */
    static class RingConfig implements Parcelable {
        public static final Creator<RingConfig> CREATOR = new Creator<RingConfig>() {
            public RingConfig createFromParcel(Parcel parcel) {
                return new RingConfig(parcel);
            }

            public RingConfig[] newArray(int size) {
                return new RingConfig[size];
            }
        };
        public float baseAngle;
        public float centerRadius;
        public int color;
        public float inset;
        public float previousBaseAngle;
        public float previousStartAngle;
        public float previousSweepAngle;
        public float startAngle;
        public float strokeWidth;
        public float sweepAngle;

        {
            this.startAngle = 0.0f;
            this.baseAngle = 0.0f;
            this.sweepAngle = 0.0f;
            // 20 degrees is the starting arc length, so with linear easing the sweep cycles
            // between 20 and 300.
            this.previousSweepAngle = 20.0f;
            this.previousStartAngle = 0.0f;
            this.previousBaseAngle = 0.0f;
            this.strokeWidth = 10.0f;
            this.centerRadius = 0.0f;
            this.inset = 0.0f;
        }
        public RingConfig() {
        }

        /**
         * The read order must match writeToParcel field for field.
         */
        protected RingConfig(Parcel parcel) {
            inset = parcel.readFloat();
            strokeWidth = parcel.readFloat();
            centerRadius = parcel.readFloat();
            startAngle = parcel.readFloat();
            baseAngle = parcel.readFloat();
            sweepAngle = parcel.readFloat();
            previousSweepAngle = parcel.readFloat();
            previousStartAngle = parcel.readFloat();
            previousBaseAngle = parcel.readFloat();
            color = parcel.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public void snapshot() {
            this.previousStartAngle = this.startAngle;
            this.previousSweepAngle = this.sweepAngle;
            this.previousBaseAngle = this.baseAngle;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeFloat(inset);
            parcel.writeFloat(strokeWidth);
            parcel.writeFloat(centerRadius);
            parcel.writeFloat(startAngle);
            parcel.writeFloat(baseAngle);
            parcel.writeFloat(sweepAngle);
            parcel.writeFloat(previousSweepAngle);
            parcel.writeFloat(previousStartAngle);
            parcel.writeFloat(previousBaseAngle);
            parcel.writeInt(color);
        }

        public void updateInset(int width, int height) {
            float min = (float) Math.min(width, height);
            // With no radius, the inset is half the stroke rounded up so the stroke stays inside
            // the view; stroke 10 gives inset 5. Otherwise the arc radius equals centerRadius: a
            // 112 px square with radius 42 gives inset 14.
            if (centerRadius <= 0.0f || min < 0.0f) {
                inset = (float) Math.ceil(strokeWidth / 2.0f);
            } else {
                inset = (min / 2.0f) - centerRadius;
            }
        }

        /**
         * Resets only the angles; previousBaseAngle, inset, radius, stroke and color are kept.
         */
        public void reset() {
            baseAngle = 0f;
            startAngle = 0f;
            sweepAngle = 0f;
            previousSweepAngle = 20f;
            previousStartAngle = 0f;
        }
    }

    /**
     * Holds the view state plus the RingConfig, which is written after the superclass state and
     * read back in the same order.
     */
    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            public SavedState[] newArray(int n) {
                return new SavedState[n];
            }
        };
        public RingConfig ringConfig;

        private SavedState(Parcel parcel) {
            super(parcel);
            this.ringConfig = (RingConfig) parcel.readParcelable(RingConfig.class.getClassLoader());
        }

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        public void writeToParcel(Parcel parcel, int n) {
            super.writeToParcel(parcel, n);
            parcel.writeParcelable(this.ringConfig, n);
        }
    }
}
