/*
 * Routes background changes through one static call that uses View.setBackground.
 */
package com.alreza.lib.view.library.internal;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewCompat {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
