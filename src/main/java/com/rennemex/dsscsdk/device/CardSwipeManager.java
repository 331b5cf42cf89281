package com.rennemex.dsscsdk.device;

import android.content.Context;

import com.rennemex.debug.log.Logger;
import com.rennemex.dsscsdk.controller.DeviceModel;
import com.rennemex.dsscsdk.controller.SwiperFlags;
import com.rennemex.dsscsdk.reader.CardReaderListener;
import com.rennemex.dsscsdk.types.SwiperTypes;

import java.lang.reflect.InvocationTargetException;

/**
 * CardSwipeManager controls the swiper and manages swiper actions
 */
public class CardSwipeManager extends SwiperModule {

    private SwipeSession swipeSession;
    // Card reader interactive listening
    private CardReaderListener listener;
    //Device config load
    private DeviceConfigLoader recordStore;
    // card reader connection info
    private DeviceModel connection;

    //card info cache
    private DeviceModel cardInfo;

    public DeviceModel getCardInfo() {
        return cardInfo;
    }

    /**
     * Runs before any swipe call; swipeSession stays null until then, so startSwipe, pushTradeData
     * and stopSwipe all depend on it.
     */
    @Override
    protected void onInit(Context applicationContext) {
        swipeSession = new SwipeSession(applicationContext);
    }

    public CardSwipeManager() {
        super(CardSwipeManager.class.getSimpleName());
        recordStore = ModuleLocator.lookup(DeviceConfigLoader.class);
    }

    /**
     * Start a connection to the terminal or continue sending card swipe data
     *
     * @param flag  start swipe card type {@link SwiperFlags.SwiperFlag#FLAG_SWIPE_CONNECTION}
     *              or {@link SwiperFlags.SwiperFlag#FLAG_SWIPECARD_CONTINUE}
     * @param model connection info
     * @throws InvocationTargetException exception
     * @throws NoSuchMethodException     exception
     * @throws InstantiationException    exception
     * @throws IllegalAccessException    exception
     */
    public void startSwipe(SwiperFlags.SwiperFlag flag, DeviceModel model)
            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // Stored before the check below, so even a rejected model replaces the previous
        // connection.
        connection = model;

        Logger.info("进入刷卡", "");
        // setListener must be called first, because the listener is used here without a check.
        if (connection == null || connection.swiperType == null) {
            listener.onEvent("", "onInterrupted", "");
            Logger.info("抱歉，不支持该刷卡器！请查看:%s",
                    SwiperTypes.class.getSimpleName()
                            + "的刷卡器适配情况!");
            return;
        }

        // This snapshot is copied with false; SwipeSession saves a second copy made with true once
        // a record completes.
        cardInfo = recordStore.copyDevice(model, false);
        Logger.debug("连接对象:%s", connection.toString());
        // Any other flag only refreshes connection and cardInfo.
        if (SwiperFlags.SwiperFlag.FLAG_SWIPE_CONNECTION.equals(flag)) {
            // Start connection
            listener.onEvent("", "name", connection.getDeviceName());
            // Set before connect so that later events carry this transport type instead of the
            // "blueTooth" default.
            listener.setReaderType(connection.getTransportType());
            swipeSession.connect(connection, listener);
        } else if (SwiperFlags.SwiperFlag.FLAG_SWIPECARD_CONTINUE.equals(flag)) {
            //Continue sending card swipe information
            swipeSession.sendCardData();
        }
    }

    /**
     * Set card reader listener
     *
     * @param listener listener
     */
    public void setListener(CardReaderListener listener) {
        this.listener = listener;
    }

    /**
     * Set trade data to swipe
     *
     * @param randomNumber 随机数
     * @param amount       金额
     * @param orderNo      订单单号
     */
    public void pushTradeData(String orderNo, String amount, String randomNumber) {
        Logger.info("交易流水,%s", randomNumber);
        // Must happen before the session sends card data, since sendCardData reads these fields at
        // send time.
        swipeSession.setTradeData(orderNo, amount, randomNumber);
    }

    /**
     * Stop swipe card
     */
    public void stopSwipe() {
        swipeSession.disconnect();
    }
}
