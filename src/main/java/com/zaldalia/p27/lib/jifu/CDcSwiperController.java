/*
 * Runs a card-reader transaction over a Bluetooth link held by BlueManager and reports every
 * outcome through a CSwiperStateChangedListener. Public calls check their input, set the shared
 * isTransfering busy flag and post numbered messages to mHandler. A request message starts a
 * worker thread that calls BlueManager, stores the reply map in the shared resMap and posts a
 * paired result message. That result message runs a deal method on the handler's thread, which
 * reports errors, goes back to waiting for a card, or chains to MAC calculation and
 * onDecodeCompleted. Callers must run setAmount and getCSwiperKsn before startCSwiper; firmware
 * checks and upload run in AsyncTasks backed by SharedFile and ServiceImp.
 */
package com.zaldalia.p27.lib.jifu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.zaldalia.p27.lib.WebAPI.ServiceImp;
import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.BlueStateListener;
import com.zaldalia.p27.lib.inter.IResult;
import com.zaldalia.p27.lib.model.BlueManager;
import com.zaldalia.p27.lib.model.UpGradeEntity;
import com.zaldalia.p27.lib.util.DCCharUtils;
import com.zaldalia.p27.lib.util.Global;
import com.zaldalia.p27.lib.util.SharedFile;

import java.util.HashMap;
import java.util.Map;

/**
 * All flows share resMap, readCardMode and isTransfering. Entry points test isTransfering, so a
 * second device exchange is refused or skipped while one is marked as running.
 */
public class CDcSwiperController {
    private final String TAG = "CDcSwiperControll";
    private String mAmount = "";
    private String mAmountDescribe = "";
    private String mCurrencyCode = "";
    /**
     * Starts as NONE, which startCSwiper rejects. setAmount must first store TRADE or QUERY; any
     * other non-NONE type is accepted there but later refused by startCSwiper.
     */
    private CTransType mTransactionType = CTransType.NONE;

    /**
     * Private copies made by startCSwiper. mRandom goes to the card-read calls and mAppendData is
     * the input to calcMac.
     */
    private byte[] mRandom;
    private byte[] mAppendData;

    private BlueManager mBlueManager;

    private Context mContext;
    private CSwiperStateChangedListener mSwiperListener;
    private int mSwipeTimeOut = 0;

    /**
     * The mode sent to the device and later used to pick the MAC result type. It is 0x03 while
     * waiting for a card, 0x01 on the magnetic-track path, 0x02 on the IC path, 0x05 when the card
     * code is 0x03, and 0x04 when a track reply has status "0005".
     */
    private char readCardMode = 0x03;

    /**
     * Busy flag. It is set by the entry points and by deal methods that chain a new step, and
     * cleared by each result message, errorHandler, the connect listener or an AsyncTask's
     * onPostExecute.
     */
    private boolean isTransfering = false;
    /**
     * Written by a worker thread just before it posts its result message, then read by the deal
     * method that message triggers. The message order is what hands the map from one thread to the
     * other.
     */
    private Map<String, String> resMap = null;
    /**
     * Set by stopCSwiper when no blocking swipe wait is running. The device-info and magnetic-read
     * workers check it after their call and send a cancel instead of posting their result.
     */
    private boolean isCancleTrade;
    /**
     * True only while the blocking startCSwiper device call runs, so stopCSwiper can send a cancel
     * at once instead of setting a flag.
     */
    private boolean isStartCSwipe;

    /**
     * 2 for TRADE and 4 for QUERY, set in startCSwiper. It is passed to the PBOC calls and to
     * getPinBlock.
     */
    private int tradeType;
    /**
     * Built with no Looper, so it runs on the thread that created the controller. Messages come in
     * pairs: the request number (1011, 1013, 1021, 1023, 1025, 1027, 1049, 1064) starts a worker
     * thread, and the next number clears isTransfering and parses resMap. 1063 has no result
     * message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stays null for result messages; only request cases create a thread, which is started
            // after the switch.
            Thread thread = null;
            switch (msg.what) {
                case 1011:
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = mBlueManager.getDeviceInfo();
                            if (isCancleTrade) {
                                cancleTrade();
                                isCancleTrade = false;
                            } else {
                                mHandler.sendEmptyMessage(1012);
                            }
                        }
                    });
                    break;
                case 1012:
                    isTransfering = false;
                    dealDeviceInfo(resMap);
                    break;
                case 1027:
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends the online-result TLV that sendOnlineProcessResult stored in
                            // mPbocTwoTlv.
                            resMap = mBlueManager.dealPBOCStandTrans_Two(null, mPbocTwoTlv);
                            mHandler.sendEmptyMessage(1028);
                        }
                    });
                    break;
                case 1028:
                    isTransfering = false;
                    dealPBOCTransTwoTLV(resMap);
                    break;
                case 1013:
                    // The listener hears of the wait before the blocking call starts on the
                    // worker.
                    mSwiperListener.onWaitingForCardSwipe();
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DCCharUtils.showLogD(TAG, "startCSwiper()::readCardMode>>>" + (readCardMode & 0xff));
                            // These flags bracket the blocking call, so stopCSwiper only takes the
                            // send-only cancel path while the device is really waiting for a card.
                            isStartCSwipe = true;
                            resMap = mBlueManager.startCSwiper(mAmount, readCardMode, mSwipeTimeOut);
                            isStartCSwipe = false;
                            mHandler.sendEmptyMessage(1014);
                        }
                    });
                    break;
                case 1014:
                    isTransfering = false;
                    dealOpenDevice(resMap);
                    break;
                case 1021:
                    // Set before the worker starts because getPinBlock passes readCardMode to the
                    // device.
                    readCardMode = 0x01;
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = mBlueManager.readUPCard(mRandom);
                            // PIN entry runs on the same worker right after the read. If it fails,
                            // no result message is posted and only the busy flag is cleared, so
                            // the flow stops here; getPinBlock may already have sent
                            // onTradeCancel.
                            boolean success = getPinBlock();
                            if (success) {
                                if (isCancleTrade) {
                                    cancleTrade();
                                    isCancleTrade = false;
                                } else {
                                    mHandler.sendEmptyMessage(1022);
                                }
                            } else { //获取密码失败则返回
                                isTransfering = false;
                            }

                        }
                    });
                    break;
                case 1022:
                    isTransfering = false;
                    getTrackInfoTLV(resMap);
                    break;
                case 1025:
                    // IC path: the PBOC call gets tradeType, the amount pair and mRandom, then PIN
                    // entry follows as on the magnetic path.
                    readCardMode = 0x02;
                    DCCharUtils.showLogE(TAG, "mAmount>>>1>>>" + mAmount);
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = mBlueManager.dealPBOCStandTrans(tradeType, mAmountDescribe, mAmount, mRandom);
                            boolean success = getPinBlock();
                            if (success) {
                                mHandler.sendEmptyMessage(1026);
                            } else { //获取密码失败则返回
                                isTransfering = false;
                            }
                        }
                    });
                    break;
                case 1026:
                    isTransfering = false;
                    dealPBOCTransTLV(resMap);
                    break;
                case 1064:
                    // Path for card code 0x03. It uses the _RFCard PBOC call and then gives the
                    // same result handling as the IC path.
                    readCardMode = 0x05;
                    DCCharUtils.showLogE(TAG, "mAmount>>>1>>>" + mAmount);
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            resMap = mBlueManager.dealPBOCStandTrans_RFCard(tradeType, mAmountDescribe, mAmount, mRandom);
                            boolean success = getPinBlock();
                            if (success) {
                                mHandler.sendEmptyMessage(1065);
                            } else { //获取密码失败则返回
                                isTransfering = false;
                            }
                        }
                    });
                    break;
                case 1065:
                    isTransfering = false;
                    dealPBOCTransTLV(resMap);
                    break;
                case 1023:
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A full cancel: the 1024 result clears the busy flag afterwards.
                            mBlueManager.cancleTrans();
                            mHandler.sendEmptyMessage(1024);
                        }
                    });
                    break;
                case 1024:
                    isTransfering = false;
                    break;
                case 1049:
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The MAC covers the mAppendData copy from startCSwiper. Its 1050
                            // result builds the final decoded-card report.
                            resMap = mBlueManager.calcMac(0, mAppendData, false);
                            mHandler.sendEmptyMessage(1050);
                        }
                    });
                    break;

                case 1050:
                    isTransfering = false;
                    dealMacTLV(resMap);
                    break;
                case 1063:
                    thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Only sends the cancel. No result message follows, so isTransfering
                            // is left as it is.
                            mBlueManager.cancleTrans_onlySend();
                        }
                    });
                    break;
                default:
                    break;
            }

            if (null != thread) {
                thread.start();
            }
        }

    };

    private boolean isInit = false;

    private String mKSN = "";
    private String mDSN = "";
    private boolean inPutAble;
    /**
     * Receives connection events from BlueManager. conDeviceState clears the busy flag that
     * connectBluetoothDevice set; state 1 reports onBluetoothBounded and any other state reports
     * onDetectNoBlueTooth.
     */
    private BlueStateListener mDeviceListener = new BlueStateListener() {

        @Override
        public void scanDeviceState(int scanState, DcBleDevice bDevice) {

        }

        @Override
        public void conDeviceState(int connectState, DcBleDevice device) {
            isTransfering = false;
            switch (connectState) {
                case 1:
                    mSwiperListener.onBluetoothBounded();
                    break;
                default:
                    mSwiperListener.onDetectNoBlueTooth();
                    break;
            }
        }

        @Override
        public void deviceNoConnect() {
        }
    };

    /**
     * checkError posts here, so error callbacks reach the listener on this handler's thread even
     * when checkError runs on a worker. Codes 0, 1 and 2 become listener errors 1, 1019 and 1007;
     * every message also clears isTransfering.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mSwiperListener != null) {
                switch (msg.what) {
                    case 0:
                        mSwiperListener.onError(1, "数据错误");
                        break;
                    case 1:
                        mSwiperListener.onError(1019, "指令超时");
                        break;
                    case 2:
                        mSwiperListener.onError(1007, "卡操作错误");
                        break;
                }
            }
            isTransfering = false;
        }
    };

    /**
     * mDeviceListener is a field initializer, so it already exists when BlueManager is created
     * here.
     */
    public CDcSwiperController(Context context, CSwiperStateChangedListener swiperListener) {
        mContext = context;
        mSwiperListener = swiperListener;
        mBlueManager = BlueManager.creatBlueManager(mContext, mDeviceListener);
    }

    /**
     * When false, getPinBlock skips the device PIN request and succeeds with an empty pinBlock.
     */
    public void setInPutAble(boolean inPutAble) {
        this.inPutAble = inPutAble;
    }

    public boolean isConnected() {
        if (mBlueManager != null) {
            return mBlueManager.isConnected();
        }
        return false;
    }

    /**
     * Returns true when the caller must stop: the device is not connected, or another exchange is
     * running. Error 1016 is reported in both cases.
     */
    private boolean checkPOSStatus() {
        boolean ret = false;
        String tips = null;
        if (!isConnected()) {
            tips = new String("请先连接设备");
            ret = true;
        } else if (isTransfering) {
            tips = new String("设备正在通信");
            ret = true;
        }

        if (true == ret) {
            mSwiperListener.onError(1016, tips);
        }

        return ret;
    }

    /**
     * True only for "0000". Statuses "0001" to "0003" post an error through errorHandler. "0008",
     * null and any other value return false with nothing reported.
     */
    private boolean checkError(String state) {
        boolean ret = false;
        if ("0001".equals(state)) {
            errorHandler.sendEmptyMessage(0);
        } else if ("0002".equals(state)) {
            errorHandler.sendEmptyMessage(1);
        } else if ("0003".equals(state)) {
            errorHandler.sendEmptyMessage(2);
        } else if ("0008".equals(state)) {

        } else {
            if ("0000".equals(state)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * A null or empty name, or type 0, is rejected with 1001. If an exchange is already running
     * the call is silently ignored; otherwise the busy flag stays set until conDeviceState clears
     * it.
     */
    public void connectBluetoothDevice(int type, String deviceName) {
        if (deviceName == null || deviceName.compareTo("") == 0) {
            mSwiperListener.onError(1001, new String("参数错误"));
        } else {
            if (type == 0) {
                mSwiperListener.onError(1001, new String("参数错误"));
                return;
            }

            if (!isTransfering) {
                isTransfering = true;
                mSwiperListener.onBluetoothBounding();
                mBlueManager.startConnect(deviceName, type);
            }
        }
    }

    /**
     * Blocks on the device call. It returns the map only when its "0000" status is "0000";
     * otherwise it returns null, and any exception is swallowed and also gives null.
     */
    private Map<String, String> getDeviceInfoData() {
        try {
            DCCharUtils.showLogD(TAG, "enter getDeviceInfo ......");
            Map<String, String> resMap = mBlueManager.getDeviceInfo();
            if (resMap == null) {
                DCCharUtils.showLogD(TAG, "getDeviceInfo...resMap is null");
                mSwiperListener.onError(1, new String("数据错误"));
                return null;
            }

            String status = resMap.get("0000");
            if (!checkError(status)) {
                return null;
            }
            return resMap;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns "" when the device-info map lacks "0C". A null device-info map throws inside the try
     * and also gives "". Otherwise it returns the get59 reply's "03" value when that reply's
     * status is "0000".
     */
    private String get59() {
        try {
            Map<String, String> deviceInfo = getDeviceInfoData();
            if (Global.isEmpty(deviceInfo.get("0C"))) return "";
            DCCharUtils.showLogD(TAG, "get59 ......");
            Map<String, String> resMap = mBlueManager.get59();
            String res = resMap.get("0000");
            String result = "";
            if (checkError(res)) {
                result = resMap.get("03");
                DCCharUtils.showLogI("BlueManager", "59-------" + result);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Status "0001" and "0002" end processing early. After that, "01" becomes mDSN if non-empty
     * and "07" becomes mKSN. "02" sets isInit: a first char of 0 means initialised, any other
     * first char reports 1004 and stops. If "0B" is present and not two characters long, the
     * method returns without the success callback.
     */
    private void dealDeviceInfo(Map<String, String> resMap) {
        DCCharUtils.showLogD(TAG, "dealDeviceInfo...");
        String status = resMap.get("0000");

        if ("0001".equals(status)) {
            mSwiperListener.onError(1005, new String("发送数据失败"));
            return;
        } else if ("0002".equals(status)) {
            mSwiperListener.onTimeout();
            return;
        }

        String tms = resMap.get("01");
        if (tms != null && tms.length() > 0) {
            mDSN = tms;
        }

        String initFlag = resMap.get("02");
        if (initFlag != null) {
            if (initFlag.charAt(0) != 0x00) {
                isInit = false;
                mSwiperListener.onError(1004, new String("没有个人化设备"));
                return;
            } else {
                isInit = true;
            }
        }

        String ksn = resMap.get("07");
        if (ksn != null) {
            mKSN = ksn;
        }

        String appVer = resMap.get("0B");
        if (appVer != null) {
            if (appVer.length() != 2) {
                return;
            }
        }

        // Success is reported only when isInit is true. If "02" was missing, that value is left
        // over from an earlier reply.
        if (isInit) {
            mSwiperListener.onError(0, new String("操作成功"));
        }
    }

    /**
     * Blocks the caller until the worker finishes, so callbacks from dealDeviceInfo arrive on the
     * worker thread. onGetKsnCompleted fires after the join even when the reply was null, and may
     * carry "" or a KSN from an earlier call.
     */
    public String getCSwiperKsn() {
        isTransfering = true;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                resMap = mBlueManager.getDeviceInfo();
                isTransfering = false;
                if (resMap != null) {
                    dealDeviceInfo(resMap);
                }
            }

        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        isTransfering = false;
        mSwiperListener.onGetKsnCompleted(mKSN);
        return mKSN;
    }

    /**
     * TRADE needs a non-empty amount and NONE is always rejected. QUERY is stored even with a null
     * amount. On success the listener gets code 0 through onError.
     */
    public void setAmount(String amount, String amountDescribe, String currencyCode, CTransType transactionType) {
        if (transactionType == CTransType.TRADE && (amount == null || amount.compareTo("") == 0)) {
            mSwiperListener.onError(1001, new String("参数错误"));
        } else if (transactionType == CTransType.NONE) {
            mSwiperListener.onError(1001, new String("参数错误"));
        } else {
            mAmount = amount;
            mAmountDescribe = amountDescribe;
            mCurrencyCode = currencyCode;
            mTransactionType = transactionType;
            mSwiperListener.onError(0, new String("操作成功"));
        }
    }

    /**
     * Called on worker threads. The PIN request passes 30, the current readCardMode, tradeType and
     * mAmount. A null "01" status fails; "00" sends onTradeCancel and fails; any other status
     * stores "02" as pinBlock, which stays "" when inPutAble is false.
     */
    private boolean getPinBlock() {
        pinBlock = "";
        if (inPutAble) {
            Map<String, String> pinbolckResp = mBlueManager.getPinBlock(30, readCardMode, tradeType, mAmount);
            String status = pinbolckResp.get("01");
            if (status == null) {
                return false;
            }
            if (status.equals("00")) {
                mSwiperListener.onTradeCancel();
                return false;
            }
            pinBlock = pinbolckResp.get("02");
        }
        return true;
    }

    /**
     * Reply to the swipe wait. After the status checks, the first character of "01" picks the
     * path: 0x02 starts the IC flow, 0x01 the magnetic flow, 0x03 the 0x05-mode flow, and 0x04
     * reports onTradeCancel. Any other code, or a missing "01", ends with nothing reported and the
     * controller idle.
     */
    private void dealOpenDevice(Map<String, String> resMap) {
        DCCharUtils.showLogD(TAG, "dealOpenDevice...");
        String status = resMap.get("0000");
        if ("0001".equals(status)) {
            mSwiperListener.onError(1005, new String("发送数据失败"));
            return;
        } else if ("0002".equals(status)) {
            mSwiperListener.onTimeout();
            return;
        }

        if ("0006".equals(status)) {
            DCCharUtils.showLogD(TAG, "dealOpenDevice...取消交易");
            mSwiperListener.onTradeCancel();
            return;
        }

        String cardModeCode = resMap.get("01");
        if (cardModeCode == null) {
            return;
        }

        // The 1014 result already cleared isTransfering, so these busy checks only stop a path
        // when another exchange started in between.
        if (cardModeCode.charAt(0) == 0x02) {
            if (isTransfering) return;
            mSwiperListener.onDetectIcc();
            isTransfering = true;
            readCardMode = 0x02;
            mHandler.sendEmptyMessage(1025);
        } else if (cardModeCode.charAt(0) == 0x01) {
            // onDetectTrack fires before the busy check, so it is reported even when the read is
            // skipped.
            mSwiperListener.onDetectTrack();
            if (isTransfering) return;
            isTransfering = true;
            readCardMode = 0x01;
            mHandler.sendEmptyMessage(1021);
        } else if (cardModeCode.charAt(0) == 0x03) {
            if (isTransfering) return;
            isTransfering = true;
            readCardMode = 0x05;
            mHandler.sendEmptyMessage(1064);
        } else if (cardModeCode.charAt(0) == 0x04) {
            if (isTransfering) return;
            isTransfering = false;
            mSwiperListener.onTradeCancel();
        }
    }

    private String pinBlock;

    /**
     * mRandom must hold exactly 3 bytes and mAppendData exactly 16; a null array throws on its
     * length. The call also needs a transaction type, a KSN and a DSN. For example, with a 3-byte
     * and a 16-byte array after setAmount(TRADE) and getCSwiperKsn, tradeType becomes 2 and the
     * swipe wait starts.
     */
    public void startCSwiper(int cardTrackMode, byte[] mRandom,
                             byte[] mAppendData, int mSwipeTimeOut) {

        boolean isValidParameter = true;
        String tips = null;
        // The one-pass loop lets break leave at the first failed check while keeping its error
        // text.
        do {
            if (3 != mRandom.length) {
                isValidParameter = false;
                tips = new String("参数错误");
                break;
            }

            if (16 != mAppendData.length) {
                isValidParameter = false;
                tips = new String("参数错误");
                break;
            }
        } while (false);

        if (!isValidParameter) {
            mSwiperListener.onError(1001, tips);
            return;
        }

        if (mTransactionType == CTransType.NONE) {
            mSwiperListener.onError(1002, new String("没有设置交易类型"));
            return;
        }

        // mKSN and mDSN are only filled by dealDeviceInfo, which is reached through getCSwiperKsn.
        if (mKSN.compareTo("") == 0 || mKSN == null) {
            mSwiperListener.onError(1003, new String("没有执行函数getCSwiperKsn"));
            return;
        }

        if (mDSN.compareTo("") == 0 || mDSN == null) {
            mSwiperListener.onError(1003, new String("没有执行函数getCSwiperKsn"));
            return;
        }
        this.mSwipeTimeOut = mSwipeTimeOut;

        // The arrays are copied, so later changes by the caller do not affect the read or MAC
        // calls.
        this.mRandom = new byte[mRandom.length];
        this.mAppendData = new byte[mAppendData.length];
        System.arraycopy(mRandom, 0, this.mRandom, 0, mRandom.length);
        System.arraycopy(mAppendData, 0, this.mAppendData, 0, mAppendData.length);
        this.mSwipeTimeOut = mSwipeTimeOut;

        if (mTransactionType == CTransType.TRADE) {
            tradeType = 2;
        } else if (mTransactionType == CTransType.QUERY) {
            tradeType = 4;
        } else {
            mSwiperListener.onError(1001, new String("参数错误"));
            return;
        }

        // When busy, the new parameters are stored but no swipe starts.
        if (!isTransfering) {
            isTransfering = true;
            mStartCSwriper();
        }
    }

    /**
     * Clears the previous card's results, including mPbocTwoTlv, so an online result has to be
     * sent after the swipe starts. The 1013 message then runs on mHandler's thread.
     */
    private void mStartCSwriper() {
        clearGlobalData();
        Thread startThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readCardMode = 0x03;
                mHandler.sendEmptyMessage(1013);
            }
        });
        startThread.start();
    }


    public void restartCSwiper() {

    }

    private boolean track2InfoIsExist = false;
    private boolean track3InfoIsExist = false;
    private String track2Info = "";
    private String track3Info = "";

    /**
     * Parses the magnetic-read reply. Status "0003" reports 1006 and goes back to waiting in mode
     * 0x01. An "01" other than "00" reports 1007 and waits again in mode 0x03. Otherwise it
     * collects the random, card number, track lengths and encrypted tracks, and then requests the
     * MAC.
     */
    private void getTrackInfoTLV(Map<String, String> resMap) {
        DCCharUtils.showLogD(TAG, "getTrackInfoTLV...");
        String status = resMap.get("0000");
        if ("0001".equals(status)) {
            mSwiperListener.onError(1005, new String("发送数据失败"));
            return;
        } else if ("0002".equals(status)) {
            mSwiperListener.onTimeout();
            return;
        } else if ("0003".equals(status)) {
            mSwiperListener.onError(1006, new String("磁条卡操作异常"));
            if (!isTransfering) {
                isTransfering = true;
                readCardMode = 0x01;
                mHandler.sendEmptyMessage(1013);
            }
            return;
        } else if ("0005".equals(status)) {
            // 不是ic交易流程；发现ic卡需要读ic卡
            readCardMode = 0x04;
            // Mode 0x04 makes dealMacTLV report type 2 later on this path.
            DCCharUtils.showLogD(TAG, "getTrackInfoTLV...3039， 发现ic卡需要读IC卡");

        }

        // Track flags and lengths are reset, so values from an earlier card never carry over.
        track2InfoIsExist = false;
        track3InfoIsExist = false;
        t2Len = 0;
        t3Len = 0;

        String statusCode = resMap.get("01");
        if (statusCode != null) {
            if (!"00".equals(statusCode)) {
                DCCharUtils.showLogD(TAG, "getTrackInfoTLV...读卡号失败");
                mSwiperListener.onError(1007, new String("读卡号失败"));
                if (!isTransfering) {
                    isTransfering = true;
                    readCardMode = 0x03;
                    mHandler.sendEmptyMessage(1013);
                }
                return;
            }
        }

        //随机数
        String mRand = resMap.get("04");
        if (mRand != null) {
            // Keeps the first 8 characters; a shorter value makes substring throw.
            mRandomForApp = mRand.substring(0, 8);
        }

        //加密的卡号
        String m2CardSn = resMap.get("05");
        if (m2CardSn != null) {
            // Removes every 'F', not just trailing padding. For example, "62220000FFFF" becomes
            // "62220000".
            mCardNumber = m2CardSn.replaceAll("F", "");
        }

        //解码后的tk1长度
        String m2Tk1Len = resMap.get("07");
        if (m2Tk1Len != null) {
            if (m2Tk1Len == null || "00".equals(m2Tk1Len) || "FF".equals(m2Tk1Len)) {
            }
        }


        // 解码后的tk2的长度
        String m2tk2Len = resMap.get("08");
        if (m2tk2Len != null) {
            if (m2tk2Len == null || "00".equals(m2tk2Len) || "FF".equals(m2tk2Len)) {
            } else {
                track2InfoIsExist = true;
                String ttttt = new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(m2tk2Len)));
                // The hex length is converted to characters, and the first char's code becomes the
                // length. If the conversion yields the single byte 0x25, t2Len is 37. "00" and
                // "FF" leave the length at 0.
                t2Len = ttttt.charAt(0);
            }
        }

        //解码后的tk3的长度
        String m2tk3Len = resMap.get("09");
        if (m2tk3Len != null) {
            if (m2tk3Len == null || "00".equals(m2tk3Len) || "FF".equals(m2tk3Len)) {
            } else {
                track3InfoIsExist = true;
                String ttttt = new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(m2tk3Len)));
                t3Len = ttttt.charAt(0);
            }
        }

        mTwoMTEncData = resMap.get("0A");

        String m2ExpiredDate = resMap.get("06");
        // A missing expiry date reports 1008 and returns to the swipe wait in the current
        // readCardMode.
        if (m2ExpiredDate == null || m2ExpiredDate.length() == 0) {
            mSwiperListener.onError(1008, new String("读磁条卡有效期失败"));
            if (!isTransfering) {
                isTransfering = true;
                DCCharUtils.showLogD(TAG, "getTrackInfoTLV...读磁条卡有效期失败");
                mHandler.sendEmptyMessage(1013);
            }
            return;
        } else {
            mExpiredDate = m2ExpiredDate;
        }
        // Posted without setting isTransfering; the 1050 result clears it anyway.
        mHandler.sendEmptyMessage(1049);
    }

    /**
     * A full cancel whose result message clears the busy flag.
     */
    private void cancleTrade() {
        mHandler.sendEmptyMessage(1023);
    }

    /**
     * Only sends the cancel and leaves the flag alone, so the blocked swipe call's own 1014 result
     * ends the step.
     */
    private void cancleTrade_onlySend() {
        mHandler.sendEmptyMessage(1063);
    }

    /**
     * During the blocking swipe wait the cancel is sent at once. Otherwise the flag is picked up
     * after the next device-info or magnetic read.
     */
    public void stopCSwiper() {
        if (isStartCSwipe) {
            cancleTrade_onlySend();
        } else {
            isCancleTrade = true;
        }
    }

    private int t2Len = 0;
    private int t3Len = 0;
    private String mCardNumber = "";
    private String mcuMac = "";

    /**
     * Builds the final report once the MAC returns. A null "01" reports nothing at all, and an
     * empty one calls onDecodeError. The device ID passed on is mDSN followed by mKSN, and the
     * type depends on readCardMode: 0x01 gives 0, 0x02 or 0x05 gives 1, 0x04 gives 2, and anything
     * else gives 0.
     */
    private void dealMacTLV(Map<String, String> resMap) {
        String status;
        DCCharUtils.showLogD(TAG, "dealMacTLV...");
        status = resMap.get("0000");

        if ("0001".equals(status)) {
            mSwiperListener.onError(1005, new String("发送数据失败"));
            return;
        } else if ("0002".equals(status)) {
            mSwiperListener.onTimeout();
            return;
        }

        String macTag = resMap.get("01");
        if (macTag != null) {
            mcuMac = macTag;
            if (mcuMac != null && !"".equals(mcuMac)) {
                String macRet = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(mcuMac));
                DCCharUtils.showLogD(TAG, "mcuMac::" + macRet);

                int type;
                if (readCardMode == 0x01) {
                    type = 0;
                } else if (readCardMode == 0x02 || readCardMode == 0x05) {
                    type = 1;
                } else if (readCardMode == 0x04) {
                    type = 2;
                } else {
                    type = 0;
                }
                DCCharUtils.showLogD(TAG, "dealMacTLV>>>readCardMode::" + readCardMode);

                // The three conditionals pick the last argument. Mode 0x01 gives 100101, 0x02
                // gives 100102, 0x05 gives 100103, and any other mode gives 100000. For example,
                // mode 0x05 gives type 1, true for type != 0, and "100103".
                int encTrackErrorIC = readCardMode == 0x01
                        ? 100101 : 100000;

                int expiredDateErrorIC = readCardMode == 0x02
                        ? 100102 : encTrackErrorIC;

                int readCardModeError = readCardMode == 0x05
                        ? 100103 : expiredDateErrorIC;

                mSwiperListener.onDecodeCompleted(
                        new String(""),
                        new String(mDSN + mKSN),
                        mTwoMTEncData,
                        0,
                        t2Len,
                        t3Len,
                        mRandomForApp,
                        mCardNumber.replaceAll("F", ""),
                        mExpiredDate,
                        mCardOwnerNameStr,
                        Integer.toString(type),
                        macRet,
                        mEncDataStr,
                        type != 0, pinBlock, readCardModeError + "");
            } else {
                mSwiperListener.onDecodeError();
            }
        }
    }

    private String mRandomForApp = "";
    private String mExpiredDate = "";
    private String mEncDataStr = null;
    private String mCardOwnerNameStr = null;
    private String mTwoMTEncData = null;

    /**
     * Parses the IC-type reply. Status "0003" reports 1007 and waits again. Otherwise it reads
     * track 2, the card number and the progress code, then copies the named values into the fields
     * used by dealMacTLV, and requests the MAC when idle.
     */
    private void dealPBOCTransTLV(Map<String, String> resMap) {

        DCCharUtils.showLogD(TAG, "dealPBOCTransTLV...");
        String status = resMap.get("0000");
        if ("0001".equals(status)) {
            mSwiperListener.onError(1005, new String("发送数据失败"));
            return;
        } else if ("0002".equals(status)) {
            mSwiperListener.onTimeout();
            return;
        }

        if ("0003".equals(status)) {
            mSwiperListener.onError(1007, new String("卡操作异常"));
            if (!isTransfering) {
                isTransfering = true;
                mHandler.sendEmptyMessage(1013);
            }
            return;
        }


        //获取二磁道信息
        String m55Value = resMap.get("57");
        if (m55Value != null) {
            track2InfoIsExist = true;
            m55Value = m55Value.replaceAll("F", "");
            track2Info = m55Value;
        }

        //获取卡号信息
        String maccount = resMap.get("5A");
        if (maccount != null) {
            mCardNumber = maccount.replaceAll("F", "");
            if (mCardNumber != null) {
                if ("".equals(mCardNumber)) {
                }
            }
        }

        //处理进度码
        String statusCode = resMap.get("DF75");
        // DF75 values "02", "05" and any other value besides "09" and "03" report 1013, 1014 or
        // 1015. The method does not return here, so the fields are still filled and the MAC step
        // still follows.
        if ((statusCode != null) &&
                !("09".equals(statusCode)) &&
                !("03".equals(statusCode))) {
            if ("02".equals(statusCode)) {
                mSwiperListener.onError(1013, new String("交易终止"));
            } else if ("05".equals(statusCode)) {
                mSwiperListener.onError(1014, new String("服务禁止"));
            } else {
                mSwiperListener.onError(1015, new String("交易失败"));
            }
        }

        //获取标签
        mEncDataStr = resMap.get("encData");
        mRandomForApp = resMap.get("random");
        mCardOwnerNameStr = resMap.get("cardOwnerName");
        mExpiredDate = resMap.get("expiredDate");

        if (mExpiredDate == null || mExpiredDate.length() == 0)
            DCCharUtils.showLogE(TAG, "dealPBOCTransTLV...get(expiredDate) is null");
        mTwoMTEncData = resMap.get("twoMTEncData");

        if (mTwoMTEncData == null || mTwoMTEncData.length() == 0)
            DCCharUtils.showLogE(TAG, "dealPBOCTransTLV...get(twoMTEncData) is null");
        // A missing value is only logged and gives a length of 0. The length is
        // half the character count, e.g. 48 characters give 24.
        t2Len = mTwoMTEncData == null ? 0 : mTwoMTEncData.length() / 2;

        // Replaces the card number taken from "5A" above, even when "cardSN" is missing.
        mCardNumber = resMap.get("cardSN");
        if (mCardNumber == null || mCardNumber.length() == 0)
            DCCharUtils.showLogE(TAG, "dealPBOCTransTLV...get(cardSN) is null");

        if (isTransfering) return;

        //进行算MAC
        isTransfering = true;
        mHandler.sendEmptyMessage(1049);
    }

    /**
     * Run before every new swipe. Card number and MAC become null rather than "".
     */
    private void clearGlobalData() {
        t2Len = 0;
        t3Len = 0;
        mCardNumber = null;
        mcuMac = null;
        mPbocTwoTlv = null;
        mRandomForApp = null;
        mExpiredDate = null;
        mEncDataStr = null;
        mCardOwnerNameStr = null;
        mTwoMTEncData = null;
    }

    private String mPbocTwoTlv = "";

    /**
     * The first char code of DF75 decides the outcome. 1 gives onICResponse(0), 2 gives
     * onICResponse(1), 4 gives error 1010, 5 gives 1011, and any other value gives 1012. A missing
     * DF75 reports nothing.
     */
    private void dealPBOCTransTwoTLV(Map<String, String> resMap) {
        DCCharUtils.showLogD(TAG, "dealPBOCTransTwoTLV...");
        String status = resMap.get("0000");
        if ("0001".equals(status)) {
            mSwiperListener.onError(1005, new String("发送数据失败"));
            return;
        } else if ("0002".equals(status)) {
            mSwiperListener.onTimeout();
            return;
        }

        String statusCode = resMap.get("DF75");
        if ((statusCode != null)) {
            if (statusCode.charAt(0) == '\01') {
                mSwiperListener.onICResponse(0, null, null);
                return;
            } else if (statusCode.charAt(0) == '\02') {
                mSwiperListener.onICResponse(1, null, null);
                return;
            } else if (statusCode.charAt(0) == '\04') {
                mSwiperListener.onError(1010, new String("交易拒绝"));
            } else if (statusCode.charAt(0) == '\05') {
                mSwiperListener.onError(1011, new String("服务不允许"));
            } else {
                mSwiperListener.onError(1012, new String("交易异常"));
            }
        }
    }

    /**
     * The TLV is always stored if non-empty, but it is only sent when no exchange is running; a
     * busy call does not queue it.
     */
    public void sendOnlineProcessResult(String pbocTwoTlv) {
        if (pbocTwoTlv == null || pbocTwoTlv.compareTo("") == 0) {
            mSwiperListener.onError(1001, new String("参数错误"));
        } else {
            this.mPbocTwoTlv = pbocTwoTlv;
            if (!isTransfering) {
                isTransfering = true;
                mHandler.sendEmptyMessage(1027);
            }
        }
    }

    public boolean isDevicePresent() {
        return mBlueManager.isConnected();
    }

    public void disconnectBT() {
        mBlueManager.disconnectDevice();
    }

    /**
     * Uploads the firmware cached under "UPGRADE" by checkRefresh, so checkRefresh must succeed
     * first. It announces the image with get1F02, giving the byte count as half the hex length. A
     * non-"0000" reply clears SharedFile and ends the task. Otherwise the hex is sent in chunks
     * and progress is published in bytes.
     */
    public void sendData(final IResult listener) {
        DCCharUtils.showLogD(TAG, "enter sendData ......");
        if (checkPOSStatus()) {
            return;
        }
        isTransfering = true;
        new AsyncTask<String, Integer, Object>() {
            @Override
            protected Object doInBackground(String... params) {
                String json = SharedFile.getStringData(mContext, "UPGRADE");
                UpGradeEntity entity = new UpGradeEntity(json);
                String cutData = entity.getEncFirmwareData();
                Map<String, String> result = mBlueManager.get1F02(entity.getEncFirmwareData().length() / 2
                        , entity.getDataLength()
                        , entity.getSignData()
                        , entity.getVersion()
                        , entity.getFileSHA1());

                if (!checkError(result.get("0000"))) {
                    SharedFile.clear(mContext);
                    return result;
                }

                int size = cutData.length() / 2;
                publishProgress(0, size);
                // firmware hex string is sent in chunks of 1024 characters
                int maxTimes = cutData.length() % 1024 > 0
                        ? cutData.length() / 1024 + 1
                        : cutData.length() / 1024;
                // For example, 2500 hex characters give 3 passes: 0-1023, 1024-2047 and 2048-2499.
                // Progress is 512, 1024 and then 1250 of 1250. A "3045" reply repeats the same
                // chunk for as long as the device answers it. Any other status ends the upload
                // with that reply, after checkError reports statuses 0001 to 0003.
                for (int i = 0; i < maxTimes; i++) {
                    result = sendData(1024, cutData, i);
                    String status = result.get("0000");
                    if ("0000".equals(status)) {
                        if (cutData.length() > SendDataSuccess(i, 1024)) {
                            publishProgress(SendDataSuccess(i, 1024) / 2, size);
                        } else {
                            publishProgress(size, size);
                        }
                        DCCharUtils.showLog(TAG, "------------" + i);
                    } else if ("3045".equals(status)) {
                        // resend the same chunk
                        i--;
                    } else {
                        if (checkError(result.get("0000"))) {
                            break;
                        } else {
                            return result;
                        }
                    }
                }
                return result;
            }

            // Hex characters covered once chunk i is sent; half of it is the byte count shown as
            // progress.
            private int SendDataSuccess(int i, int dataLen) {
                return (i + 1) * dataLen;
            }

            // The last chunk is cut at the string end, so it may be shorter than OnceByteLen.
            private Map<String, String> sendData(int OnceByteLen, String cutData, int i) {
                Map<String, String> result;
                int length = cutData.length();
                if (length > (i + 1) * OnceByteLen) {
                    result = mBlueManager.sendBinData(cutData.substring(i * OnceByteLen, (i + 1) * OnceByteLen));
                } else {
                    result = mBlueManager.sendBinData(cutData.substring(i * OnceByteLen, cutData.length()));
                }
                return result;
            }

            // Runs on the main thread: it clears the busy flag and reports any Map result.
            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                isTransfering = false;
                if (o instanceof Map) {
                    onSendFinish((Map<String, String>) o, listener);
                }
            }

            // Maps device statuses to service codes, e.g. "4132" to "10004"; unlisted statuses
            // leave "". A null status throws in the string switch. "sn" is read before
            // SharedFile.clear runs, so it still holds the cached serial. The notify call runs on
            // its own thread so the network call stays off the main thread.
            private void onSendFinish(Map<String, String> o, IResult listener) {
                String result = "";
                Map<String, String> updateParam = new HashMap<>();
                String status = o.get("0000");
                switch (status) {
                    case "0007":
                        result = "10001";
                        break;
                    case "4130":
                        result = "10002";
                        break;
                    case "4131":
                        result = "10003";
                        break;
                    case "4132":
                        result = "10004";
                        break;
                    case "4133":
                        result = "10005";
                        break;
                    case "4134":
                        result = "10006";
                        break;
                    case "4135":
                        result = "10007";
                        break;
                }
                updateParam.put("sn", SharedFile.getStringData(mContext, "SN"));
                updateParam.put("isEnc", "0");
                updateParam.put("encTkey", "");
                updateParam.put("result", result);
                if ("0000".equals(status)) {
                    updateParam.put("result", o.get("02"));
                    updateParam.put("encTkey", o.get("03"));
                    updateParam.put("isEnc", "1");
                    listener.onSuccess();
                    SharedFile.clear(mContext);
                } else {
                    listener.onFail(status);
                }

                new Thread(new Runnable() {
                    @Override

                    public void run() {
                        ServiceImp.getInstance().onNotify(mContext, updateParam);
                    }
                }).start();
            }

            // values[0] is bytes sent and values[1] is the total byte count.
            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                listener.onProgress(values[0], values[1]);
            }
        }.execute();
    }


    /**
     * Collects the serial from device-info "07" and the first four characters of "0E", plus "0E"
     * and "07" from the get59 reply, and sends them to the onCheck21 service. A reply with no code
     * is returned as a raw string for checkRes; otherwise code "10000" means success and any other
     * code is passed to onFail.
     */
    public void check21(final IResult iResult) {
        DCCharUtils.showLogD(TAG, "enter checkRefresh ......");
        if (checkPOSStatus()) {
            return;
        }
        isTransfering = true;
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] params) {
                Map<String, String> deviceInfoData = getDeviceInfoData();
                String sn = "";
                String version = "";
                String resultCode = "";
                String tc = "";
                if (deviceInfoData != null) {
                    sn = deviceInfoData.get("07");
                    version = deviceInfoData.get("0E");
                    if (!Global.isEmpty(version)) {
                        version = version.substring(0, 4);
                    }
                }

                Map<String, String> deviceInfoData59 = mBlueManager.get59();
                if (deviceInfoData59 != null) {
                    resultCode = deviceInfoData59.get("0E");
                    tc = deviceInfoData59.get("07");
                }

                Map<String, String> map = new HashMap<>();
                map.put("sn", sn);
                map.put("platformId", version);
                map.put("randomNum", resultCode);
                map.put("encTerminal", tc);
                String result = ServiceImp.getInstance().onCheck21(mContext, map);
                UpGradeEntity upGradeEntity = new UpGradeEntity(result);

                if (Global.isEmpty(upGradeEntity.getCode()))
                    return result;
                return upGradeEntity;
            }

            // A null result gives "104". A string that passes checkRes produces no callback.
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                isTransfering = false;
                if (o == null) {
                    iResult.onFail("104");
                    return;
                }

                if (o instanceof String && !checkRes(o.toString(), iResult)) {
                    return;
                }

                if (o instanceof UpGradeEntity) {
                    UpGradeEntity entity = (UpGradeEntity) o;
                    if (!"10000".equals(entity.getCode())) {
                        iResult.onFail(entity.getCode());
                    } else {
                        iResult.onSuccess();
                    }
                }
            }
        }.execute();
    }

    /**
     * Reads 1F01 device data. If the cached "SN" matches the device serial, it reuses the cached
     * "UPGRADE" reply; otherwise it asks the upgrade service. An image is cached only when it has
     * data, passes digestSHA, and carries a version other than the device's "04". "103" means none
     * of this held, and checkRes reports it and clears the cache.
     */
    public void checkRefresh(final IResult iResult) {
        DCCharUtils.showLogD(TAG, "enter checkRefresh ......");
        if (checkPOSStatus()) {
            return;
        }
        isTransfering = true;
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] params) {
                Map<String, String> deviceInfo = mBlueManager.get1F01();
                if (!checkError(deviceInfo.get("0000"))) {
                    // Returns false when the device status is not "0000"; statuses 0001 to 0003
                    // were already reported through errorHandler.
                    return false;
                }
                String result;
                String json = SharedFile.getStringData(mContext, "SN");
                if (Global.isEmpty(json) || !json.equals(deviceInfo.get("01"))) {
                    Map<String, String> param = new HashMap<>();
                    param.put("sn", deviceInfo.get("01"));
                    param.put("encDeviceInf", deviceInfo.get("02"));
                    param.put("encTkey", deviceInfo.get("03"));

                    result = ServiceImp.getInstance().onUpgrade(mContext, param);
                } else {
                    result = SharedFile.getStringData(mContext, "UPGRADE");
                }

                UpGradeEntity upGradeEntity = new UpGradeEntity(result);
                if (Global.isEmpty(upGradeEntity.getCode()))
                    return result;

                if (!"10000".equals(upGradeEntity.getCode())) {
                    return upGradeEntity;
                }

                if (!Global.isEmpty(upGradeEntity.getEncFirmwareData())
                        && upGradeEntity.digestSHA()
                        && !Global.isEmpty(upGradeEntity.getVersion())
                        && !upGradeEntity.getVersion().equals(deviceInfo.get("04"))) {
                    SharedFile.putStringData(mContext, "VERSION", upGradeEntity.getVersion());
                    SharedFile.putStringData(mContext, "UPGRADE", result);
                    SharedFile.putStringData(mContext, "SN", deviceInfo.get("01"));
                    return upGradeEntity;
                }
                return "103";
            }

            // A false Boolean returns with no callback. Any result other than an UpGradeEntity
            // clears SharedFile, and a non-"10000" entity clears it and fails with its code.
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                isTransfering = false;

                if (o == null) {
                    iResult.onFail("104");
                    return;
                }

                if (o instanceof Boolean) {
                    if (!((boolean) o)) {
                        return;
                    }
                }

                if (o instanceof String && !checkRes(o.toString(), iResult)) {
                    return;
                }

                if (o instanceof UpGradeEntity) {
                    UpGradeEntity entity = (UpGradeEntity) o;
                    if (!"10000".equals(entity.getCode())) {
                        SharedFile.clear(mContext);
                        iResult.onFail(entity.getCode());
                    } else {
                        iResult.onSuccess();
                    }
                } else {
                    SharedFile.clear(mContext);
                }
            }
        }.execute();
    }

    /**
     * Codes "100", "102", "103" and "500" are passed to onFail and clear SharedFile. An empty
     * value fails with "101". Anything else returns true, so the caller carries on.
     */
    private boolean checkRes(String o, IResult iResult) {
        if (Global.isEmpty(o + "")) {
            iResult.onFail("101");
            return false;
        }

        switch (o.toString()) {
            case "100":
            case "102":
            case "103":
            case "500":
                iResult.onFail(o.toString());
                SharedFile.clear(mContext);
                return false;
        }
        return true;
    }
}
