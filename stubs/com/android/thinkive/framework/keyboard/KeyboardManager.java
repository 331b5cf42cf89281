/* Stand-in for the hybrid web framework's custom keyboard (com.android.thinkive, not served): no
   framework keyboard is ever shown here, so it is never showing. */
package com.android.thinkive.framework.keyboard;

public class KeyboardManager {

    private static final KeyboardManager INSTANCE = new KeyboardManager();

    private boolean showing;

    public static KeyboardManager getInstance() {
        return INSTANCE;
    }

    public boolean isShowing() {
        return showing;
    }

    public void dismiss() {
        showing = false;
    }
}
