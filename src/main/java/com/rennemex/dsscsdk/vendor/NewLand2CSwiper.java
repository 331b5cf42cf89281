/*
 * Wraps CNLSwiperController as a DeviceDriver and passes its listener events on to a
 * CardReaderListener. connectDevice starts a Bluetooth connection with a fixed 30 and drops any
 * exception. When bonding completes, the listener requests the KSN and then notifies the callback.
 * An IC card detection hands control to doEmvApp. Decoded data is forwarded with the format forced
 * to "-1", and onError lets only two codes through.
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

public class NewLand2CSwiper implements DeviceDriver {

    private CNLSwiperController controller;

    private CardReaderListener callback;

    public NewLand2CSwiper(Context context, CardReaderListener callback) {
        this.callback = callback;
        // The field initializer has already set listener before the constructor body, so it is
        // non-null here.
        controller = new CNLSwiperController(context, listener);
    }

    @Override
    public String getVersion() {
        // Always null; this driver reports no version.
        return null;
    }

    @Override
    public void connectDevice(int timeoutSeconds, String address) {
        try {
            // timeoutSeconds is replaced by 30, and exceptions are caught and dropped, so the
            // caller learns of failures only through listener events, if any.
            controller.connectBluetoothDevice(30, address);
        } catch (Exception e) {

        }
    }

    @Override
    public void startPayment(String amount, String terminal, byte[] randomNumber, String date, int counter) {
        // Builds a twelve-digit yyMMddHHmmss timestamp of the current local time; Locale.US keeps
        // the digits ASCII.
        String currentDate = new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(Calendar.getInstance().getTime());
        controller.setAmount(amount, "", "156");
        // Raw random-number bytes are passed, date is decoded from hex text by ISOUtils.hex2byte,
        // and the current time, converted by HexUtils.fromHex, is added as an extra argument
        // before the final 30.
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
            // The KSN is requested before the callback learns of the bond; the answer comes back
            // through onGetKsnCompleted.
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
            // "-1" takes the format slot, as in ShenZhou1CSwiper. "FF00", "IC00", "BY" identify
            // this driver.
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
                    "FF00",
                    "IC00",
                    "BY");
        }

        @Override
        public void onDecodeError() {
            // The no-argument SDK error is reported with the code -1.
            callback.notifyDecodeError(-1);
        }

        @Override
        public void onDecodingStart() {
        }

        @Override
        public void onDetectIcc() {
            callback.notifyDetectIC();
            // The callback is notified before doEmvApp starts EMV processing for the detected chip
            // card.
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
            // The only timeout this listener receives is treated as a swipe timeout.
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
