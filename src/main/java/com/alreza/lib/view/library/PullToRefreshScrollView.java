/*
 * Puts a ScrollView under the pull-to-refresh base and answers the base's two readiness checks
 * from its scroll position: at the top for a pull at the start, and with the content's bottom edge
 * in view for a pull at the end.
 */
package com.alreza.lib.view.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Children declared inside it in a layout go into the scroll view.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ScrollView scrollView = new ScrollView(context);
        // A child shorter than the viewport is stretched to the viewport's height.
        scrollView.setFillViewport(true);
        return scrollView;
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        ScrollView scrollView = getRefreshableView();
        // Until the refreshable view exists, getRefreshableView returns null and views go to this
        // layout itself; after that, each child goes into the ScrollView and index is dropped. A
        // ScrollView takes only one direct child.
        if (scrollView == null) {
            super.addView(child, index, params);
        } else {
            scrollView.addView(child, params);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // With no child there is nothing to scroll, so this counts as ready. Example: child 1000
        // px, view 400 px, scrollY 600 gives 1000 >= 1000, so the bottom is reached.
        return child == null || scrollView.getScrollY() + scrollView.getHeight() >= child.getHeight();
    }
}
