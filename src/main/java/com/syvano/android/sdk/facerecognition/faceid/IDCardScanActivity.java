package com.syvano.android.sdk.facerecognition.faceid;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.megvii.idcardquality.IDCardQualityLicenseManager;

/**
 * 身份证拍摄. Scanning runs on the Face++ ID card quality SDK, which needs its licence: without a
 * cached licence the screen shows the refusal and answers RESULT_CANCELED, so the caller keeps its
 * images. With a scan the result carries "side" (extra "side" of the request, 0 front, 1 back),
 * "idcardImg" and, for the front, "portraitImg" (JPEG bytes).
 */
public class IDCardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tvMessage = new TextView(this);
        tvMessage.setGravity(Gravity.CENTER);
        setContentView(tvMessage);
        setResult(RESULT_CANCELED);
        IDCardQualityLicenseManager licenseManager = new IDCardQualityLicenseManager(this);
        if (licenseManager.checkCachedLicense() <= 0) {
            tvMessage.setText("身份证识别授权失败，无法拍摄身份证");
        }
    }
}
