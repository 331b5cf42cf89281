/* Stand-in for the MoFang (com.mf.mpos) reader SDK's short-named reader object (a Bluetooth card
 * reader, not served), as MoFangCSwiper uses it: a() restart, a(amount...) amount, a(mode, random,
 * key, timeout) read, a(int, pin) PIN, b() disconnect, c() serial number, d() release. The card comes
 * from devicestub.CardSetting; events go to the main looper. */
package com.mf.mpos.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import devicestub.CardSetting;

public class a {

    private final b listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected = true;
    private boolean waiting;
    private boolean cardRead;
    private int session;

    public a(Context context, b listener) {
        this.listener = listener;
        post(session, new Runnable() {
            @Override
            public void run() {
                listener.c();
            }
        });
    }

    /** Reader serial number. */
    public String c() {
        return CardSetting.serialNo();
    }

    /** Takes the PIN block keyed in on the phone for the card just read. */
    public boolean a(int reserved, String encPin) {
        return connected && cardRead && encPin != null && encPin.length() > 0;
    }

    public void a() {
        session++;
        waiting = false;
        cardRead = false;
    }

    public void a(String amount, String amountDescribe, String currencyCode, com.mf.mpos.c.a_2.i type) {
    }

    public void a(int mode, byte[] random, byte[] key, int timeoutSeconds) {
        final String randomText = new String(random);
        post(session, new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.a(-1, "设备未连接");
                    return;
                }
                waiting = true;
                listener.e();
                if (CardSetting.failTimeout() || !CardSetting.hasCard()) {
                    waiting = false;
                    listener.f();
                    return;
                }
                if (CardSetting.failError()) {
                    waiting = false;
                    listener.a(-2, "读卡失败");
                    return;
                }
                boolean ic = CardSetting.isIcCard();
                listener.a(ic ? "IC" : "MAG");
                waiting = false;
                cardRead = true;
                String sn = CardSetting.serialNo();
                listener.a(CardSetting.track2Hex(), CardSetting.maskedPan(), CardSetting.expiry(), 0,
                        CardSetting.track2().length(), 0, randomText, CardSetting.icData(), sn,
                        CardSetting.tlvValue(CardSetting.icData(), "5F34"), CardSetting.pinBlock(), sn, "", ic,
                        CardSetting.pan(), ic ? "1" : "0");
            }
        });
    }

    public void b() {
        session++;
        if (waiting) {
            waiting = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.g();
                }
            });
        }
        if (connected) {
            connected = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.d();
                }
            });
        }
    }

    public void d() {
        session++;
        waiting = false;
        cardRead = false;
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
