/*
 * Runs property and view animations through one shared instance. Grouped animations take two
 * calls: play replaces the current AnimatorSet with the builder's animators played together, and
 * start2 starts it. translateY drives a single vertical move and reports progress and completion
 * to an AnimationCallback. The callback, the translate animator and wasRunning are fields shared
 * across calls, so each translateY replaces the callback the listeners use. rotate and fadeAlpha
 * start animations that the helper does not keep.
 */
package com.rennemex.dspsdk.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationHelper {

	private ObjectAnimator translateAnimator;
	private static AnimationHelper instance;
	private AnimatorSet animatorSet = new AnimatorSet();
	/**
	 * Default length in milliseconds for the short translateY overload.
	 */
	private final int duration = 1000;
	private AnimationCallback callback = null;
	private boolean wasRunning = false;

	private AnimationHelper() {
	}

	public static AnimationHelper getInstance() {
		if (instance == null) {
			instance = new AnimationHelper();
		}
		return instance;
	}

	public AnimationHelper play(AnimatorBuilder builder) {
		// The previous set is stopped only if it is still running; a finished or never-started set
		// is simply replaced.
		cancelAll();
		animatorSet = new AnimatorSet();
		final ObjectAnimator[] animators = builder.createAnimators();
		animatorSet.playTogether(animators);
		// Returns the singleton, so play(builder).start2() can be chained.
		return instance;
	}

	public void start2() {
		animatorSet.start();
	}
	
	public void cancelAll() {
		// Listeners are removed only in the running case, after cancel, so the cancel still
		// reaches the listeners attached at that moment.
		if (animatorSet.isRunning()) {
			animatorSet.cancel();
			animatorSet.removeAllListeners();
		}
	}

	public void cancelTranslate() {
		if (translateAnimator != null)
			translateAnimator.cancel();
	}

	ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			if (callback != null) {
				// Progress is the animated fraction, or its complement when the callback reports
				// reversed. A fraction of 0.25 reports 0.25 normally and 0.75 reversed.
				final float result = animation.getAnimatedFraction();
				callback.onProgress(callback.isReversed() ? Math.abs(1.0f - result) : Math
						.abs(result));
			}
		}
	};

	Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
			// A start that finds wasRunning set first reports the earlier run as ended with
			// onEnd(false) and clears the flag. The flag is then set again when the animator does
			// not report itself running at this point.
			if (wasRunning) {
				wasRunning = false;
				if (callback != null)
					callback.onEnd(false);
			}
			if (!animation.isRunning()) {
				wasRunning = true;
			}

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (callback != null) {
				callback.onEnd(true);
			}
			animation.cancel();
		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}
	};

	public void translateY(View view, float from, float to, AnimationCallback callback) {
		this.translateY(view, from, to, duration, callback);
	}

	public void translateY(View view, float from, float to, int duration, AnimationCallback callback) {
		this.callback = callback;
		translateAnimator = null;
		translateAnimator = ObjectAnimator.ofFloat(view, "translationY", from, to);
		// Listeners are attached only when a callback is given, so a null callback runs the move
		// without reports.
		if (this.callback != null) {
			translateAnimator.addUpdateListener(updateListener);
			translateAnimator.addListener(animatorListener);
		}
		translateAnimator.setDuration(duration);
		translateAnimator.start();
	}

	public void rotate(View view, long duration, boolean clockwise) {
		// random is an integer from 1 to 360. Clockwise turns from 0 to random degrees; otherwise
		// the view runs from 360 + random down to random, one full turn backwards. With random 90
		// that is 0→90 or 450→90. The rotation pivots on the view's center, repeats forever at
		// constant speed and holds its final state.
		int random = (int) (Math.random() * 360 + 1);
		float from = clockwise ? 0.0f : 0.0f + 360.0f + random;
		float to = 0.0f + random;
		RotateAnimation rotateAnimation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(duration);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setStartTime(1000L);
		view.startAnimation(rotateAnimation);
	}

	public void fadeAlpha(View view, long duration, float... values) {
		// Runs alpha through the given values once. The animator is not kept, so cancelAll and
		// cancelTranslate cannot stop it.
		ObjectAnimator.ofFloat(view, "alpha", values).setDuration(duration).start();
	}

	public interface AnimationCallback {
		void onEnd(boolean reverseCalled);

		void onProgress(float progress);

		boolean isReversed();
	}

}
