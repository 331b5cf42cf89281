/* Stand-in for the DSpread QPOS reader SDK's QPOSService (a Bluetooth card reader, not served): the card
 * comes from devicestub.CardSetting; events are posted on the handler given to initListener in the
 * reader's order (bonding, bonded, connected, waiting for the card, then the magstripe result, or the
 * chip card's EMV steps up to the online request; a timeout or no-response when the setting says so). */
package com.dspread.xpos;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import devicestub.CardSetting;

public class QPOSService {

    public enum CommunicationMode {
        BLUETOOTH_2Mode
    }

    public enum TransactionResult {
        APPROVED, DECLINED, CANCEL
    }

    public enum Error {
        TIMEOUT, CMD_TIMEOUT, DEVICE_RESET, UNKNOWN
    }

    public enum UpdateInformationResult {
        UPDATE_SUCCESS, UPDATE_FAIL
    }

    public enum Display {
        PROCESSING
    }

    public enum DoTradeResult {
        MCR, ICC, NO_RESPONSE, NOT_ICC
    }

    public enum EmvOption {
        START
    }

    public enum TransactionType {
        GOODS
    }

    public interface QPOSServiceListener {
        void onRequestTransactionResult(TransactionResult transactionResult);

        void onRequestBatchData(String tlv);

        void onQposIdResult(Hashtable<String, String> hashtable);

        void onQposInfoResult(Hashtable<String, String> hashtable);

        void onError(Error error);

        void onRequestCalculateMac(String s);

        void onRequestSignatureResult(byte[] bytes);

        void onRequestUpdateWorkKeyResult(UpdateInformationResult updateInformationResult);

        void onRequestSelectEmvApp(ArrayList<String> arrayList);

        void onRequestFinalConfirm();

        void onRequestOnlineProcess(String s);

        void onRequestTime();

        void onRequestDisplay(Display display);

        void onGetInputAmountResult(boolean b, String s);

        void onReturnPowerOnIccResult(boolean b, String s, String s1, int i);

        void onReturnPowerOffIccResult(boolean b);

        void onReturnApduResult(boolean b, String s, int i);

        void onReturnPowerOnNFCResult(boolean b, String s, String s1, int i);

        void onReturnPowerOffNFCResult(boolean b);

        void onReturnNFCApduResult(boolean b, String s, int i);

        void onReturnReversalData(String tlv);

        void onReturnGetPinResult(Hashtable<String, String> hashtable);

        void onRequestSetPin();

        void onRequestSetAmount();

        void onReturnCustomConfigResult(boolean b, String s);

        void onRequestQposConnected();

        void onRequestQposDisconnected();

        void onRequestNoQposDetected();

        void onRequestWaitingUser();

        void onBluetoothBonding();

        void onBluetoothBonded();

        void onBluetoothBondFailed();

        void onBluetoothBondTimeout();

        void onPinKey_TDES_Result(String s);

        void onUpdateMasterKeyResult(boolean b, Hashtable<String, String> hashtable);

        void onReturnSetMasterKeyResult(boolean b);

        void onGetCardNoResult(String s);

        void onRequestTransactionLog(String s);

        void onGetPosComm(int mod, String amount, String posid);

        void onEmvICCExceptionData(String s);

        void onSetParamsResult(boolean b, Hashtable<String, Object> hashtable);

        void onUpdatePosFirmwareResult(UpdateInformationResult updateInformationResult);

        void onReadBusinessCardResult(boolean b, String s);

        void onWriteBusinessCardResult(boolean b);

        void onConfirmAmountResult(boolean b);

        void onLcdShowCustomDisplay(boolean b);

        void onCbcMacResult(String s);

        void onReturnDownloadRsaPublicKey(HashMap<String, String> hashMap);

        void onRequestIsServerConnected();

        void onDoTradeResult(DoTradeResult doTradeResult, Hashtable<String, String> hashtable);

        void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> linkedHashMap);

        void onReturniccCashBack(Hashtable<String, String> hashtable);
    }

    private final CommunicationMode mode;
    private Context context;
    private boolean automaticDisconnect = true;
    private Handler handler;
    private QPOSServiceListener listener;
    private boolean connected;
    private boolean trading;
    private int session;
    private String randomHex = "";

    private QPOSService(CommunicationMode mode) {
        this.mode = mode;
    }

    public static QPOSService getInstance(CommunicationMode mode) {
        return new QPOSService(mode);
    }

    public void setConext(Context context) {
        this.context = context;
    }

    public void setAutomaticDisconnect(boolean automaticDisconnect) {
        this.automaticDisconnect = automaticDisconnect;
    }

    public void initListener(Handler handler, QPOSServiceListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    /**
     * The timeout is ignored and no Bluetooth link is made: only the address format is checked
     * before the bond and connect callbacks fire, whereas the real service bonds and connects to
     * the reader over Bluetooth.
     */
    public void connectBluetoothDevice(int timeoutSeconds, final String address) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBluetoothBonding();
                if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
                    listener.onBluetoothBondFailed();
                    return;
                }
                listener.onBluetoothBonded();
                connected = true;
                listener.onRequestQposConnected();
            }
        });
    }

    /**
     * Amount, cashback, currency and type are all ignored here, while the real reader uses them
     * for the transaction; no card data this stub returns depends on them.
     */
    public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
    }

    /**
     * Only the random value is kept, for trackRandomNumber; the date, extra data, key index and
     * timeout are ignored, unlike the real reader.
     */
    public void doTrade(String dateTime, String random, String extra, int keyIndex, int timeoutSeconds) {
        randomHex = random;
        post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.onRequestNoQposDetected();
                    return;
                }
                trading = true;
                listener.onRequestWaitingUser();
                if (CardSetting.failTimeout() || !CardSetting.hasCard()) {
                    trading = false;
                    listener.onError(Error.CMD_TIMEOUT);
                } else if (CardSetting.failError()) {
                    trading = false;
                    listener.onDoTradeResult(DoTradeResult.NO_RESPONSE, null);
                } else if (CardSetting.isIcCard()) {
                    listener.onDoTradeResult(DoTradeResult.ICC, null);
                } else {
                    trading = false;
                    listener.onDoTradeResult(DoTradeResult.MCR, cardData(""));
                }
            }
        });
    }

    /** Starts the chip card's EMV steps: the reader first asks for the time. */
    public void doEmvApp(EmvOption option) {
        post(new Runnable() {
            @Override
            public void run() {
                if (trading) listener.onRequestTime();
            }
        });
    }

    public void sendTime(String dateTime) {
        post(new Runnable() {
            @Override
            public void run() {
                if (trading) listener.onRequestFinalConfirm();
            }
        });
    }

    /** A confirmed chip transaction goes online with the card's field 55 data. */
    public void finalConfirm(final boolean confirmed) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!trading) return;
                trading = false;
                if (confirmed) {
                    listener.onRequestOnlineProcess(CardSetting.icData());
                } else {
                    listener.onRequestTransactionResult(TransactionResult.CANCEL);
                }
            }
        });
    }

    /**
     * The answer is ignored in this stub, which never asks for it through
     * onRequestIsServerConnected.
     */
    public void isServerConnected(boolean connected) {
    }

    /** Fields of the card behind the given field 55 data, as the reader reports them. */
    public Hashtable<String, String> anlysEmvIccData(String tlv) {
        return cardData(tlv == null ? "" : tlv);
    }

    public void resetQPOS() {
        session++;
        if (trading) {
            trading = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestTransactionResult(TransactionResult.CANCEL);
                }
            });
        }
    }

    public void disconnectBT() {
        session++;
        trading = false;
        if (connected) {
            connected = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestQposDisconnected();
                }
            });
        }
    }

    private Hashtable<String, String> cardData(String iccData) {
        Hashtable<String, String> ht = new Hashtable<String, String>();
        String trackBlock = CardSetting.track2Hex();
        ht.put("formatID", iccData.length() > 0 ? "1" : "0");
        ht.put("posId", CardSetting.ksn());
        ht.put("psamId", CardSetting.serialNo());
        ht.put("trackblock", trackBlock);
        ht.put("track1Length", "0");
        ht.put("track2Length", String.valueOf(CardSetting.track2().length()));
        ht.put("track3Length", "0");
        ht.put("trackRandomNumber", randomHex);
        ht.put("macblock", CardSetting.toHex(CardSetting.mac(trackBlock.getBytes())));
        ht.put("maskedPAN", CardSetting.maskedPan());
        ht.put("expiryDate", CardSetting.expiry());
        ht.put("cardholderName", CardSetting.holderName());
        ht.put("iccdata", iccData);
        ht.put("pinblock", CardSetting.pinBlock());
        ht.put("iccOrMcr", String.valueOf(iccData.length() > 0));
        return ht;
    }

    private void post(final Runnable r) {
        final int s = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (s == session) r.run();
            }
        });
    }
}
