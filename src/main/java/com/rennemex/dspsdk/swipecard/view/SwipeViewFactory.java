/*
 * Creates every card-swipe step view once, in the constructor, and stores it under an event name.
 * Several keys map to separate instances of the same view type, so each key's view can be attached
 * on its own. getView is a lookup by viewName, and an unknown name returns null from the HashMap.
 */
package com.rennemex.dspsdk.swipecard.view;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import com.rennemex.dspsdk.util.ScrollAnimator;

import java.util.HashMap;
import java.util.Map;

public class SwipeViewFactory {
	private Context context;
	public Map<String, View> views;

	public SwipeViewFactory(Context context) {
		this.context = context;
		// Each put builds a new view, so all nine views exist, and use memory, from construction
		// onward.
		views = new HashMap<String, View>();
		views.put("onDetectStart", createAnimationView());
		views.put("onWaitingForCardSwipe", createWaitView());
		views.put("onSwipeCardTimeOut", createWaitView());
		views.put("onTimeout", createWaitView());
		views.put("onSwipeCardingIC", createDetectView());
		views.put("swipeCardError", createDetectView());
		views.put("onDecodeError", createDetectView());
		views.put("onDetectIC", createDetectView());
		views.put("onError", createDetectView());
	}

	public View createAnimationView() {
		View view = new SwipeAnimationView(context);
		return view;
	}

	public View getView(String controllerName, String viewName) {
		View view = views.get(viewName);
		return view;
	}

	/**
	 * The scan animation waits for the first global layout, when the image views have their sizes.
	 * The listener removes itself so the animation starts only once, moving iconViews[1] together
	 * with the scan line in iconViews[2].
	 */
	public View createDetectView() {
		final DetectingView view = new DetectingView(context);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// 扫描动画
				ScrollAnimator.start(view.iconViews[1], view.iconViews[2], 5000, 30, 0);
			}
		});
		return view;
	}

	public View createWaitView() {
		View view = new WaitSwipeCardView(context);
		return view;
	}
}
