/*
 * DeviceDriver for a Bluetooth card reader controlled through CDcSwiperController. The constructor
 * creates the controller with stateListener and calls setInPutAble(false). connectDevice,
 * startPayment, cancel and close each map to a controller call. stateListener forwards the
 * controller's events to the CardReaderListener, most of them one to one.
 */
package com.rennemex.dsscsdk.vendor;

import android.content.Context;

import com.zaldalia.p27.lib.jifu.CDcSwiperController;
import com.zaldalia.p27.lib.jifu.CSwiperStateChangedListener;
import com.zaldalia.p27.lib.jifu.CTransType;
import com.rennemex.dsscsdk.reader.CardReaderListener;
import com.rennemex.dsscsdk.driver.DeviceDriver;

public final class DongLian1CSwiper implements DeviceDriver {

    private CardReaderListener callback;

    private CDcSwiperController controller;

    public DongLian1CSwiper(Context context, CardReaderListener callback){
        this.callback = callback;
        // stateListener is a field initializer, so it is already set when the controller is
        // created here, even though it is declared further down.
        controller = new CDcSwiperController(context,stateListener);
        controller.setInPutAble(false);
    }

    @Override
    public String getVersion() {
        // The version reported is the KSN that the controller returns.
        return controller.getCSwiperKsn();
    }

    @Override
    public void connectDevice(int timeoutSeconds, String address) {
        controller.connectBluetoothDevice(30000,address);
    }

    @Override
    public void startPayment(String amount, String otmAmount, byte[] tag, String pin, int timeout) {
        controller.setAmount(amount,otmAmount,"156",CTransType.TRADE);
        // pin is turned into bytes with the platform default charset, so a null pin throws
        // NullPointerException. The fixed 3 and 30000 go to the controller unchanged.
        controller.startCSwiper(3, tag, pin.getBytes(), 30000);
    }

    @Override
    public void cancel() {
        controller.stopCSwiper();
    }

    @Override
    public void close() {
        controller.disconnectBT();
    }

    private CSwiperStateChangedListener stateListener = new CSwiperStateChangedListener() {


        @Override
        public void onDecodeCompleted(String formatID, String qposId, String maskedPAN, int track1Length, int track2Length,int track3Length,String trackRandomNumber,String cardholderName, String expiryDate, String iccData,String deviceInfoText, String trackblock, String pinblock, boolean iccOrMcr, String macblock, String extra) {

            // The controller's values are passed on in its own order, with "-1", "FF00", "IC00"
            // and "BD" added as fixed values; DingHeCSwiper puts "BZ" in the last slot.
            callback.reportCardInfo(formatID,qposId,maskedPAN,track1Length,track2Length,track3Length,trackRandomNumber,cardholderName,expiryDate,iccData,"-1",trackblock,pinblock,iccOrMcr,macblock,extra,"FF00","IC00",

                    "BD");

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
        public void onDecodeError() {
            // The controller gives no code for a decode error, so -1 is sent.
            callback.notifyDecodeError(-1);
        }


        @Override
        public void onInterrupted() {
            callback.notifyInterrupted();
        }


        @Override
        public void onBluetoothBounding() {
            callback.notifyBluetoothBounding();
        }


        @Override
        public void onBluetoothBounded() {
            callback.notifyBluetoothBounded();
        }


        @Override
        public void onGetKsnCompleted(String ksn) {
            callback.notifyKsnCompleted(ksn);
        }


        @Override
        public void onDeviceUnplugged() {

        }


        @Override
        public void onError(int errorCode, String message) {
            // Error code 0 is dropped; any other code is forwarded with its message.
            if (errorCode != 0){
                callback.notifyError(errorCode,message);
            }
        }


        @Override
        public void onDetectTrack() {

        }


        @Override
        public void onDetected() {

        }


        @Override
        public void onDetectStart() {

        }


        @Override
        public void onDetectNoBlueTooth() {
            // Both a missing Bluetooth device and a timeout reach the listener as a connect
            // timeout.
            callback.notifyConnectTimeout();
        }


        @Override
        public void onDetecteError() {

        }


        @Override
        public void onTradeCancel() {
            callback.notifyTradeCancel();
        }


        @Override
        public void onTimeout() {
            callback.notifyConnectTimeout();
        }


        @Override
        public void onICResponse(int dataLen, byte[] caps, byte[] data) {

        }

    };

}
