/* Stand-in for the SenseTime card SDK's ID card scan screen (not served). The card in front of the
 * camera comes from the settings stub.ocr.* (see cn.lansatec.stub.OcrSetting); extra
 * "com.sensetime.idcard.recognizeMode" (IDCardRecognizer.Mode) picks the side, the front when
 * absent. Success answers 1 with "com.sensetime.card.scanResult" (IDCard) and, when
 * "com.sensetime.card.rectifiedImage" is asked for, the card picture as JPEG bytes. A side with
 * no fields set is never recognised and the user leaves the camera: 0; stub.ocr.fail answers 0 too. */
package com.sensetime.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.lansatec.stub.OcrSetting;

public class IDCardActivity extends Activity {

    static final int RESULT_SCANNED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        boolean front = request.getSerializableExtra("com.sensetime.idcard.recognizeMode") != IDCardRecognizer.Mode.BACK;
        if (!OcrSetting.fail().isEmpty() || (front ? !OcrSetting.hasFront() : !OcrSetting.hasBack())) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String validity = OcrSetting.validFrom() + "-" + OcrSetting.validTo();
        IDCard card;
        Bitmap picture;
        if (front) {
            card = new IDCard(IDCard.Side.FRONT, OcrSetting.name(), OcrSetting.sex(), OcrSetting.nation(),
                    OcrSetting.birth(), OcrSetting.address(), OcrSetting.idNum(), null, null);
            picture = OcrSetting.cardImage(new String[]{OcrSetting.name(), OcrSetting.sex() + "  " + OcrSetting.nation(),
                    OcrSetting.birth(), OcrSetting.address(), "", "", OcrSetting.idNum()});
        } else {
            card = new IDCard(IDCard.Side.BACK, null, null, null, null, null, null, OcrSetting.authority(), validity);
            picture = OcrSetting.cardImage(new String[]{"", "", "", "", "", OcrSetting.authority(), validity});
        }
        Intent data = new Intent();
        data.putExtra("com.sensetime.card.scanResult", card);
        if (request.getBooleanExtra("com.sensetime.card.rectifiedImage", false)) {
            data.putExtra("com.sensetime.card.rectifiedImage", OcrSetting.jpeg(picture));
        }
        setResult(RESULT_SCANNED, data);
        finish();
    }
}
