/*
 * Adapts a Bluetooth card reader driven by CMFSwiperController to DeviceDriver and relays its
 * events to a CardReaderListener. The constructor initializes the static Controler SDK, with 0x00
 * as the last argument, before building the controller around the listener field. Each payment
 * restarts the reader, sets the amount and starts a read, and results return asynchronously
 * through onDecodeCompleted. cancel only stops the read and does not call Controler.ResetPos.
 * Forwarded card data carries the tags "FF00", "IC00" and "BF".
 */
package com.rennemex.dsscsdk.vendor;

import android.content.Context;

import com.rennemex.dsscsdk.driver.DeviceDriver;
import com.rennemex.dsscsdk.reader.CardReaderListener;
import com.rennemex.dsscsdk.support.HexUtils;
import com.mf.mpos.jf.CMFSwiperController;
import com.mf.mpos.jf.CMFSwiperStateChangedListener;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;

public final class MoFang2CSwiper implements DeviceDriver {

    private CMFSwiperController controller;

    private CardReaderListener callback;

    private boolean sdkInitialized = false;

    public MoFang2CSwiper(Context context, CardReaderListener callback) {
        this.callback = callback;
        if (!sdkInitialized) {
            // Init is static, so the SDK is configured before any controller exists; the third
            // argument is the only difference from the MoFang1CSwiper setup.
            Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH, 0x00);
            sdkInitialized = true;
        }
        // The listener field is set by its initializer before the constructor body runs, so the
        // controller is never handed null.
        controller = new CMFSwiperController(context, listener);
    }

    @Override
    public String getVersion() {
        // Returns the synchronous result of getCSwiperKsn, not a value delivered later by the
        // listener.
        return controller.getCSwiperKsn();
    }

    @Override
    public void connectDevice(int timeoutSeconds, String address) {
        // A fixed 0 goes in front of the address, and timeoutSeconds is not forwarded; a false
        // return leaves the callback silent.
        if (controller.connectBluetoothDevice(0, address)) {
            // Bounding is reported before bounded, and both are reported only after the connect
            // call has returned true.
            callback.notifyBluetoothBounding();
            callback.notifyBluetoothBounded();
        }
    }

    @Override
    public void startPayment(String amount, String terminal, byte[] randomNumber, String date, int counter) {
        // The order is always restart, then amount, then start. The amount string reaches
        // setAmount unscaled.
        controller.restartCSwiper();
        controller.setAmount(amount, "", "156", CommEnum.TRANSTYPE.FUNC_SALE);
        // The bytes of the random number's hex text are sent, not the raw bytes; date goes as its
        // default-charset bytes, and 60 is the final argument.
        controller.startCSwiper(0, HexUtils.toHex(randomNumber).getBytes(), date.getBytes(), 60);
    }

    @Override
    public void cancel() {
        if (controller != null) {
            // Stops the read only; unlike MoFang1CSwiper, no Controler.ResetPos follows.
            controller.stopCSwiper();
        }
    }

    @Override
    public void close() {
        if (controller != null) {
            controller.disconnectBT();
        }
    }

    /**
     * Callbacks read the enclosing callback field at event time. Events whose bodies are empty
     * produce no notification.
     */
    CMFSwiperStateChangedListener listener = new CMFSwiperStateChangedListener() {

        @Override
        public void onAudioDetectStart() {
        }

        @Override
        public void onAudioDetected() {
        }

        @Override
        public void onBluetoothBounded() {
            callback.notifyBluetoothBounded();
        }

        @Override
        public void onBluetoothBounding() {
            callback.notifyBluetoothBounding();
        }

        @Override
        public void onCardSwipeDetected() {
        }

        @Override
        public void onConnectTimeout() {
            // Connect timeouts and the generic onTimeout event both become notifyConnectTimeout;
            // onSwipeCardTimeout is reported separately.
            callback.notifyConnectTimeout();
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
            // Only when track1Format equals "3" is trackRandomNumber overwritten with "100103". A
            // null track1Format throws NullPointerException before anything is forwarded.
            if (track1Format.equals("3")) {
                trackRandomNumber = "100103";
            }
            // Every decoded field is forwarded in order, followed by the driver tags "FF00",
            // "IC00" and "BF".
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
                    track1Format,
                    track1EncryptedData,
                    track2EncryptedData,
                    track1Entrypted,
                    pinblock,
                    trackRandomNumber,
                    "FF00",
                    "IC00",
                    "BF");
        }

        @Override
        public void onDecodeError(int errorType) {
            callback.notifyDecodeError(errorType);
        }

        @Override
        public void onDecodingStart() {
            callback.notifyDecodingStart();
        }

        @Override
        public void onDetectIC() {
            callback.notifyDetectIC();
        }

        @Override
        public void onDetectIcc() {
            // Both IC detection events collapse into the same notifyDetectIC call.
            callback.notifyDetectIC();
        }

        @Override
        public void onDetectNoBlueTooth() {
        }

        @Override
        public void onDetectStart() {
        }

        @Override
        public void onDetectTrack() {
            callback.notifyDetectTrack();
        }

        @Override
        public void onDetecteError() {
        }

        @Override
        public void onDetected() {
        }

        @Override
        public void onDevicePlugged() {
        }

        @Override
        public void onDeviceUnplugged() {
        }

        @Override
        public void onError(int code, String message) {
            callback.notifyError(code, message);
        }

        @Override
        public void onGetKsnCompleted(String ksn) {
            callback.notifyKsnCompleted(ksn);
        }

        @Override
        public void onICResponse(int ins, byte[] request, byte[] reponse) {
            // Passes the instruction code together with the raw request and response bytes,
            // unchanged.
            callback.handleRawData(ins, request, reponse);
        }

        @Override
        public void onInterrupted() {
            callback.notifyInterrupted();
        }

        @Override
        public void onNoDeviceDetected() {
        }

        @Override
        public void onSwipeCardTimeout() {
            callback.notifySwipeTimeout();
        }

        @Override
        public void onTimeout() {
            callback.notifyConnectTimeout();
        }

        @Override
        public void onTradeCancel() {
            callback.notifyTradeCancel();
        }

        @Override
        public void onWaitingForCardSwipe() {
            callback.notifyWaitingForSwipe();
        }

        @Override
        public void onWaitingForDevice() {
        }
    };
}
