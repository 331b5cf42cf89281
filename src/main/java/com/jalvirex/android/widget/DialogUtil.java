/*
 * Builds a non-cancelable AlertDialog whose buttons report to one static listener shared by every
 * caller. showDialog copies that listener at build time, so a later setOnButtonClickListener does
 * not affect a dialog already on screen. A button is added only when its text is non-null, so null
 * for both texts gives a dialog with no buttons. With no listener set, either button just
 * dismisses the dialog.
 */
package com.jalvirex.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with up to two buttons. The listener set before showDialog is told which button
 * was pressed.
 */
public class DialogUtil {

    /**
     * These codes are passed to the listener instead of the platform's own "which" values, which
     * the click handlers ignore.
     */
    public static final int BUTTON_POSITIVE = 24;
    public static final int BUTTON_NEGATIVE = 25;

    public interface OnButtonClickListener {
        /**
         * @return true to close the dialog
         */
        boolean onButtonClick(DialogInterface dialog, int which);
    }

    private static OnButtonClickListener listener;

    public static void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        listener = onButtonClickListener;
    }

    public static void showDialog(Context context, String message, String positiveText, String negativeText) {
        final OnButtonClickListener clickListener = listener;
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (clickListener == null || clickListener.onButtonClick(dialog, BUTTON_POSITIVE)) {
                        dialog.dismiss();
                    }
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (clickListener == null || clickListener.onButtonClick(dialog, BUTTON_NEGATIVE)) {
                        dialog.dismiss();
                    }
                }
            });
        }
        builder.show();
    }
}
