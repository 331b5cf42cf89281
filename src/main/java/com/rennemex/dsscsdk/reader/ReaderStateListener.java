package com.rennemex.dsscsdk.reader;

/**
 * A card reader state listener, controls the responsive behavior of the card reader
 */
public interface ReaderStateListener {
    /**
     * Fired by notifyBluetoothBounded; SwipeSession marks the connection live here.
     */
    void onConnected();
    void onSendRequested();
    void onRecordComplete();
}
