/*
 * Holds one Camera and a surfaceReady flag, and preview starts only when both exist, whichever
 * comes second. surfaceCreated opens the camera or starts its preview; openCamera starts preview
 * only if the surface is already there. surfaceDestroyed and releaseCamera drop the camera, and
 * restartPreview, restartCamera or a new surface reopen it with the last facing. takePicture
 * passes the camera's JPEG to the listener, or null when no camera is open.
 */
package com.jalvirex.mobile.account.tools;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jalvirex.mobile.account.listener.PictureCallbackListener;

import java.io.IOException;

/**
 * 拍照预览控件: previews the camera chosen by setCamera_Orientation and hands taken pictures to the
 * PictureCallbackListener.
 */
public class OpenPhotoView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * The default (back) camera.
     */
    public static final int DEFAULT_ORIENTATION = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * The front camera, facing the user.
     */
    public static final int CAMERA_ORIENTATION = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Facing used whenever the view reopens the camera; changed by setCamera_Orientation and
     * openCamera.
     */
    private int cameraFacing = DEFAULT_ORIENTATION;
    private Camera camera;
    private boolean surfaceReady;
    private PictureCallbackListener jpegCallback;

    public OpenPhotoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public OpenPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setCamera_Orientation(int facing) {
        cameraFacing = facing;
    }

    public void setMyJpegCallback(PictureCallbackListener callback) {
        jpegCallback = callback;
    }

    /**
     * Opens the camera facing the given way (or the first camera when none does) and previews it
     * once the surface exists.
     */
    public void openCamera(int facing) {
        cameraFacing = facing;
        // An open camera is kept even if its facing differs; the new facing takes effect only
        // after a release.
        if (camera != null) {
            return;
        }
        try {
            // Stays 0, the first camera, when none faces the requested way.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    id = i;
                    break;
                }
            }
            camera = Camera.open(id);
            // Preview display is rotated by 90 degrees.
            camera.setDisplayOrientation(90);
            startPreview();
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void takePicture() {
        if (camera == null) {
            if (jpegCallback != null) {
                // Reported as a failed shot so the caller can reset its screen.
                jpegCallback.onPictureTaken(null, null);
            }
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                if (jpegCallback != null) {
                    jpegCallback.onPictureTaken(data, cam);
                }
            }
        });
    }

    public void restartPreview() {
        if (camera == null) {
            openCamera(cameraFacing);
        } else {
            startPreview();
        }
    }

    public void restartCamera() {
        releaseCamera();
        openCamera(cameraFacing);
    }

    public void releaseCamera() {
        if (camera != null) {
            // Preview stops before release; nulling the field lets the next openCamera open a new
            // camera.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera == null) {
            openCamera(cameraFacing);
        } else {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Losing the surface releases the camera, so leaving the screen frees it.
        releaseCamera();
    }
}
