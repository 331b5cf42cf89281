/*
 * Connects the SwiperApi calls to the device modules. isPayTypeSupported with PAY_SWIPE_CARD must
 * run first: it loads the device config, opens history, and creates the finder, the swipe manager
 * and the Bluetooth scanner. Until then the fields those calls use are null. A typical flow is
 * startSwipe to scan with a callback, then sendFlag with the chosen device, which stops the scan
 * and starts the swipe on the matched model, and endSession to stop scanning.
 */
package com.rennemex.dsscsdk.controller;

import android.content.Context;

import com.rennemex.debug.log.Logger;
import com.rennemex.dsscsdk.controller.SwiperFlags.PayType;
import com.rennemex.dsscsdk.controller.SwiperFlags.SwiperFlag;
import com.rennemex.dsscsdk.bluetooth.BluetoothScanner;
import com.rennemex.dsscsdk.device.CardSwipeManager;
import com.rennemex.dsscsdk.device.DeviceConfigLoader;
import com.rennemex.dsscsdk.device.DeviceFinder;
import com.rennemex.dsscsdk.device.HistoryStore;
import com.rennemex.dsscsdk.device.ModuleLocator;

import java.util.ArrayList;

public final class SwiperController implements SwiperApi {

    private CardSwipeManager driver;
    private BluetoothScanner session;
    private DeviceFinder finder;
    private static SwiperController instance;
    private Context context;

    private SwiperController() {
    }

    /**
     * Lazily creates the single controller. It is synchronized so concurrent first calls get the
     * same instance.
     */
    public static synchronized SwiperApi getInstance() {
        if (null == instance) {
            instance = new SwiperController();
        }
        return instance;
    }

    /**
     * Setup runs only while driver is null. DeviceConfigLoader and HistoryStore are registered
     * before DeviceFinder is built, since DeviceFinder's constructor looks both up. It returns
     * true or throws; an empty config asset makes loadDevices throw.
     */
    private boolean initialize(Context con) {
        if (null == driver) {
            ModuleLocator.locate(con, DeviceConfigLoader.class).loadDevices();
            ModuleLocator.locate(con, HistoryStore.class);
            finder = ModuleLocator.locate(con, DeviceFinder.class);
            driver = ModuleLocator.locate(con, CardSwipeManager.class);
            session = new BluetoothScanner(con);
        }
        return true;
    }

    private boolean warnNfcUnsupported() {
        Logger.log("暂不支持NFC支付", "");
        return false;
    }

    @Override
    public ArrayList<DeviceModel> findDevices(String fromHistDevice, int operate) {
        return finder.listDevices(fromHistDevice, operate);
    }

    @Override
    public void setSessionEnabled(Context context, boolean isCheck) {
        if (session != null) {
            session.setFilterEnabled(isCheck);
        }
    }

    @Override
    public void startSwipe(SwiperCallback sCallback) {
        // The same callback receives the swipe manager's events and the scan's results. A null
        // callback only logs and starts nothing.
        if (null != sCallback) {
            driver.setListener(sCallback);
            session.scan(true, sCallback);
        } else {
            Logger.log("Controller->find()->ISwiperImpl为null!!", "");
        }
    }

    @Override
    public void stopSwipe() {
        driver.stopSwipe();
        Logger.log("正在停止刷卡器", "");
    }

    @Override
    public void sendFlag(SwiperFlag swiperFlag, DeviceModel deviceModel) {
        try {
            // Scanning is stopped before the swipe starts. matchDevice yields null when no
            // configured filter and SwiperType fit the name. Any exception from these calls is
            // printed and not passed on.
            session.scan(false, null);
            driver.startSwipe(swiperFlag, finder.matchDevice(deviceModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendData(String hexSrc, String amount, String random) {
        driver.pushTradeData(hexSrc, amount, random);
    }

    @Override
    public boolean isPayTypeSupported(Context context, PayType payType) {
        // Only PAY_SWIPE_CARD can return true, after storing the context and running initialize.
        // PAY_NFC logs and returns false, and PAY_ACCOUNT falls through to false.
        if (payType.equals(PayType.PAY_SWIPE_CARD)) {
            this.context = context;
            return initialize(this.context);
        } else if (payType.equals(PayType.PAY_NFC)) {
            return warnNfcUnsupported();
        }
        return false;
    }

    @Override
    public DeviceModel getCurrentDevice() {
        return driver.getCardInfo();
    }

    @Override
    public void endSession() {
        if (null != session) {
            session.scan(false, null);
        }
    }
}
