/*
 * Empty full-width FrameLayout whose height in pixels is fixed by the constructor argument, usable
 * as a spacer.
 */
package com.rennemex.dspsdk.swipecard.view;

import android.content.Context;
import android.widget.FrameLayout;

public class FixedHeightView extends FrameLayout {
    public FixedHeightView(Context context, int height) {
        super(context);
        //  初始化窗口
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, height);
        setLayoutParams(layoutParams);
    }
}
