/* Stand-in for the lansatec ID card OCR camera screen (not served). The card in front of the
 * camera comes from the settings stub.ocr.* (see cn.lansatec.stub.OcrSetting); extra "ocr_flag"
 * 1 reads the portrait side, 0 the national-emblem side. A side with no fields set is not
 * recognised and answers like a failure: resultCode 101. stub.ocr.fail: cancel leaves with
 * RESULT_CANCELED, timeout / fail / unsupported answer 101. */
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.lansatec.stub.OcrSetting;

public class OcrCameraActivity extends Activity {

    /** Extra holding the path of the picture taken of the card. */
    public static final String FILEPATH_KEY = "filepath";

    static final int RESULT_FAIL = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (OcrSetting.isCancel()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        boolean front = getIntent().getIntExtra("ocr_flag", 1) == 1;
        if (!OcrSetting.fail().isEmpty() || (front ? !OcrSetting.hasFront() : !OcrSetting.hasBack())) {
            setResult(RESULT_FAIL);
            finish();
            return;
        }
        Intent data = new Intent();
        Bitmap card;
        if (front) {
            data.putExtra("name", OcrSetting.name());
            data.putExtra("sex", OcrSetting.sex());
            data.putExtra("race", OcrSetting.nation());
            data.putExtra("id", OcrSetting.idNum());
            data.putExtra("birth", OcrSetting.birth());
            data.putExtra("address", OcrSetting.address());
            card = OcrSetting.cardImage(new String[]{OcrSetting.name(), OcrSetting.sex() + "  " + OcrSetting.nation(),
                    OcrSetting.birth(), OcrSetting.address(), "", "", OcrSetting.idNum()});
        } else {
            data.putExtra("authority", OcrSetting.authority());
            data.putExtra("validdate1", OcrSetting.validFrom());
            data.putExtra("validdate2", OcrSetting.validTo());
            card = OcrSetting.cardImage(new String[]{"", "", "", "", "", OcrSetting.authority(),
                    OcrSetting.validFrom() + "-" + OcrSetting.validTo()});
        }
        data.putExtra(FILEPATH_KEY, OcrSetting.save(this, front ? "idcard_front.jpg" : "idcard_back.jpg", card));
        setResult(RESULT_OK, data);
        finish();
    }
}
