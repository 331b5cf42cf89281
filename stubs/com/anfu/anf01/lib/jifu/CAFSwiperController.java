/* Stand-in for the AnFu (com.anfu.anf01) CAF swiper controller (a Bluetooth card reader, not served):
 * the card comes from devicestub.CardSetting; events are posted to the main looper in the reader's
 * order (bounding, bonded, KSN, waiting, detect, decode completed, or timeout / decode error). */
package com.anfu.anf01.lib.jifu;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import devicestub.CardSetting;

public class CAFSwiperController {

    private final CSwiperStateChangedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private boolean waiting;
    private int session;

    public CAFSwiperController(Context context, CSwiperStateChangedListener listener, int mode) {
        this.listener = listener;
    }

    public void connectBluetoothDevice(int timeoutMillis, final String address) {
        post(session, new Runnable() {
            @Override
            public void run() {
                listener.onBluetoothBounding();
                if (address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
                    connected = true;
                    listener.onBluetoothBounded();
                } else {
                    listener.onBluetoothConnectFail();
                }
            }
        });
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

    public void setAmount(String amount, String amountDescribe, String currencyCode, CTransType type) {
    }

    public void startCSwiper(int mode, final byte[] random, byte[] date, int timeoutMillis) {
        post(session, new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onError(-2, "设备未连接");
                    return;
                }
                waiting = true;
                listener.onWaitingForCardSwipe();
                if (CardSetting.failTimeout() || !CardSetting.hasCard()) {
                    waiting = false;
                    listener.onTimeout();
                    return;
                }
                if (CardSetting.failError()) {
                    waiting = false;
                    listener.onDecodeError();
                    return;
                }
                if (CardSetting.isIcCard()) {
                    listener.onDetectIcc();
                } else {
                    listener.onDetected();
                }
                waiting = false;
                String track2 = CardSetting.track2();
                listener.onDecodeCompleted("", track2, "", 0, track2.length(), 0, CardSetting.ksn(),
                        CardSetting.pan(), CardSetting.holderName(), CardSetting.serviceCode(),
                        CardSetting.isIcCard() ? "1" : "0", CardSetting.icData(), CardSetting.track2Hex(), false,
                        CardSetting.pinBlock(), CardSetting.toHex(random));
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
