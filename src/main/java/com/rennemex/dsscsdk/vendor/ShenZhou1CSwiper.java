/*
 * Adapts CAFSwiperController, created with mode argument 1, to DeviceDriver and relays its events
 * to a CardReaderListener. startPayment stores the random number as hex text in hexData, divides
 * the amount by 100 and starts a read. onDecodeCompleted then adds "FF" and that hex text to the
 * pinblock it forwards. getVersion only sends the KSN request and returns null.
 */
package com.rennemex.dsscsdk.vendor;

import android.content.Context;

import com.anfu.anf01.lib.jifu.CAFSwiperController;
import com.anfu.anf01.lib.jifu.CSwiperStateChangedListener;
import com.anfu.anf01.lib.jifu.CTransType;
import com.rennemex.dsscsdk.driver.DeviceDriver;
import com.rennemex.dsscsdk.reader.CardReaderListener;

import java.math.BigDecimal;

public class ShenZhou1CSwiper implements DeviceDriver {

    private CAFSwiperController controller;

    private CardReaderListener callback;

    /**
     * Hex text of the random number from the latest startPayment, written there and read in
     * onDecodeCompleted. It stays empty until the first payment, so an earlier decode forwards
     * just pinblock + "FF".
     */
    private String hexData = "";

    public ShenZhou1CSwiper(Context context, CardReaderListener callback) {
        this.callback = callback;
        controller = new CAFSwiperController(context, listener, 1);
    }

    /**
     * Gives two lowercase hex characters per byte. Adding 0x100 forces a three-digit result whose
     * leading 1 is dropped, which keeps the leading zero: 0x0A gives 266, then "10a", then "0a";
     * -1 gives 255 + 256 = 511, then "1ff", then "ff".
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
        // The KSN request is sent and its return value ignored; null is always returned, and the
        // listener forwards the KSN in onGetKsnCompleted.
        controller.getCSwiperKsn();
        return null;
    }

    @Override
    public void connectDevice(int timeoutSeconds, String address) {
        controller.connectBluetoothDevice(30000, address);
    }

    @Override
    public void startPayment(String amount, String terminal, byte[] randomNumber, String date, int counter) {
        // hexData is written before the read starts, so the decode for this payment appends this
        // payment's random number.
        hexData = toHex(randomNumber);
        // divide the amount by 100 and give it two decimal places
        String montonary = new BigDecimal(amount).divide(new BigDecimal(100)).setScale(2).toString();
        // Worked examples for the scaled amount: "1234" gives 12.34, and "100" gives 1, then
        // "1.00". An amount such as "1.5" gives 0.015, which setScale(2) cannot hold without
        // rounding, so it throws ArithmeticException. Non-numeric text throws
        // NumberFormatException.
        controller.setAmount(montonary, "", "156", CTransType.TRADE);
        // The raw random bytes are sent, date goes as its default-charset bytes, and 30000 is the
        // final argument.
        controller.startCSwiper(0, randomNumber, date.getBytes(), 30000);
    }

    @Override
    public void cancel() {
        controller.stopCSwiper();
    }

    @Override
    public void close() {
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
            // The format is forced to "-1" and the pinblock is extended with "FF" plus hexData; a
            // null pinblock appears as the text "null". The tags are "MF00", "MI00" and "MS".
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
                    "MF00",
                    "MI00",
                    "MS");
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
            // Track detection is reported as waiting for a swipe, the same call that
            // onWaitingForCardSwipe makes.
            callback.notifyWaitingForSwipe();
        }

        @Override
        public void onDetecteError() {
            // Detect errors and decode errors both become notifyDecodeError(-1), so the callback
            // cannot tell them apart.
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
            // Code 0 is never forwarded; every other code reaches the callback.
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
