/* Stand-in for the SenseID ID card OCR camera screen (not served). The card in front of the camera
 * comes from the settings stub.ocr.* (see cn.lansatec.stub.OcrSetting). Extras read:
 * extra_scan_side (1 front, 2 back, 0 either: the front), extra_key_require (bit mask of the fields
 * to return: 1 name, 2 sex, 4 nation, 8 birthday, 16 address, 32 number, 64 authority,
 * 128 validity), extra_is_only_name. A side with no fields set is never recognised and the scan
 * times out (9); stub.ocr.fail: cancel answers 0, timeout / fail / unsupported answer 9. */
package com.sensetime.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.lansatec.stub.OcrSetting;

public class IdCardActivity extends Activity {

    static final int RESULT_TIMEOUT = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (OcrSetting.isCancel()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent request = getIntent();
        boolean front = request.getIntExtra("extra_scan_side", 1) != 2;
        int require = request.getIntExtra("extra_key_require", 255);
        if (!OcrSetting.fail().isEmpty() || (front ? !OcrSetting.hasFront() : !OcrSetting.hasBack())) {
            setResult(RESULT_TIMEOUT);
            finish();
            return;
        }
        String source = OcrSetting.source().isEmpty() ? "NORMAL" : OcrSetting.source().toUpperCase();
        Intent data = new Intent();
        if (front) {
            data.putExtra("extra_card_side", 1);
            data.putExtra("extra_is_only_name", request.getBooleanExtra("extra_is_only_name", false));
            if ((require & 1) != 0) data.putExtra("extra_name", OcrSetting.name());
            if ((require & 2) != 0) data.putExtra("extra_sex", OcrSetting.sex());
            if ((require & 4) != 0) data.putExtra("extra_nation", OcrSetting.nation());
            if ((require & 8) != 0) data.putExtra("extra_birthday", OcrSetting.birth());
            if ((require & 16) != 0) data.putExtra("extra_address", OcrSetting.address());
            if ((require & 32) != 0) data.putExtra("extra_number", OcrSetting.idNum());
            Bitmap card = OcrSetting.cardImage(new String[]{OcrSetting.name(), OcrSetting.sex() + "  " + OcrSetting.nation(),
                    OcrSetting.birth(), OcrSetting.address(), "", "", OcrSetting.idNum()});
            data.putExtra("extra_front_image_source", source);
            data.putExtra("extra_front_result_image", OcrSetting.save(this, "senseid_front.jpg", card));
            data.putExtra("extra_photo_rect", OcrSetting.photoRect(card.getWidth(), card.getHeight()));
            data.putExtra("extra_name_rect", OcrSetting.nameRect(card.getWidth(), card.getHeight()));
            data.putExtra("extra_number_rect", OcrSetting.numberRect(card.getWidth(), card.getHeight()));
        } else {
            data.putExtra("extra_card_side", 2);
            if ((require & 64) != 0) data.putExtra("extra_authority", OcrSetting.authority());
            if ((require & 128) != 0) data.putExtra("extra_timelimit", OcrSetting.validFrom() + "-" + OcrSetting.validTo());
            Bitmap card = OcrSetting.cardImage(new String[]{"", "", "", "", "", OcrSetting.authority(),
                    OcrSetting.validFrom() + "-" + OcrSetting.validTo()});
            data.putExtra("extra_back_image_source", source);
            data.putExtra("extra_back_result_image", OcrSetting.save(this, "senseid_back.jpg", card));
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
