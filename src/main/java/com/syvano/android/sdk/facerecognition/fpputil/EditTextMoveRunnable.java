/*
 * A Runnable that an EditText posts so it runs after layout. It stores a MoveLayoutModel in
 * KeyboardMoveManager's static map with the field's id, its measured height and status 1, which
 * checkMove treats as scroll back to the top.
 */
package com.syvano.android.sdk.facerecognition.fpputil;

import android.widget.EditText;

import com.syvano.android.sdk.facerecognition.fppmodel.MoveLayoutModel;

class EditTextMoveRunnable implements Runnable {

    @Override
    public void run() {
        KeyboardMoveManager.modelMap.put(editText.getId(), new MoveLayoutModel(editText.getId(), editText.getHeight(), 1));
    }
    final KeyboardMoveManager outer;
    final EditText editText;


    EditTextMoveRunnable(KeyboardMoveManager omv, EditText et) {
        this.outer = omv;
        this.editText = et;

    }
}
