package com.syvano.android.sdk.facerecognition.fpputil;

import android.view.View;

/**
 * Records the focused field; while the keyboard is open, moving focus moves the new field into view.
 */
class FocusChangeListener implements View.OnFocusChangeListener {

    final KeyboardMoveManager outer;

    FocusChangeListener(KeyboardMoveManager omv) {
        this.outer = omv;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            outer.currentFocusId = v.getId();
            if (outer.scrolling) {
                outer.checkMove();
            }
        }
    }
}
