/* Stand-in for the SenseTime card SDK's bank card scan screen (not served). The card in front of
 * the camera comes from the settings stub.ocr.cardno, bankname, cardname, cardtype, image (see
 * cn.lansatec.stub.OcrSetting). Success answers 1 with "com.sensetime.card.scanResult" (BankCard,
 * the issuer number being the first six digits) and, when "com.sensetime.card.rectifiedImage" is
 * asked for, the card picture as JPEG bytes. With no card number nothing is recognised and the
 * user leaves the camera: 0; stub.ocr.fail answers 0 too. */
package com.sensetime.bankcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.lansatec.stub.OcrSetting;

public class BankCardActivity extends Activity {

    static final int RESULT_SCANNED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!OcrSetting.fail().isEmpty() || !OcrSetting.hasBankCard()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String number = OcrSetting.cardNo();
        BankCard card = new BankCard(number, OcrSetting.bankName(), number.substring(0, Math.min(6, number.length())),
                OcrSetting.cardName(), OcrSetting.cardType());
        Intent data = new Intent();
        data.putExtra("com.sensetime.card.scanResult", card);
        if (getIntent().getBooleanExtra("com.sensetime.card.rectifiedImage", false)) {
            Bitmap picture = OcrSetting.cardImage(new String[]{OcrSetting.bankName(), OcrSetting.cardName(), "", "", number});
            data.putExtra("com.sensetime.card.rectifiedImage", OcrSetting.jpeg(picture));
        }
        setResult(RESULT_SCANNED, data);
        finish();
    }
}
