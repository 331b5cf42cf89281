/* Stand-in for the Newland CNL swiper SDK's listener (not served): the events NewLand1/2CSwiper handle. */
package com.newland.cswiper;

public interface CNLSwiperListener {

    void onBluetoothBounded();

    void onBluetoothBounding();

    void onCardSwipeDetected();

    void onDecodeCompleted(String track1, String track2, String track3, int track1Length, int track2Length,
                           int track3Length, String ksn, String cardNumber, String nameOnCard, String serviceCode,
                           String track1Format, String track1EncryptedData, String track2EncryptedData,
                           boolean track1Entrypted, String pinblock, String trackRandomNumber);

    void onDecodeError();

    void onDecodingStart();

    void onDetectIcc();

    void onDetectNoBlueTooth();

    void onDeviceDetected();

    void onDevicePlugged();

    void onDeviceUnplugged();

    void onError(int code, String message);

    void onGetKsnCompleted(String ksn);

    void onInterrupted();

    void onNoDeviceDetected();

    void onTimeout();

    void onTradeCancel();

    void onWaitingForCardSwipe();

    void onWaitingForDevice();
}
