/* Stand-in for the AnFu (com.anfu.anf01) reader SDK's listener (not served): the events ShenZhou1/2CSwiper handle. */
package com.anfu.anf01.lib.jifu;

public interface CSwiperStateChangedListener {

    void onBluetoothBounded();

    void onBluetoothBounding();

    void onBluetoothConnectFail();

    void onDecodeCompleted(String track1, String track2, String track3, int track1Length, int track2Length,
                           int track3Length, String ksn, String cardNumber, String nameOnCard, String serviceCode,
                           String track1Format, String track1EncryptedData, String track2EncryptedData,
                           boolean track1Entrypted, String pinblock, String trackRandomNumber);

    void onDecodeError();

    void onDetectIcc();

    void onDetectStart();

    void onDetectTrack();

    void onDetecteError();

    void onDetected();

    void onDeviceUnplugged();

    void onError(int code, String message);

    void onGetKsnCompleted(String ksn);

    void onICResponse(int ins, byte[] request, byte[] response);

    void onInterrupted();

    void onTimeout();

    void onTradeCancel();

    void onWaitingForCardSwipe();
}
