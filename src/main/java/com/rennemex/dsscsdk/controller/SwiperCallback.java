package com.rennemex.dsscsdk.controller;

import com.rennemex.debug.log.Logger;
import com.rennemex.dsscsdk.reader.CardReaderListener;

/**
 * The default handlers only log. onDeviceChanged does nothing unless a subclass overrides it.
 */
public abstract class SwiperCallback extends CardReaderListener {

    public void onError(String cmd, String errorCode, String errorDescription) {
        Logger.log("onError,action=%s,msg=%s", errorCode, errorDescription);
    }

    public void onUpdate(String cmd, String operate, String message) {
        Logger.log("onUpdate,action=%s,msg=%s", operate, message);
    }

    public void onDeviceChanged(DeviceModel dev, boolean isSuccess) {
    }

    /**
     * Bluetooth is off or a scan is already running: the scan ends at once with no device.
     */
    public void onScanUnavailable() {
        onDeviceChanged(null, true);
    }

    /**
     * No order was handed to the swipe screen, so the trade is reported as cancelled.
     */
    public void onOrderInfoMissing() {
        notifyTradeCancel();
    }
}
