/*
 * Callbacks that a card reader controller sends to its owner. They cover card read results,
 * waiting and detection states, Bluetooth pairing progress, errors, cancel and timeout, and raw IC
 * command exchanges.
 */
package com.zaldalia.p27.lib.jifu;

/**
 * Reader events reported by CDcSwiperController.
 */
public interface CSwiperStateChangedListener {

    /**
     * All the data of a completed read arrives in this one call: track lengths, masked number,
     * expiry, PIN block, chip data and MAC together.
     */
    void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
                           int track3Length, String randomNumber, String maskedPAN, String expiryDate,
                           String cardholderName, String cardType, String mac, String icData, boolean isIC,
                           String pinBlock, String serviceId);

    void onWaitingForCardSwipe();

    void onDetectIcc();

    void onDecodeError();

    void onInterrupted();

    void onBluetoothBounding();

    void onBluetoothBounded();

    void onGetKsnCompleted(String ksn);

    void onDeviceUnplugged();

    void onError(int errorCode, String message);

    void onDetectTrack();

    void onDetected();

    void onDetectStart();

    void onDetectNoBlueTooth();

    void onDetecteError();

    void onTradeCancel();

    void onTimeout();

    void onICResponse(int result, byte[] request, byte[] response);
}
