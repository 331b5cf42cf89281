/*
 * Adapts a Bluetooth card reader driven by CMFSwiperController to the DeviceDriver contract, and
 * turns the controller's state events into CardReaderListener calls. The constructor runs the
 * static Controler.Init first and then builds the controller around the listener field.
 * startPayment resets the reader, sets the amount and starts a read. Decoded card data arrives
 * later through onDecodeCompleted, which forwards it with three fixed tag strings added. cancel
 * stops the read and resets the device, and close drops the Bluetooth link.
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

public final class MoFang1CSwiper implements DeviceDriver {

    private CMFSwiperController controller;

    private CardReaderListener callback;

    private boolean sdkInitialized = false;

    public MoFang1CSwiper(Context context, CardReaderListener callback) {
        this.callback = callback;
        if (!sdkInitialized) {
            // The static SDK setup runs before the controller is created, with Bluetooth as the
            // only connect mode. MoFang2CSwiper makes the same call with 0x00 as the last
            // argument.
            Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH, 0x15);
            sdkInitialized = true;
        }
        // listener is a field initializer, so it is already assigned when this constructor body
        // runs and the controller receives a built listener.
        controller = new CMFSwiperController(context, listener);
    }

    @Override
    public String getVersion() {
        // Returns whatever getCSwiperKsn yields at once; no listener event is involved.
        return controller.getCSwiperKsn();
    }

    @Override
    public void connectDevice(int timeoutSeconds, String address) {
        // The address is passed with a fixed 0 first argument and timeoutSeconds is not passed on;
        // the callback hears nothing unless the call returns true.
        if (controller.connectBluetoothDevice(0, address)) {
            // Both events are sent back to back, bounding first, so a callback that expects
            // bounding before bounded sees that order even though the connect call has already
            // finished.
            callback.notifyBluetoothBounding();
            callback.notifyBluetoothBounded();
        }
    }

    @Override
    public void startPayment(String amount, String terminal, byte[] randomNumber, String date, int counter) {
        // The steps run in this order on every payment: restart, then amount, then start.
        // setAmount takes the amount string as given, with no scaling.
        controller.restartCSwiper();
        controller.setAmount(amount, "", "156", CommEnum.TRANSTYPE.FUNC_SALE);
        // The random number is turned into hex text and the bytes of that text are sent, not the
        // raw bytes; date is sent as its bytes in the platform default charset.
        controller.startCSwiper(0, HexUtils.toHex(randomNumber).getBytes(), date.getBytes(), 60);
    }

    @Override
    public void cancel() {
        // stopCSwiper ends the current read, and ResetPos then resets through the static Controler
        // that the constructor initialized. The null check only guards against a controller that
        // was never built.
        if (controller != null) {
            controller.stopCSwiper();
            Controler.ResetPos();
        }
    }

    @Override
    public void close() {
        if (controller != null) {
            controller.disconnectBT();
        }
    }

    /**
     * The anonymous listener reaches callback through the enclosing instance on each event. Events
     * with empty bodies are dropped without notice.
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
            // This one and onTimeout both map to notifyConnectTimeout. Swipe timeouts have their
            // own callback in onSwipeCardTimeout.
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
            // When track1Format is "3", the reader's random number is replaced by the fixed string
            // "100103" before forwarding. A null track1Format would throw NullPointerException
            // here.
            if (track1Format.equals("3")) trackRandomNumber = "100103";
            // Decoded fields pass through in their received order; the last three literals,
            // "MF00", "MI00" and "MF", tag results from this driver.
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
                    "MF00",
                    "MI00",
                    "MF");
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
            // onDetectIC and onDetectIcc both end in notifyDetectIC, so the callback cannot tell
            // which one fired.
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
            // The instruction code and the raw request and response bytes are handed over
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
