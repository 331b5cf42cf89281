package com.jalvirex.mobile.account.listener;

import android.hardware.Camera;

/**
 * Receives the JPEG that OpenPhotoView took; data is null when the shot failed.
 */
public interface PictureCallbackListener {

    void onPictureTaken(byte[] data, Camera camera);
}
