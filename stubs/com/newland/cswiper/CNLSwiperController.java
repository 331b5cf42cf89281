/* Stand-in for the Newland CNL swiper SDK's controller (a Bluetooth card reader, not served): the card
 * comes from devicestub.CardSetting; events are posted to the main looper in the order the reader
 * gives them (bounding, bonded, KSN, waiting, decode completed or timeout/error). */
package com.newland.cswiper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import devicestub.CardSetting;

public class CNLSwiperController {

    private final CNLSwiperListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean waiting;
    /** Bumped by stop and disconnect so events of an abandoned read are dropped. */
    private int session;
    private String randomHex = "";

    public CNLSwiperController(Context context, CNLSwiperListener listener) {
        this.listener = listener;
    }

    public void connectBluetoothDevice(int timeoutSeconds, String address) {
        final int s = session;
        post(s, new Runnable() {
            @Override
            public void run() {
                listener.onBluetoothBounding();
                connected = true;
                listener.onBluetoothBounded();
            }
        });
    }

    public void getKSN() {
        post(session, new Runnable() {
            @Override
            public void run() {
                listener.onGetKsnCompleted(CardSetting.ksn());
            }
        });
    }

    public void setAmount(String amount, String amountDescribe, String currencyCode) {
    }

    public void startCSwiper(int mode, byte[] random, byte[] date, byte[] time, int timeoutSeconds) {
        randomHex = CardSetting.toHex(random);
        final int s = session;
        post(s, new Runnable() {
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
                    listener.onTimeout();
                } else if (CardSetting.failError()) {
                    waiting = false;
                    listener.onDecodeError();
                } else if (CardSetting.isIcCard()) {
                    listener.onDetectIcc();
                } else {
                    listener.onCardSwipeDetected();
                    listener.onDecodingStart();
                    decodeCompleted();
                }
            }
        });
    }

    /** Runs the EMV steps of the inserted chip card, then reports it. */
    public void doEmvApp() {
        post(session, new Runnable() {
            @Override
            public void run() {
                if (waiting) decodeCompleted();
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

    private void decodeCompleted() {
        waiting = false;
        String track2 = CardSetting.track2();
        listener.onDecodeCompleted("", track2, "", 0, track2.length(), 0, CardSetting.ksn(), CardSetting.pan(),
                CardSetting.holderName(), CardSetting.serviceCode(), CardSetting.isIcCard() ? "1" : "0", "",
                CardSetting.track2Hex(), false, CardSetting.pinBlock(), randomHex);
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
