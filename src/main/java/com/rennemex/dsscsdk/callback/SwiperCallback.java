/*
 * Callback interface a card reader reports to: connection changes, the wait for a card, the card
 * data once read, PIN steps, and the end of a sale by timeout, cancellation or error.
 */
package com.rennemex.dsscsdk.callback;

/**
 * Events of a {@link com.rennemex.dsscsdk.reader.CardReader}.
 */
public interface SwiperCallback {

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onWaitingForCard();

    void onTimeout();

    void onCancelled();

    /**
     * All card data arrives in one call as positional arguments, so swapping two String parameters
     * here still compiles but silently exchanges their values for every caller.
     */
    void onCardRead(String encTrack, String maskedPAN, String expiryDate,
                    int tk1Len, int tk2Len, int tk3Len,
                    String randomNumber, String iccData, String serialNo,
                    String cardSeqNo, String pinBlock, String psamId,
                    String terminalId, boolean isIC, String cardInfo,
                    String isOnline, String firmwareFlag, String icFlag, String deviceType);

    void onError(int code, String message);

    void onCardTypeDetected(String cardType);

    void onPinAccepted();

    void onPinFinished();
}
