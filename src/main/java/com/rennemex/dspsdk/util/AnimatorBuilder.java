/*
 * Supplies the animators that AnimationHelper.play runs together. Subclasses implement
 * createAnimators and can build animators with the factories in the single Animations object from
 * getAnimations.
 */
package com.rennemex.dspsdk.util;

import android.animation.ObjectAnimator;
import android.view.View;

public abstract class AnimatorBuilder {

	private final Animations animations = new Animations();

	public abstract ObjectAnimator[] createAnimators();

	public final class Animations {

		private Animations() {
		}

		public ObjectAnimator fadeAnimator(View target, float defaultAlpha, long duration) {
			// Fades between 0 and 1: a default of 0 animates to 1, and any other default animates
			// to 0.
			return ObjectAnimator.ofFloat(target, "alpha", defaultAlpha, defaultAlpha == 0.0f ? 1.0f : 0.0f)
					.setDuration(duration);
		}

		public ObjectAnimator slideYAnimator(View target, long duration, float... values) {
			return ObjectAnimator.ofFloat(target, "translationY", values).setDuration(duration);
		}
		
	} 

	public Animations getAnimations() {
		return animations;
	}

}
