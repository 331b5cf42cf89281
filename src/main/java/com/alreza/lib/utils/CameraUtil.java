package com.alreza.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class CameraUtil {

    /**
     * whether the device has any camera
     */
    public static boolean hasCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
