package com.rennemex.dsscsdk.vendor;

import android.content.Context;

import com.cylalix.impay.device.CWhtySwiperController;
import com.cylalix.impay.device.CWhtySwiperStateChangedListener;
import com.rennemex.dsscsdk.driver.DeviceDriver;
import com.rennemex.dsscsdk.reader.CardReaderListener;
import com.rennemex.dsscsdk.support.HexUtils;

/**
 * DeviceDriver on the in-tree CWhty controller with device type 2: the card is read without a
 * PIN (TianYu1CSwiper uses type 1, with the PIN keyed in on the reader).
 */
public class TianYu2CSwiper implements DeviceDriver {

    private CWhtySwiperController controller;

    private CardReaderListener callback;

    public TianYu2CSwiper(Context context, CardReaderListener callback) {
        this.callback = callback;
        controller = new CWhtySwiperController(context, listener, 2);
    }

    @Override
    public String getVersion() {
        // Only triggers the KSN read, whose result arrives in onGetKsnCompleted, and always
        // returns null.
        controller.getCSwiperKsn();
        return null;
    }

    @Override
    public void connectDevice(int timeoutSeconds, String address) {
        // Connects synchronously; the type argument is not used by the controller.
        controller.connectBluetoothDevice(timeoutSeconds, address);
    }

    @Override
    public void startPayment(String amount, String terminal, byte[] randomNumber, String date, int counter) {
        // The amount stays in cents: the controller packs its digits as BCD. The transaction type
        // is only logged by the controller.
        controller.setAmount(amount, "", "156", 0);
        // The order number is the trace number, read as hex text ("000001" gives 3 bytes); the
        // random bytes are appended to the MAC input, and the timeout is the PIN key time.
        controller.startCSwiper(0, HexUtils.fromHex(date), randomNumber, counter);
    }

    @Override
    public void cancel() {
        controller.stopCSwiper();
    }

    @Override
    public void close() {
        controller.disconnectBT();
    }

    CWhtySwiperStateChangedListener listener = new CWhtySwiperStateChangedListener() {

        @Override
        public void onBluetoothBounded() {
            callback.notifyBluetoothBounded();
        }

        @Override
        public void onBluetoothBounding() {
            callback.notifyBluetoothBounding();
        }

        @Override
        public void onDetectNoBlueTooth() {
        }

        @Override
        public void onGetKsnCompleted(String ksn) {
            callback.notifyKsnCompleted(ksn);
        }

        @Override
        public void onWaitingForCardSwipe() {
            callback.notifyWaitingForSwipe();
        }

        @Override
        public void onDetectIcc() {
            callback.notifyDetectIC();
        }

        @Override
        public void onDecodeCompleted(
                String formatId,
                String ksn,
                String encTracks,
                int track1Length,
                int track2Length,
                int track3Length,
                String randomNumber,
                String cardNumber,
                String expiryDate,
                String nameOnCard,
                String cardType,
                String mac,
                String icData,
                boolean isIc,
                String pinblock,
                String serviceId) {
            // Passed on by position like the other drivers: the card type slot gets "-1", the
            // PIN block goes to the slot the pay screen reads as the card password.
            callback.reportCardInfo(
                    formatId,
                    ksn,
                    encTracks,
                    track1Length,
                    track2Length,
                    track3Length,
                    randomNumber,
                    cardNumber,
                    expiryDate,
                    nameOnCard,
                    "-1",
                    mac,
                    icData,
                    isIc,
                    pinblock,
                    serviceId,
                    "FF00",
                    "IC00",
                    "BT");
        }

        @Override
        public void onDecodeError(int code) {
            callback.notifyDecodeError(code);
        }

        @Override
        public void onError(int code, String message) {
            callback.notifyError(code, message);
        }

        @Override
        public void onTimeout() {
            callback.notifySwipeTimeout();
        }

        @Override
        public void onTradeCancel() {
            callback.notifyTradeCancel();
        }
    };
}
