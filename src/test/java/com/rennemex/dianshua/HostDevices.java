package com.rennemex.dianshua;

import android.content.ContentResolver;
import android.graphics.ImageDecoder;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaStore;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's devices under Robolectric (named in robolectric.properties, so every run, the start
 * command's too, has them): the camera, the recorder, the gallery and the image file decoder.
 */
public final class HostDevices {

    private HostDevices() {
    }

    /** The host's camera sees the picture in the file the setting stub.camera.photo names. */
    @Implements(Camera.class)
    public static class FileCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                jpeg.onPictureTaken(Files.readAllBytes(Paths.get(System.getProperty("stub.camera.photo"))), null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The host's recorder has recorded the file the setting stub.camera.video names. */
    @Implements(MediaRecorder.class)
    public static class FileRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            super.stop();
            try {
                Files.copy(Paths.get(System.getProperty("stub.camera.video")), Paths.get(getOutputPath()),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The host's gallery: keeps the path of each image put in it. */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery extends ShadowMediaStore.ShadowImages.ShadowMedia {
        static final List<String> images = new ArrayList<>();

        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
            images.add(path);
            return "content://media/external/images/media/" + images.size();
        }
    }

    /**
     * The host (Robolectric 4.18) lacks SDK 35's file decoder that ImageView.setImageURI uses: it
     * reads the file as a stream.
     */
    @Implements(className = "android.graphics.ImageDecoder", isInAndroidSdk = false, minSdk = 28)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation(minSdk = 31)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[8192], src);
        }
    }
}
