/* Stand-in for the MoFang (com.mf.mpos) CMF swiper controller (a Bluetooth card reader, not served):
 * the card comes from devicestub.CardSetting; events are posted to the main looper in the reader's
 * order (KSN, waiting, detect, decoding, decode completed, or swipe timeout / decode error). */
package com.mf.mpos.jf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mf.mpos.pub.CommEnum;

import devicestub.CardSetting;

public class CMFSwiperController {

    private final CMFSwiperStateChangedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean waiting;
    private int session;
    private String amount = "";

    public CMFSwiperController(Context context, CMFSwiperStateChangedListener listener) {
        this.listener = listener;
    }

    /** Links to the reader at the given address; false for an address that is not one. */
    public boolean connectBluetoothDevice(int timeout, String address) {
        connected = address != null && BluetoothAdapter.checkBluetoothAddress(address);
        return connected;
    }

    /** The KSN is returned and also reported through onGetKsnCompleted. */
    public String getCSwiperKsn() {
        final String ksn = connected ? CardSetting.ksn() : "";
        post(session, new Runnable() {
            @Override
            public void run() {
                listener.onGetKsnCompleted(ksn);
            }
        });
        return ksn;
    }

    public void restartCSwiper() {
        session++;
        waiting = false;
    }

    public void setAmount(String amount, String amountDescribe, String currencyCode, CommEnum.TRANSTYPE type) {
        this.amount = amount;
    }

    public void startCSwiper(int mode, byte[] random, byte[] date, int timeoutSeconds) {
        final String randomText = new String(random);
        post(session, new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onNoDeviceDetected();
                    return;
                }
                waiting = true;
                listener.onWaitingForCardSwipe();
                if (CardSetting.failTimeout() || !CardSetting.hasCard()) {
                    waiting = false;
                    listener.onSwipeCardTimeout();
                    return;
                }
                if (CardSetting.failError()) {
                    waiting = false;
                    listener.onDecodeError(-1);
                    return;
                }
                if (CardSetting.isIcCard()) {
                    listener.onDetectIC();
                } else {
                    listener.onDetectTrack();
                }
                listener.onDecodingStart();
                waiting = false;
                String track2 = CardSetting.track2();
                listener.onDecodeCompleted("", track2, "", 0, track2.length(), 0, CardSetting.ksn(),
                        CardSetting.pan(), CardSetting.holderName(), CardSetting.serviceCode(),
                        CardSetting.isIcCard() ? "1" : "0", CardSetting.icData(), CardSetting.track2Hex(), false,
                        CardSetting.pinBlock(), randomText);
            }
        });
    }

    public void stopCSwiper() {
        session++;
        if (waiting) {
            waiting = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTradeCancel();
                }
            });
        }
    }

    public void disconnectBT() {
        session++;
        waiting = false;
        connected = false;
    }

    private void post(final int s, final Runnable r) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (s == session) r.run();
            }
        });
    }
}
