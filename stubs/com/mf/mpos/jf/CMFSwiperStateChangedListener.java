/* Stand-in for the MoFang (com.mf.mpos) reader SDK's listener (not served): the events MoFang1/2CSwiper handle. */
package com.mf.mpos.jf;

public interface CMFSwiperStateChangedListener {

    void onAudioDetectStart();

    void onAudioDetected();

    void onBluetoothBounded();

    void onBluetoothBounding();

    void onCardSwipeDetected();

    void onConnectTimeout();

    void onDecodeCompleted(String track1, String track2, String track3, int track1Length, int track2Length,
                           int track3Length, String ksn, String cardNumber, String nameOnCard, String serviceCode,
                           String track1Format, String track1EncryptedData, String track2EncryptedData,
                           boolean track1Entrypted, String pinblock, String trackRandomNumber);

    void onDecodeError(int errorType);

    void onDecodingStart();

    void onDetectIC();

    void onDetectIcc();

    void onDetectNoBlueTooth();

    void onDetectStart();

    void onDetectTrack();

    void onDetecteError();

    void onDetected();

    void onDevicePlugged();

    void onDeviceUnplugged();

    void onError(int code, String message);

    void onGetKsnCompleted(String ksn);

    void onICResponse(int ins, byte[] request, byte[] reponse);

    void onInterrupted();

    void onNoDeviceDetected();

    void onSwipeCardTimeout();

    void onTimeout();

    void onTradeCancel();

    void onWaitingForCardSwipe();

    void onWaitingForDevice();
}
