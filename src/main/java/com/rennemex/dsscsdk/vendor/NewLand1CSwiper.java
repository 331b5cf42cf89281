/*
 * Wraps CNLSwiperController as a DeviceDriver and relays its listener events to a
 * CardReaderListener. connectDevice starts a Bluetooth connection and drops any exception. After
 * bonding, the listener asks the controller for the KSN before telling the callback. Detecting an
 * IC card triggers doEmvApp on the controller. Decoded data is forwarded with the format field
 * forced to "-1", and errors are filtered by code.
 */
package com.rennemex.dsscsdk.vendor;

import android.content.Context;

import com.rennemex.dsscsdk.driver.DeviceDriver;
import com.rennemex.dsscsdk.reader.CardReaderListener;
import com.rennemex.dsscsdk.support.HexUtils;
import com.newland.cswiper.CNLSwiperController;
import com.newland.cswiper.CNLSwiperListener;
import com.newland.mtype.util.ISOUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NewLand1CSwiper implements DeviceDriver {

    private CNLSwiperController controller;

    private CardReaderListener callback;

    public NewLand1CSwiper(Context context, CardReaderListener callback) {
        this.callback = callback;
        // listener is assigned by its field initializer before this line, so the controller
        // receives a built listener.
        controller = new CNLSwiperController(context, listener);
    }

    @Override
    public String getVersion() {
        // No version is available from this driver; callers get null every time.
        return null;
    }

    @Override
    public void connectDevice(int timeoutSeconds, String address) {
        try {
            // The fixed value 30 is passed in place of timeoutSeconds. Any exception is caught and
            // dropped, so a failed attempt produces no callback from this method.
            controller.connectBluetoothDevice(30, address);
        } catch (Exception e) {

        }
    }

    @Override
    public void startPayment(String amount, String terminal, byte[] randomNumber, String date, int counter) {
        // Current local time as twelve digits in the form yyMMddHHmmss, with a two-digit year and
        // a 24-hour clock; Locale.US keeps the digits ASCII.
        String currentDate = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(Calendar.getInstance().getTime());
        controller.setAmount(amount, "", "156");
        // The random number goes in as raw bytes and date is parsed as hex text by
        // ISOUtils.hex2byte. The current time is added as a further argument after
        // HexUtils.fromHex, and 30 is the last argument.
        controller.startCSwiper(0, randomNumber, ISOUtils.hex2byte(date), HexUtils.fromHex(currentDate), 30);
    }

    @Override
    public void cancel() {
        controller.stopCSwiper();
    }

    @Override
    public void close() {
        controller.disconnectBT();
    }

    CNLSwiperListener listener = new CNLSwiperListener() {

        @Override
        public void onBluetoothBounded() {
            // The KSN request is sent before the bounded notification; the listener forwards the
            // reply in onGetKsnCompleted.
            controller.getKSN();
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
            // "-1" fills the format slot, as in ShenZhou1CSwiper.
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
                    pinblock,
                    trackRandomNumber,
                    "MF00",
                    "MI00",
                    "MY");
        }

        @Override
        public void onDecodeError() {
            // This SDK's decode error carries no code, so the callback always receives -1.
            callback.notifyDecodeError(-1);
        }

        @Override
        public void onDecodingStart() {
        }

        @Override
        public void onDetectIcc() {
            // The callback hears about the chip card first, and only then does doEmvApp continue
            // the IC flow on the controller.
            callback.notifyDetectIC();
            controller.doEmvApp();
        }

        @Override
        public void onDetectNoBlueTooth() {
        }

        @Override
        public void onDeviceDetected() {
        }

        @Override
        public void onDevicePlugged() {
        }

        @Override
        public void onDeviceUnplugged() {
        }

        @Override
        public void onError(int code, String message) {
            // only codes -4 and -5 are passed on, all others are ignored
            if (code == -4 || code == -5) {
                callback.notifyError(code, message);
            }
        }

        @Override
        public void onGetKsnCompleted(String ksn) {
            callback.notifyKsnCompleted(ksn);
        }

        @Override
        public void onInterrupted() {
            callback.notifyInterrupted();
        }

        @Override
        public void onNoDeviceDetected() {
        }

        @Override
        public void onTimeout() {
            // The single timeout event is reported as a swipe timeout, not a connect timeout.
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

        @Override
        public void onWaitingForDevice() {
        }
    };
}
