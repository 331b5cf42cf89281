/*
 * Scans a barcode from camera preview frames, or from an image file named by a system property,
 * and finishes with the decoded text. Frames come one at a time: each one-shot preview callback
 * posts its data to a dedicated HandlerThread, which tries the frame as given and turned 90
 * degrees, then either delivers the text or asks the main thread for the next frame. deliver and
 * fail both run on the main thread, and the finished flag lets only the first of them set a
 * result. The camera is released when the surface is destroyed, in onPause while finishing, and in
 * onDestroy.
 */
package com.rennemex.dianshua.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scanner screen: decodes QR codes and product barcodes from the camera preview and returns the
 * text to the caller as "result_url" (RESULT_OK). Back without a code returns RESULT_CANCELED.
 * <p/>
 * The frame source is the camera unless the system property "capture.image" names an image
 * file; then that file is decoded instead (used where there is no real camera, e.g. under
 * Robolectric).
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * When this property is non-empty the surface callback is never registered, so no camera is
     * opened.
     */
    public static final String FRAME_SOURCE_PROPERTY = "capture.image";
    public static final String RESULT_URL = "result_url";

    /**
     * Shared by every decode; all decode calls run on the decode thread, one after another.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Camera camera;
    /**
     * Set on the main thread once a result or failure is chosen; it also stops further frames from
     * being requested.
     */
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Restricts decoding to QR and common linear formats, which narrows each attempt;
        // TRY_HARDER trades speed for accuracy.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        root.addView(preview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(this);
        hint.setText("将二维码/条形码放入框内，即可自动扫描");
        hint.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 64 dp above the bottom edge, converted to pixels by the screen density.
        hintParams.bottomMargin = (int) (64 * getResources().getDisplayMetrics().density);
        root.addView(hint, hintParams);
        setContentView(root);

        // Started before either frame source is set up, because both post their work to
        // decodeHandler.
        decodeThread = new HandlerThread("capture-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());

        final String imagePath = System.getProperty(FRAME_SOURCE_PROPERTY);
        if (imagePath != null && imagePath.length() > 0) {
            decodeHandler.post(new Runnable() {
                @Override
                public void run() {
                    decodeImageFile(imagePath);
                }
            });
        } else {
            preview.getHolder().addCallback(this);
        }
    }

    private void decodeImageFile(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            fail("无法读取图片:" + path);
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // RGBLuminanceSource takes packed ARGB ints, one per pixel, row by row.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Result result = decode(new RGBLuminanceSource(width, height, pixels));
        if (result == null) {
            fail("未识别到二维码/条形码");
        } else {
            deliver(result.getText());
        }
    }

    private Result decode(LuminanceSource source) {
        try {
            // decodeWithState keeps the hints set in onCreate instead of resetting them on each
            // call; the reset in finally clears the reader's state for the next frame, whatever
            // the outcome.
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera == null) {
                fail("无法打开相机");
                return;
            }
            camera.setPreviewDisplay(holder);
            // The preview is displayed turned 90 degrees for portrait, while the frames delivered
            // to onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when the device lists it; otherwise the camera's
            // default mode stays.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.startPreview();
            // Asks for a single frame; the next one is requested only after a decode fails, so
            // frames never queue up behind the decoder.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException | RuntimeException e) {
            // Camera.open throws a RuntimeException when the camera is busy or the permission is
            // missing; this ends the screen with RESULT_CANCELED.
            fail("无法打开相机，请检查相机权限");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * One preview frame (NV21): its luminance plane is decoded off the main thread; when nothing
     * is found the next frame is asked for.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // A late callback after a result has been chosen is ignored.
        if (data == null || finished) {
            return;
        }
        // The preview size is read here, before posting, so the decode thread never touches the
        // camera.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // An NV21 buffer begins with the width*height luminance plane, which is the only
                // part PlanarYUVLuminanceSource reads here.
                Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
                if (result == null) {
                    // The preview is shown turned by 90 degrees, so a barcode held level on screen
                    // lies upright in the frame: try the luminance plane turned as well.
                    byte[] rotated = new byte[width * height];
                    for (int y = 0; y < height; y++) {
                        for (int x = 0; x < width; x++) {
                            // Clockwise quarter turn: source pixel (x, y) goes to row x, column
                            // height-1-y of a height-wide image; e.g. in a 640x480 frame pixel
                            // (0,0) lands at index 479.
                            rotated[x * height + height - y - 1] = data[y * width + x];
                        }
                    }
                    result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
                }
                if (result != null) {
                    deliver(result.getText());
                } else {
                    // The next frame is requested on the main thread, and not at all once the
                    // camera is released or a result has come.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (camera != null && !finished) {
                                camera.setOneShotPreviewCallback(CaptureActivity.this);
                            }
                        }
                    });
                }
            }
        });
    }

    private void deliver(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                // Only the first result or failure ends the activity; later posts return early.
                finished = true;
                setResult(RESULT_OK, new Intent().putExtra(RESULT_URL, text));
                finish();
            }
        });
    }

    private void fail(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                finished = true;
                Toast.makeText(CaptureActivity.this, message, Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so no further frame arrives while the camera is being
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing only when finishing keeps the camera open across ordinary pauses.
        if (isFinishing()) {
            releaseCamera();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
        // Stops the decode thread's looper; decode jobs still queued are dropped.
        decodeThread.quit();
    }
}
