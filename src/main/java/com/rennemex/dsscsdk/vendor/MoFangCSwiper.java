/*
 * Adapts a vendor card-reader SDK to the CardReader interface. An anonymous listener forwards each
 * vendor event to the SwiperCallback given to the constructor, and the interface methods call into
 * the vendor object built with that listener. Connection, card wait, timeout, cancel, card data,
 * errors and card-type events all reach the app through this listener. startSale issues the vendor
 * calls for a sale, and onPinEntered reports the PIN only when the vendor call returns true.
 */
package com.rennemex.dsscsdk.vendor;

import android.content.Context;

import com.rennemex.dsscsdk.callback.SwiperCallback;
import com.rennemex.dsscsdk.reader.CardReader;
import com.mf.mpos.a.b;

final public class MoFangCSwiper implements CardReader {
    /**
     * The no-argument a() and b() have empty bodies, so those vendor events reach no callback.
     */
    b sdkListener = new b() {
            @Override
            public void a() {

            }

            @Override
            public void b() {

            }

            @Override
            public void c() {
                callback.onDeviceConnected();
            }

            @Override
            public void d() {
                callback.onDeviceDisconnected();
            }

            @Override
            public void e() {
                callback.onWaitingForCard();
            }

            @Override
            public void f() {
                callback.onTimeout();
            }

            @Override
            public void g() {
                callback.onCancelled();
            }

            //读卡结果
            @Override
            public void a(String encTrack, String maskedPAN, String expiryDate,
                           int tk1Len, int tk2Len, int tk3Len,
                           String randomNumber, String iccData, String serialNo,
                           String cardSeqNo, String pinBlock, String psamId,
                           String terminalId, boolean isIC, String cardInfo,
                           String isOnline) {
                // The vendor's card fields pass through unchanged, with three fixed trailing
                // strings appended after isOnline.
                callback.onCardRead(encTrack, maskedPAN, expiryDate, tk1Len, tk2Len, tk3Len,
                        randomNumber, iccData, serialNo, cardSeqNo, pinBlock, psamId, terminalId,
                        isIC, cardInfo, isOnline, "FF00", "IC00", "BD");
            }

            @Override
            public void a(int msg, String info) {
                callback.onError(msg,info);
            }

            @Override
            public void a(String cardType) {
                callback.onCardTypeDetected(cardType);
            }
        };


        private SwiperCallback callback;
        private com.mf.mpos.a.a sdk;
        private boolean sdkInitialized = false;


    public MoFangCSwiper(Context context,SwiperCallback cb) {
        callback = cb;
        if (!sdkInitialized) {
            com.mf.mpos.c.b.a(context, com.mf.mpos.c.a_2.b.BLUETOOTH);
            sdkInitialized = true;
        }
        sdk = new com.mf.mpos.a.a(context, sdkListener);
    }

    @Override
    public String getSerialNumber() {
        return sdk.c();
    }

    @Override
    public void onPinEntered(int reserv1,String encPin) {
        // Only a true result produces callbacks: onPinAccepted, then onPinFinished. On false the
        // caller hears nothing.
        if(sdk.a(0,encPin)){
            callback.onPinAccepted();
            callback.onPinFinished();
        }
    }

    @Override
    public void startSale(String amount, String reserv, byte[] cardNo, String sessionKey, int timeout) {
        sdk.a();
        sdk.a(amount, "", "156", com.mf.mpos.c.a_2.i.FUNC_SALE);

        // The cardNo bytes are turned into hex text. That text's bytes and the sessionKey's bytes,
        // both in the platform default charset, go to the vendor call with the timeout.
        String encPin = com.rennemex.dsscsdk.support.HexUtils.toHex(cardNo);
        sdk.a(0, encPin.getBytes(), sessionKey.getBytes(), timeout);
    }

    @Override
    public boolean isSupported(String deviceName) {
        return false;
    }

    @Override
    public void disconnect() {
        if (sdk!=null){
            sdk.b();
        }
    }

    @Override
    public void release() {
        if (sdk!=null){
            sdk.d();

        }
    }
}
