package com.rennemex.dsscsdk.device;

import android.content.Context;

import com.rennemex.debug.log.Logger;
import com.rennemex.dsscsdk.controller.DeviceModel;
import com.rennemex.dsscsdk.driver.DeviceDriver;
import com.rennemex.dsscsdk.reader.CardReaderListener;
import com.rennemex.dsscsdk.reader.ReaderStateListener;
import com.rennemex.dsscsdk.support.HexUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SwipeSession keeps track of the swiper connection state and the card swipe info
 */

public class SwipeSession {

    //connection info
    private DeviceModel connection;

    private Context context;
    // Timeout detection timer
    private Timer timer;
    // Timeout timer task
    private TimerTask timeoutTask;
    // Timeout calculation
    private int elapsedSeconds = 0;
    //Timeout set
    private final int timeoutSeconds = 30;
    //connection state
    private boolean connected = false;
    //Trade flow list
    private HistoryStore configStore;

    //Device config load
    private DeviceConfigLoader recordStore;
    //CardReaderController
    private DeviceDriver driver;

    /**
     * Written by setTradeData and read by sendCardData on its worker thread when payment starts.
     */
    private String orderNo = "", amount = "", randomNumber = "";

    public SwipeSession(Context context) {
        this.context = context;
        configStore = ModuleLocator.lookup(HistoryStore.class);
        recordStore = ModuleLocator.lookup(DeviceConfigLoader.class);
    }

    //Connection timeout timer parameter
    private void startTimeout(final CardReaderListener listener) {
        // Resets the state so that a connected flag from an earlier connection cannot count for
        // this one.
        elapsedSeconds = 0;
        connected = false;
        // Cancelling both stops two tasks from counting the same session.
        if (timer != null) {
            timer.cancel();
        }
        if (timeoutTask != null) {
            timeoutTask.cancel();
        }

        // Daemon timer, so it never keeps the process alive.
        timer = new Timer(true);
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // Once onConnected sets connected, the next tick stops polling.
                if (connected) {
                    Logger.info("连接成功", "");
                    timer.cancel();
                    timeoutTask.cancel();
                } else if (elapsedSeconds >= timeoutSeconds) {
                    Logger.info("连接超时", "");
                    listener.notifyConnectTimeout();
                    timer.cancel();
                    timeoutTask.cancel();
                    // A timeout also cancels and closes the driver.
                    disconnect();
                }
                elapsedSeconds++;
            }
        };
        timer.schedule(timeoutTask, 0, 1000);
    }


    /**
     * Send trade data to the card reader
     */
    public void sendCardData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Until connect builds a driver there is nothing to send to.
                if (driver == null) return;

                //Random number conversion
                byte[] pinKey = HexUtils.fromHex(randomNumber);
                Logger.info("传入刷卡器数据：金额:%s,订单号:%s随机数:%s", amount, orderNo, randomNumber + "=" + HexUtils.toHex(pinKey));
                // The literal "amount" goes in as the order label, the order number goes in
                // originOrderNum, and the 30-second limit is reused as the payment timeout.
                driver.startPayment(amount, "amount", pinKey, orderNo, timeoutSeconds);
            }
        }).start();
    }

    /**
     * Connect to an external card reader to get ready for payment
     *
     * @param model    connection info
     * @param listener reading response listeners
     * @throws InvocationTargetException exception
     * @throws NoSuchMethodException     exception
     * @throws InstantiationException    exception
     * @throws IllegalAccessException    exception
     */
    public void connect(final DeviceModel model, final CardReaderListener listener) throws IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {

        //Start timing
        startTimeout(listener);
        // The timeout is already running here, so it is stopped below when the reader turns out
        // to be unsupported.
        connection = model;

        //dex
        Class dexCls = connection.swiperType.getSwiperClass();
        //Card swiper not compatible
        if (dexCls == null) {
            Logger.info("dexCls为空，不能进行后续操作！", "");
            timer.cancel();
            timeoutTask.cancel();
            listener.notifyError(-9999, "不支持此款刷卡器");
            return;
        }

        Logger.info("dexCls不为空，找到dex对象了！,%s", dexCls);

        // The driver class must declare a (Context, CardReaderListener) constructor; otherwise
        // NoSuchMethodException reaches the caller.
        Constructor localConstructor = dexCls.getDeclaredConstructor(Context.class, CardReaderListener.class);
        // Lets a non-public constructor be used.
        localConstructor.setAccessible(true);
        driver = (DeviceDriver) localConstructor.newInstance(context, listener);

        //Start connection
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (driver != null) {
                    // The state listener is installed on the worker thread, after the driver has
                    // been constructed.
                    listener.setStateListener(new ReaderStateListener() {
                        @Override
                        public void onConnected() {
                            //Read firmware version number
                            driver.getVersion();
                            // Set after getVersion returns; the timeout task polls this flag.
                            connected = true;
                        }

                        @Override
                        public void onSendRequested() {
                            //Start payment
                            sendCardData();
                        }

                        @Override
                        public void onRecordComplete() {
                            // Card swipe is completed, save this record
                            Logger.info("刷卡完成，保存此次记录","");
                            // Saves a copy made with true into the history store.
                            configStore.save(recordStore.copyDevice(model, true));
                        }
                    });
                } else {
                    Logger.debug("构造有参时失败！", "");
                }
                // Passes the 30-second limit and the device address.
                driver.connectDevice(timeoutSeconds, model.getAddress());
            }
        }).start();
    }

    /**
     * Set trade flow
     *
     * @param randomNumber random number
     * @param amount       amount
     * @param orderNo      order NO
     */
    public void setTradeData(String orderNo, String amount, String randomNumber) {
        this.orderNo = orderNo;
        this.amount = amount;
        this.randomNumber = randomNumber;
    }

    /**
     * Disconnect card reader and stop the timeout timer
     */
    public void disconnect() {

        // Teardown happens only once a driver exists, and it runs off the caller's thread.
        if (driver != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (timer != null) {
                        timer.cancel();
                    }

                    if (timeoutTask != null) {
                        timeoutTask.cancel();
                    }

                    if (driver != null) {
                        // Payment is cancelled before the reader is closed.
                        driver.cancel();
                        driver.close();
                    }
                }
            }).start();
        }
    }


}
