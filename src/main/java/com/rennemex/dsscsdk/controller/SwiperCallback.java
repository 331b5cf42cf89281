package com.rennemex.dsscsdk.controller;

import com.rennemex.debug.log.Logger;
import com.rennemex.dsscsdk.reader.CardReaderListener;

/**
 * The default handlers only log. onDeviceChanged does nothing unless a subclass overrides it.
 */
public abstract class SwiperCallback extends CardReaderListener {

    @Override
    public void onError(String cmd, String errorCode, String errorDescription) {
        Logger.log("onError,action=%s,msg=%s", errorCode, errorDescription);
    }

    @Override
    public void onUpdate(String cmd, String operate, String message) {
        Logger.log("onUpdate,action=%s,msg=%s", operate, message);
    }

    public void onDeviceChanged(DeviceModel dev, boolean isSuccess) {
    }
}
