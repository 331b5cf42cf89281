/* Stand-in for the MoFang (com.mf.mpos) reader SDK's short-named static set-up (not served): keeps the
 * connect mode chosen by MoFangCSwiper. */
package com.mf.mpos.c;

import android.content.Context;

public class b {

    private static a_2.b mode;

    public static void a(Context context, a_2.b connectMode) {
        mode = connectMode;
    }
}
