/*
 * Wraps a vertical, horizontally centred LinearLayout in a ScrollView so callers can add any
 * number of children, and lets touch scrolling be switched off. The single-argument addView goes
 * to that inner layout, and margin, background and orientation calls also act on it rather than on
 * the scroll view.
 */
package com.rennemex.dspsdk.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.rennemex.dspsdk.resource.SdkResources;

public class ScrollContainer extends ScrollView {

    private LinearLayout content;

    private LayoutParams contentParams;

    boolean scrollEnabled = true;

    public ScrollContainer(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        content = new LinearLayout(context);
        content.setLayoutParams(contentParams);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(SdkResources.ColorPalette.white);
        // super.addView attaches the inner layout as the scroll view's one direct child; the
        // overridden addView would instead try to add it to itself.
        super.addView(content);
    }


    public void setContentMargins(int left, int top, int right, int bottom) {
        setContentMargins(left, top, right, bottom, contentParams);
    }

    public void setContentMargins(int left, int top, int right, int bottom, LayoutParams params) {
        // The passed params object replaces the stored one and is modified in place, so later
        // four-argument calls change that same object.
        contentParams = params;
        contentParams.leftMargin = left;
        contentParams.topMargin = top;
        contentParams.rightMargin = right;
        contentParams.bottomMargin = bottom;
        content.setLayoutParams(contentParams);
    }

    public void applyRoundedBackground(boolean withBorder) {
        int strokeWidth = 1;
        GradientDrawable background = new GradientDrawable();
        if (withBorder) {
            background.setStroke(1, SdkResources.ColorPalette.dividerGray);
        }
        background.setColor(SdkResources.ColorPalette.white);
        // The corner radius reuses the one-pixel stroke width value.
        background.setCornerRadius(strokeWidth);
        content.setBackground(background);
    }

    public void addView(View child) {
        content.addView(child);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves touch moves unconsumed by the scroll view.
        return scrollEnabled ? super.onTouchEvent(event) : false;
    }

    public void setOrientation(int orientation) {
        content.setOrientation(orientation);
    }
}
