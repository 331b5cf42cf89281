/*
 * Builds a one-pixel line: full width and horizontal by default, full height and vertical after
 * setVertical, and divider grey until setDividerColor changes it.
 */
package com.rennemex.dspsdk.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.rennemex.dspsdk.resource.SdkResources;

public class Divider extends FrameLayout {

    private LayoutParams params;

    public Divider(Context context) {
        super(context);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        setLayoutParams(params);
        super.setBackgroundColor(SdkResources.ColorPalette.dividerGray);
    }

    /**
     * Ignores every call, so the colour can change only through setDividerColor, which reaches the
     * parent setter directly.
     */
    @Deprecated
    @Override
    public void setBackgroundColor(int color) {
    }

    public Divider setDividerColor(int color) {
        super.setBackgroundColor(color);
        return this;
    }

    // any non-zero value turns the divider into a vertical line
    public Divider setVertical(int separatorType) {
        if (separatorType != 0) {
            params = new LayoutParams(1, LayoutParams.MATCH_PARENT);
            setLayoutParams(params);
        }
        return this;
    }
}
