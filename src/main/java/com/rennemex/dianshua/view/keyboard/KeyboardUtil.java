/*
 * Replaces the soft keyboard of one EditText with an on-screen digit pad. The constructor turns
 * off the system keyboard for the field and opens the pad each time a touch is released.
 * showKeyboard builds the PopupWindow once, lazily, and shows it at the bottom of the activity
 * window. Every button passes its label to onKey, which edits the field's text at the cursor, so
 * the pad keeps no input state of its own.
 */
package com.rennemex.dianshua.view.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.PopupWindow;

/**
 * Digit keyboard for password fields. It replaces the system keyboard on the given field: a
 * touch on the field opens a 4x3 pad (1-9, hide, 0, delete) at the bottom of the screen, and the
 * keys write into the field at the cursor.
 */
public class KeyboardUtil {
    private static final String KEY_HIDE = "完成";
    private static final String KEY_DELETE = "删除";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", KEY_HIDE, "0", KEY_DELETE};

    private final Activity mActivity;
    private final EditText mEditText;
    private PopupWindow mPopupWindow;

    @SuppressLint("ClickableViewAccessibility")
    public KeyboardUtil(Activity activity, EditText editText) {
        mActivity = activity;
        mEditText = editText;
        // Focus alone no longer raises the system keyboard, so the field can take focus and show a
        // cursor without it.
        mEditText.setShowSoftInputOnFocus(false);
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mEditText.requestFocus();
                    showKeyboard();
                }
                // Returning false lets the EditText still handle the touch, so the cursor moves to
                // the tapped spot.
                return false;
            }
        });
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any system keyboard that another field may have left open before the pad appears.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(createPad(), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Checked so that repeated taps do not show the same popup twice.
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    public void hideKeyboard() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private View createPad() {
        GridLayout pad = new GridLayout(mActivity);
        pad.setColumnCount(3);
        pad.setBackgroundColor(Color.parseColor("#D2D5DB"));
        // With three columns, each one third of the screen wide, the 12 keys fill four rows in
        // KEYS order.
        int width = mActivity.getResources().getDisplayMetrics().widthPixels / 3;
        for (final String key : KEYS) {
            Button button = new Button(mActivity);
            button.setText(key);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = width;
            button.setLayoutParams(params);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own key label, and that label is all onKey needs.
                    onKey(key);
                }
            });
            pad.addView(button);
        }
        return pad;
    }

    private void onKey(String key) {
        Editable editable = mEditText.getText();
        // getSelectionStart is -1 when there is no cursor; clamping to 0 sends such input to the
        // front.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        if (KEY_HIDE.equals(key)) {
            hideKeyboard();
        } else if (KEY_DELETE.equals(key)) {
            // Deletes the one character before the cursor; at position 0 nothing happens.
            if (editable.length() > 0 && start > 0) {
                editable.delete(start - 1, start);
            }
        } else {
            editable.insert(start, key);
        }
    }
}
