/*
 * A Runnable that an EditText posts so it runs after layout. It stores a MoveLayoutModel in
 * KeyboardMoveManager's static map whose scroll distance is the field's measured height times the
 * given ratio.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.widget.EditText;

import com.syvano.android.sdk.facerecognition.fppmodel.MoveLayoutModel;

class HeightRatioRunnable implements Runnable {

    @Override
    public void run() {
        // For example, a height of 120 px with a ratio of 0.5 gives 60. The int cast truncates, so
        // a ratio of 0.33 gives 39, not 39.6.
        int distance = (int) (editText.getHeight() * ratio);
        KeyboardMoveManager.modelMap.put(editText.getId(), new MoveLayoutModel(editText.getId(), distance));
    }
    final KeyboardMoveManager outer;
    final EditText editText;
    final float ratio;

    HeightRatioRunnable(KeyboardMoveManager omv, EditText et, float r) {
        this.outer = omv;
        this.editText = et;
        this.ratio = r;
    }



}
