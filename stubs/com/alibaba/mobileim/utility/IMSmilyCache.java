/* Stand-in for the IM SDK's smiley cache (not served). The stand-in has no smiley images, so text stays text. */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.text.SpannableString;

public class IMSmilyCache {
    private static final IMSmilyCache sInstance = new IMSmilyCache();

    public static IMSmilyCache getInstance() {
        return sInstance;
    }

    public CharSequence getSmilySpan(Context context, String text, int smilySize, boolean forEdit) {
        return new SpannableString(text == null ? "" : text);
    }
}
