package com.syvano.android.sdk.facerecognition.fppactivity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.megvii.livenessdetection.LivenessLicenseManager;
import com.syvano.android.sdk.facerecognition.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体检测. Detection runs on the Face++ liveness SDK, which needs its licence: without a cached
 * licence the screen shows the refusal and answers RESULT_OK with "result" = {"result": message,
 * "resultcode": R.string.liveness_license_failed}, which FaceRecognitionActivity treats as a
 * failure.
 */
public class LivenessActivity extends TitleActivity {

    private TextView tvMessage;

    @Override
    public void initViews() {
        setTitle_LC(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, "活体检测");
        tvMessage = new TextView(this);
        tvMessage.setGravity(Gravity.CENTER);
        setContent(tvMessage);
    }

    @Override
    public void initData() {
        LivenessLicenseManager licenseManager = new LivenessLicenseManager(this);
        if (licenseManager.checkCachedLicense() <= 0) {
            String message = "活体检测授权失败，无法进行人脸识别";
            tvMessage.setText(message);
            Intent data = new Intent();
            try {
                JSONObject result = new JSONObject();
                result.put("result", message);
                result.put("resultcode", R.string.liveness_license_failed);
                data.putExtra("result", result.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setResult(RESULT_OK, data);
        }
    }
}
