/*
 * Adapts CAFSwiperController, created with mode argument 2, to DeviceDriver and relays its events
 * to a CardReaderListener. startPayment records the random number as hex text in hexData and
 * passes the amount through unscaled. onDecodeCompleted appends "FF" and that hex text to the
 * pinblock before forwarding. cancel, close and each decode write a log line. getVersion only
 * requests the KSN and returns null.
 */
package com.rennemex.dsscsdk.vendor;

import android.content.Context;

import com.anfu.anf01.lib.jifu.CAFSwiperController;
import com.anfu.anf01.lib.jifu.CSwiperStateChangedListener;
import com.anfu.anf01.lib.jifu.CTransType;
import com.rennemex.debug.log.Logger;
import com.rennemex.dsscsdk.driver.DeviceDriver;
import com.rennemex.dsscsdk.reader.CardReaderListener;

public class ShenZhou2CSwiper implements DeviceDriver {

    private CAFSwiperController controller;

    private CardReaderListener callback;

    /**
     * Written by startPayment and read by onDecodeCompleted; before the first payment it is empty,
     * so the pinblock gets only "FF" appended.
     */
    private String hexData = "";

    public ShenZhou2CSwiper(Context context, CardReaderListener callback) {
        this.callback = callback;
        controller = new CAFSwiperController(context, listener, 2);
    }

    /**
     * Two lowercase hex digits per byte. For example, 0x05 gives 5 + 256 = 261, which is "105" and
     * then "05"; 0xFF gives 511, which is "1ff" and then "ff". A null buffer throws
     * NullPointerException.
     */
    private String toHex(byte[] buffer) {
        StringBuilder sb = new StringBuilder(buffer.length);
        for (byte b : buffer) {
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }

    @Override
    public String getVersion() {
        // Fires the KSN request and discards its return value; the caller always gets null, and
        // the KSN is forwarded by onGetKsnCompleted.
        controller.getCSwiperKsn();
        return null;
    }

    @Override
    public void connectDevice(int timeoutSeconds, String address) {
        controller.connectBluetoothDevice(30000, address);
    }

    @Override
    public void startPayment(String amount, String terminal, byte[] randomNumber, String date, int counter) {
        // Recorded before the read starts, so the decode for this payment carries this payment's
        // random number.
        hexData = toHex(randomNumber);
        // Unlike ShenZhou1CSwiper, the amount string is not divided by 100 before it reaches
        // setAmount.
        controller.setAmount(amount, "", "156", CTransType.TRADE);
        // Raw random bytes and the default-charset bytes of date are sent, with 30000 as the last
        // argument.
        controller.startCSwiper(0, randomNumber, date.getBytes(), 30000);

    }

    @Override
    public void cancel() {
        // The log line is written before the stop call, so it appears even if stopCSwiper throws.
        Logger.log("stopCSwiper");
        controller.stopCSwiper();
    }

    @Override
    public void close() {
        Logger.log("disconnectBT");
        controller.disconnectBT();
    }

    CSwiperStateChangedListener listener = new CSwiperStateChangedListener() {

        @Override
        public void onBluetoothBounded() {
            callback.notifyBluetoothBounded();
        }

        @Override
        public void onBluetoothBounding() {
            callback.notifyBluetoothBounding();
        }

        @Override
        public void onBluetoothConnectFail() {
        }

        @Override
        public void onDecodeCompleted(
                String track1,
                String track2,
                String track3,
                int track1Length,
                int track2Length,
                int track3Length,
                String ksn,
                String cardNumber,
                String nameOnCard,
                String serviceCode,
                String track1Format,
                String track1EncryptedData,
                String track2EncryptedData,
                boolean track1Entrypted,
                String pinblock,
                String trackRandomNumber) {
            // Concatenating with "" turns a null ksn into the text "null" instead of passing null
            // to the logger.
            Logger.logf("onDecodeCompleted===刷卡完成，ksn=%s", "" + ksn);
            // The format is fixed at "-1", the pinblock gains "FF" followed by hexData, and the
            // tags are "FF00", "IC00" and "BS".
            callback.reportCardInfo(
                    track1,
                    track2,
                    track3,
                    track1Length,
                    track2Length,
                    track3Length,
                    ksn,
                    cardNumber,
                    nameOnCard,
                    serviceCode,
                    "-1",
                    track1EncryptedData,
                    track2EncryptedData,
                    track1Entrypted,
                    pinblock + "FF" + hexData,
                    trackRandomNumber,
                    "FF00",
                    "IC00",
                    "BS");
        }

        @Override
        public void onDecodeError() {
            callback.notifyDecodeError(-1);
        }

        @Override
        public void onDetectIcc() {
            callback.notifyDetectIC();
        }

        @Override
        public void onDetectStart() {
        }

        @Override
        public void onDetectTrack() {
            // A track detection is reported as waiting for a swipe, not as notifyDetectTrack.
            callback.notifyWaitingForSwipe();
        }

        @Override
        public void onDetecteError() {
            // Uses the same -1 decode error as onDecodeError, so both events look alike to the
            // callback.
            callback.notifyDecodeError(-1);
        }

        @Override
        public void onDetected() {
        }

        @Override
        public void onDeviceUnplugged() {
        }

        @Override
        public void onError(int code, String message) {
            // Only nonzero codes are forwarded; code 0 is dropped.
            if (code != 0) callback.notifyError(code, message);
        }

        @Override
        public void onGetKsnCompleted(String ksn) {
            callback.notifyKsnCompleted(ksn);
        }

        @Override
        public void onICResponse(int ins, byte[] request, byte[] response) {
        }

        @Override
        public void onInterrupted() {
            callback.notifyInterrupted();
        }

        @Override
        public void onTimeout() {
            callback.notifySwipeTimeout();
        }

        @Override
        public void onTradeCancel() {
            callback.notifyTradeCancel();
        }

        @Override
        public void onWaitingForCardSwipe() {
            callback.notifyWaitingForSwipe();
        }
    };
}
