/* Stand-in for the lansatec bank card OCR camera screen (not served). The card in front of the
 * camera comes from the settings stub.ocr.cardno, bankname, cardname, cardtype, image (see
 * cn.lansatec.stub.OcrSetting). With no card number nothing is recognised: resultCode 109.
 * stub.ocr.fail: cancel leaves with RESULT_CANCELED, unsupported answers 108 (poor picture or card
 * not supported), timeout / fail answer 109 (scan error). */
package cn.lansatec.libproject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.lansatec.stub.OcrSetting;

public class LansatecBankCardOCRActivity extends Activity {

    static final int RESULT_UNSUPPORTED = 108;
    static final int RESULT_ERROR = 109;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (OcrSetting.isCancel()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (OcrSetting.isUnsupported()) {
            setResult(RESULT_UNSUPPORTED);
            finish();
            return;
        }
        if (!OcrSetting.fail().isEmpty() || !OcrSetting.hasBankCard()) {
            setResult(RESULT_ERROR);
            finish();
            return;
        }
        Intent data = new Intent();
        data.putExtra("cardNum", OcrSetting.cardNo());
        data.putExtra("bankName", OcrSetting.bankName());
        data.putExtra("cardName", OcrSetting.cardName());
        data.putExtra("cardType", OcrSetting.cardType());
        Bitmap card = OcrSetting.cardImage(new String[]{OcrSetting.bankName(), OcrSetting.cardName(), "", "",
                OcrSetting.cardNo()});
        data.putExtra("cardPath", OcrSetting.save(this, "bankcard.jpg", card));
        setResult(RESULT_OK, data);
        finish();
    }
}
