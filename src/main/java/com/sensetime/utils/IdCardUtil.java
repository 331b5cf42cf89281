/*
 * Maps an IdCardSource value to its localized string resource, falling back to the unknown label.
 */
package com.sensetime.utils;

import android.content.Context;

import com.sensetime.R;
import com.sensetime.senseid.sdk.ocr.id.IdCardSource;

/**
 * Names how the ID card was held to the camera.
 */
public class IdCardUtil {

    public static String getIdCardType(Context context, IdCardSource source) {
        // A null source throws NullPointerException, since switching on a null enum does.
        switch (source) {
            case NORMAL:
                return context.getResources().getString(R.string.source_normal);
            case PHOTOCOPY:
                return context.getResources().getString(R.string.source_photocopy);
            case SCREEN:
                return context.getResources().getString(R.string.source_screen);
            // Any other constant, including one added to the enum later, gets the unknown string.
            default:
                return context.getResources().getString(R.string.source_unknown);
        }
    }
}
