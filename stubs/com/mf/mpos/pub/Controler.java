/* Stand-in for the MoFang (com.mf.mpos) reader SDK's static set-up (not served): remembers the
 * connect mode and the reader model byte, and clears them again on reset. */
package com.mf.mpos.pub;

import android.content.Context;

public class Controler {

    private static CommEnum.CONNECTMODE connectMode;
    private static int model;

    public static void Init(Context context, CommEnum.CONNECTMODE mode, int deviceModel) {
        connectMode = mode;
        model = deviceModel;
    }

    public static void ResetPos() {
        connectMode = null;
        model = 0;
    }
}
