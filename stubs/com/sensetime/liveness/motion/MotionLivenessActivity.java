/* Stand-in for the SenseTime motion liveness SDK's screen (not served). The SDK is licence-gated
 * and the stand-in is a licence server that always refuses: the screen answers 8 (licence check
 * failed) without opening the camera, and no images are written to RESULT_PATH. */
package com.sensetime.liveness.motion;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;

public class MotionLivenessActivity extends Activity {

    /** Directory the captured images are written to; ends with a separator. */
    public static final String RESULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "sensetime" + File.separator + "liveness" + File.separator;

    static final int RESULT_LICENSE_FAIL = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_LICENSE_FAIL);
        finish();
    }
}
