/* Stand-in for the SenseTime liveness library's API (not served): holds the images of the last
 * detection. The library is licence-gated and its stand-in licence always refuses, so no detection
 * runs and the list stays empty. */
package com.sensetime.library.liveness.liveness;

import java.util.ArrayList;
import java.util.List;

public class MotionLivenessApi {

    private static MotionLivenessApi instance;

    private final List<byte[]> lastDetectImages = new ArrayList<byte[]>();

    public static synchronized MotionLivenessApi getInstance() {
        if (instance == null) {
            instance = new MotionLivenessApi();
        }
        return instance;
    }

    public List<byte[]> getLastDetectImages() {
        return lastDetectImages;
    }

    /** Asks the licence server; the stand-in always refuses. */
    public LivenessCode checkLicense() {
        lastDetectImages.clear();
        return LivenessCode.ERROR_CHECK_LICENSE_FAIL;
    }
}
