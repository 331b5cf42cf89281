/*
 * Runs a looping, timer-driven animation on two ImageViews: each tick the top image grows by one
 * step until it reaches its measured height, then restarts from zero, while the bottom image stays
 * centred on the top image's lower edge with a width from a piecewise step formula. A daemon Timer
 * advances elapsed time and posts tick messages to a Handler, which toggles the bottom image at
 * stage times and updates both layouts. All state is static, so start replaces any running
 * animation.
 */
package com.rennemex.dspsdk.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class ScrollAnimator {

    private static ImageView bottomImage, topImage;

    private static Timer timer;

    private static TimerTask scrollTask;

    private static TimerTask hideTask;

    private static int scale = 1;

    private static float viewHeight;

    private static float progress;

    private static float offset;

    private static float bottomHeight;

    private static boolean firstFrame = true;

    private static float stepSize;

    private static boolean hideAfterComplete;

    private static long totalDuration;

    private static long period;

    private static long elapsed;

    private static boolean topShown;

    private static boolean bottomShown;

    private static long stageOneEnd;

    private static long stageTwoEnd;

    private static long loopLength;

    private static int stepCount;

    private static boolean growing;

    private static float extraWidth;

    private static boolean shrinking;

    private static boolean midpointReached;

    /**
     * Cancels and drops the timer and tasks; a cancelled Timer or TimerTask cannot be scheduled
     * again, so start always builds new ones after this.
     */
    public static void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;

        }
        reset();
    }

    public static void start(ImageView top, ImageView bot, long totalMs,
                             long stepMs, long initialDelay) {
        firstFrame = true;
        elapsed = 0;
        topShown = false;
        bottomShown = false;
        stop();
        topImage = top;
        bottomImage = bot;
        totalDuration = totalMs;
        period = stepMs;
        // Read from the view, so the top image must already be laid out; a height of 0 gives a
        // step of 0 and no movement.
        viewHeight = top.getHeight();
        // A stepMs of 0 throws on this long division. Example: a 400-pixel height, 2000 ms total
        // and 20 ms steps give 100 steps of 4 pixels.
        long totalSteps = totalMs / stepMs;
        stepSize = viewHeight / totalSteps;
        if (bottomImage != null) {
            bottomHeight = bottomImage.getHeight();
        }

        // With 20 ms steps the bottom image appears at 300 ms, hides at the total minus 300 ms,
        // and the cycle restarts at the total rounded down to whole steps, 2000 ms for 2010.
        stageOneEnd = stepMs * 15;
        stageTwoEnd = totalDuration - stageOneEnd;
        loopLength = totalDuration - (totalDuration % stepMs);
        if (timer == null) {
            timer = new Timer(true);
        }
        if (scrollTask == null) {
            scrollTask = new TimerTask() {
                @Override
                public void run() {
                    elapsed += period;
                    handler.sendEmptyMessage(41216);
                }
            };
        }

        if (timer != null && scrollTask != null) {

            timer.schedule(scrollTask, initialDelay, period);
        }
    }

    // 41216: animation tick, 41217: show only the bottom image, 41218: show only the top image
    private static Handler handler = new Handler(Looper.myLooper()) {
        // Bound at class load to the looper of the loading thread, which is where every view
        // change below runs.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 41216: {

                    if (firstFrame) {
                        topImage.setScaleType(android.widget.ImageView.ScaleType.MATRIX);
                        firstFrame = false;
                    }
                    // The else-if chain allows one stage change per tick; visibility 0 is VISIBLE
                    // and 4 is INVISIBLE. Reaching loopLength rewinds elapsed and both flags so
                    // the stages repeat.
                    if (elapsed >= stageOneEnd && !topShown) {
                        topShown = true;
                        bottomImage.setVisibility(0);
                    } else if (elapsed >= stageTwoEnd && !bottomShown) {
                        bottomShown = true;
                        bottomImage.setVisibility(4);
                    } else if (elapsed >= loopLength) {
                        elapsed = 0;
                        topShown = false;
                        bottomShown = false;
                    }
                    updateLayout();
                }
                break;
                case 41217: {
                    topImage.setVisibility(4);
                    bottomImage.setVisibility(0);
                }
                break;
                case 41218: {
                    topImage.setVisibility(0);
                    bottomImage.setVisibility(4);
                }
                break;
                default:
                    break;
            }
        }
    };

    private static void updateLayout() {
        ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) topImage
                .getLayoutParams();
        ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) bottomImage
                .getLayoutParams();

        // Adding the float offset to the int height truncates it, so the height is the offset
        // rounded down.
        topParams.height = 0;
        topParams.height += offset;

        bottomParams.topMargin = 0;
        // The cast applies before the division, so half the bottom height is an integer: offset 40
        // and height 30 give a top margin of 25.
        bottomParams.topMargin = (topParams.height - (int) bottomHeight / 2);
        bottomParams.width = 0;

        if (growing) {
            // After the midpoint the width is viewHeight minus (stepCount + 1) steps, replaced by
            // extraWidth once it reaches the cap of viewHeight minus 12 steps, 352 for 400 and 4.
            bottomParams.width += viewHeight - stepSize - stepCount * stepSize;
            if (bottomParams.width >= viewHeight - stepSize * 12) {
                bottomParams.width = 0;
                bottomParams.width += extraWidth;
            }
        } else {

            if (!shrinking) {
                bottomParams.width += stepCount * stepSize + progress * 2 + stepSize * 4;
            } else {
                bottomParams.width += stepCount * stepSize + progress * 2;
                if (bottomParams.width >= viewHeight - stepSize * 12) {
                    // The first width to reach the cap is kept in extraWidth and reused until
                    // reset.
                    if (extraWidth == 0) {
                        extraWidth = bottomParams.width;
                    }
                    bottomParams.width = 0;
                    bottomParams.width += extraWidth;
                }
            }
        }

        progress += stepSize;
        offset += stepSize;
        stepCount++;
        // In the 400 by 4 example the offset reaches the height after 100 ticks and every counter
        // returns to zero.
        if (offset >= viewHeight) {
            reset();
        }

        if (progress >= viewHeight / 2) {
            progress = 0;
            growing = true;
            shrinking = false;
            midpointReached = true;
        }
        // Between a quarter and half height the count falls by one per tick overall; after the
        // midpoint it rises by two.
        if (progress >= viewHeight / 4 && !midpointReached) {
            shrinking = true;
            stepCount--;
            stepCount--;
        }
        if (progress >= viewHeight / 4 && midpointReached) {
            stepCount++;
        }
        bottomImage.requestLayout();
        topImage.requestLayout();
    }

    private static void reset() {
        stepCount = 0;
        extraWidth = 0;
        progress = 0;
        offset = 0;
        shrinking = false;
        midpointReached = false;
        growing = false;
    }
}
