/* Stand-in for the SenseTime liveness sample's screen (not served). It stands on the licence-gated
 * liveness library, whose stand-in licence always refuses: the screen answers RESULT_CANCELED with
 * "extra_message" ERROR_CHECK_LICENSE_FAIL without opening the camera. */
package com.sensetime.sample.liveness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sensetime.library.liveness.liveness.LivenessCode;
import com.sensetime.library.liveness.liveness.MotionLivenessApi;

public class LivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LivenessCode code = MotionLivenessApi.getInstance().checkLicense();
        Intent data = new Intent();
        data.putExtra("extra_message", code.name());
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
