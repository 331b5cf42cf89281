package com.syvano.android.sdk.facerecognition.fpputil;

import com.syvano.android.sdk.facerecognition.fppview.KeyboardMoveLayout;

/**
 * The root layout shrinks when the keyboard opens and grows back when it closes. On opening, the
 * focused field is moved into view.
 */
class SizeChangedListener implements KeyboardMoveLayout.OnSizeChangedListener {

    final KeyboardMoveManager outer;

    SizeChangedListener(KeyboardMoveManager omv) {
        this.outer = omv;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldh > 0 && h < oldh) {
            outer.scrolling = true;
            outer.checkMove();
        } else if (h > oldh) {
            outer.scrolling = false;
        }
    }
}
