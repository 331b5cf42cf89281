/*
 * Declares the calls an app uses to find, connect and drive a card reader. SwiperController
 * implements it as a singleton. isPayTypeSupported with PAY_SWIPE_CARD must come first, because it
 * builds the modules the other calls use.
 */
package com.rennemex.dsscsdk.controller;

import android.content.Context;

import com.rennemex.dsscsdk.controller.SwiperFlags.PayType;
import com.rennemex.dsscsdk.controller.SwiperFlags.SwiperFlag;

import java.util.ArrayList;

public interface SwiperApi {

    ArrayList<DeviceModel> findDevices(String fromHistDevice, int operate);

    void startSwipe(SwiperCallback sCallback);

    void sendData(String hexSrc, String fingerIsUsed, String fingerType);

    void sendFlag(SwiperFlag swiperFlag, DeviceModel deviceModel);

    boolean isPayTypeSupported(Context context, PayType payType);

    DeviceModel getCurrentDevice();

    void endSession();

    void stopSwipe();

    void setSessionEnabled(Context context, boolean isCheck);

}
