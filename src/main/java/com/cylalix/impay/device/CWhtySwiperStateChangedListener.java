/*
 * Declares the reader events an implementer is told about: waiting for a swipe, Bluetooth steps,
 * errors, timeouts, cancel, the KSN, and the decoded card data. Every method returns void, so
 * information flows only from the reporter to the implementer.
 */
package com.cylalix.impay.device;

/**
 * Reader events reported by CWhtySwiperController.
 */
public interface CWhtySwiperStateChangedListener {

    void onWaitingForCardSwipe();

    void onError(int errorCode, String message);

    void onBluetoothBounding();

    void onBluetoothBounded();

    void onDetectNoBlueTooth();

    void onGetKsnCompleted(String ksn);

    void onTradeCancel();

    void onTimeout();

    void onDetectIcc();

    void onDecodeError(int errorCode);

    /**
     * Every card field arrives as its own parameter, so adding a field changes this signature and
     * every implementation.
     */
    void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
                           int track3Length, String randomNumber, String maskedPAN, String expiryDate,
                           String cardholderName, String cardType, String mac, String icData, boolean isIC,
                           String pinBlock, String serviceId);
}
