package com.jalvirex.android.common;

import android.content.Context;
import android.widget.Toast;

public class MessageUtil {

    /**
     * Shows a message long enough to be read before the screen closes.
     */
    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
