/* Stand-in for the NFC payment SDK (com.nfcgo.ext, not served): the phone's NFC adapter is the real
 * Android one; the contactless card that is tapped comes from devicestub.CardSetting. A trade reports
 * its Card on the main looper; a timeout setting reports no card, an error setting a card that fails
 * checkValues. */
package com.nfcgo.ext;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;

import devicestub.CardSetting;

public class NFCPay {

    public enum PayType {
        TRADE
    }

    public interface ReadCardCallback {
        void result(Card card);
    }

    private static NFCPay instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Bumped by reset so a trade started before it reports nothing. */
    private int session;

    public static synchronized NFCPay getInstance() {
        if (instance == null) {
            instance = new NFCPay();
        }
        return instance;
    }

    public void reset() {
        session++;
    }

    public boolean isSupportNfc(Context context) {
        return NfcAdapter.getDefaultAdapter(context) != null;
    }

    /** Sends card taps to the activity as new intents while it is in front. */
    public void openNfc(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null) return;
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
        adapter.enableForegroundDispatch(activity, pending, null, null);
    }

    public void disableNFC(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter == null) return;
        adapter.disableForegroundDispatch(activity);
    }

    /** Reads the tapped card for a trade of the given 12-digit amount and transaction number. */
    public void NfcTrade(Intent intent, String key, final String amount, final String transNo,
                         final ReadCardCallback callback, PayType type) {
        final int s = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (s != session) return;
                if (CardSetting.failTimeout() || !CardSetting.hasCard()) {
                    callback.result(null);
                    return;
                }
                Card card = new Card();
                if (CardSetting.failError()) {
                    card.readError = "读卡失败";
                }
                card.cardNo = CardSetting.pan();
                card.expiry = CardSetting.expiry();
                card.track2 = CardSetting.track2();
                card.icData = CardSetting.icData();
                card.cardSeqNo = CardSetting.tlvValue(card.icData, "5F34");
                card.ksn = CardSetting.ksn();
                card.amount = amount == null ? "" : amount;
                card.transNo = transNo == null ? "" : transNo;
                callback.result(card);
            }
        });
    }
}
