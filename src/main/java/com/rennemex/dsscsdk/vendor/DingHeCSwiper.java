/*
 * DeviceDriver for a Bluetooth card reader driven through the QPOSService SDK. The constructor
 * gets the SDK's Bluetooth instance, gives it the context and registers qposListener with a
 * main-looper Handler. connectDevice, startPayment, cancel and close send commands to the SDK,
 * which answers through qposListener; the listener turns card data, errors and progress events
 * into CardReaderListener calls. Card data arrives in onDoTradeResult for a magnetic swipe, or in
 * onRequestOnlineProcess after the IC card EMV flow that onDoTradeResult starts. Both parse the
 * same keys and report only when a track block and a masked PAN are present.
 */
package com.rennemex.dsscsdk.vendor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dspread.xpos.QPOSService;
import com.rennemex.debug.log.Logger;
import com.rennemex.dsscsdk.reader.CardReaderListener;
import com.rennemex.dsscsdk.driver.DeviceDriver;
import com.rennemex.dsscsdk.support.HexUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *  丁禾 蓝牙设备控制类
 */
public class DingHeCSwiper implements DeviceDriver {

    /**
     * Receives every event this driver forwards; it is called without a null check, so it must be
     * non-null.
     */
    private CardReaderListener callback;

    private QPOSService qposService;

    /**
     * Each instance takes the SDK instance returned by getInstance and registers its own listener
     * on it.
     */
    public DingHeCSwiper (Context context, CardReaderListener callback){

        this.callback = callback;

        // qposListener is an instance field initializer, so it has already run and is non-null
        // here, even though it is declared below the constructor.
        qposService = QPOSService.getInstance(QPOSService.CommunicationMode.BLUETOOTH_2Mode);
        qposService.setConext(context);
        qposService.setAutomaticDisconnect(false);
        qposService.initListener(new Handler(Looper.getMainLooper()), qposListener);
    }

    /**
     * SDK callbacks; the overrides with empty bodies are events this driver does not act on.
     */
    private QPOSService.QPOSServiceListener qposListener = new QPOSService.QPOSServiceListener() {

        @Override
        public void onRequestTransactionResult(QPOSService.TransactionResult transactionResult) {
            // Only a CANCEL result is forwarded; every other transaction result is ignored.
            if (transactionResult == QPOSService.TransactionResult.CANCEL){
                callback.notifyTradeCancel();
            }
        }

        @Override
        public void onRequestBatchData(String tlv) {
            // Batch data is sent as code 0, against code 1 for reversal data. fromHex returns null
            // for odd-length or non-hex text, so handleRawData can receive null.
            callback.handleRawData(0,null,HexUtils.fromHex(tlv));
        }

        @Override
        public void onQposIdResult(Hashtable<String, String> hashtable) {

        }

        @Override
        public void onQposInfoResult(Hashtable<String, String> hashtable) {

        }

        @Override
        public void onError(QPOSService.Error error) {
            // TIMEOUT is sent as a generic error with code -1 and the enum name as the message,
            // and CMD_TIMEOUT as a swipe timeout. DEVICE_RESET, UNKNOWN and any other error are
            // only logged.
            Logger.debug("Error = %s", error);
            if (error == QPOSService.Error.TIMEOUT){
                callback.notifyError(-1,error.toString());
            } else if (error == QPOSService.Error.CMD_TIMEOUT){
                callback.notifySwipeTimeout();
            } else if (error == QPOSService.Error.DEVICE_RESET){
            } else if (error == QPOSService.Error.UNKNOWN){
            }
        }

        @Override
        public void onRequestCalculateMac(String s) {

        }

        @Override
        public void onRequestSignatureResult(byte[] bytes) {

        }

        @Override
        public void onRequestUpdateWorkKeyResult(QPOSService.UpdateInformationResult updateInformationResult) {

        }

        @Override
        public void onRequestSelectEmvApp(ArrayList<String> arrayList) {

        }

        @Override
        public void onRequestFinalConfirm() {
            // Answers every final confirmation request with true, without asking the user.
            qposService.finalConfirm(true);
        }

        @Override
        public void onRequestOnlineProcess(String s) {

            // Each field starts as an empty string, 0 or false, so a key that is missing from the
            // map is reported with that default.
            String trackBlock = "", qposId = "", trackRandomNumber = "", macblock = "", maskedPAN = "", expiryDate = "", cardholderName = "", formatID = "", iccdata = "", pinblock = "";
            boolean iccOrMcr = false;
            int track1Length = 0,track2Length = 0,track3Length = 0;
            Hashtable<String, String> ht = qposService.anlysEmvIccData(s);

            for (Map.Entry<String, String> entry : ht.entrySet()) {

                // Keys are matched exactly and case-sensitively; unknown keys fail every test and
                // are ignored.
                if (entry.getKey().equals("trackblock")) {
                    trackBlock = entry.getValue();
                }

                if (entry.getKey().equals("posId")) {
                    qposId = entry.getValue();
                }

                // psamId is appended to whatever qposId holds when its entry is reached, so the
                // result depends on whether the iteration visits posId first.
                if (entry.getKey().equals("psamId")){qposId += entry.getValue();}

                if (entry.getKey().equals("track1Length")) {
                    // Empty values are skipped and leave the length at 0. Non-numeric text makes
                    // Integer.parseInt throw NumberFormatException.
                    if(track1Length == 0 && !"".equals(entry.getValue()))track1Length = Integer.parseInt(entry.getValue());
                }

                if (entry.getKey().equals("track2Length")) {
                    if(track2Length == 0 && !"".equals(entry.getValue()))track2Length = Integer.parseInt(entry.getValue());
                }

                if (entry.getKey().equals("track3Length")) {
                    if(track3Length == 0 && !"".equals(entry.getValue()))track3Length = Integer.parseInt(entry.getValue());
                }
                if(entry.getKey().equals("trackRandomNumber")){
                    trackRandomNumber = entry.getValue();

                }

                if (entry.getKey().equals("macblock")) {
                    macblock = entry.getValue();

                }

                if (entry.getKey().equals("maskedPAN")) {
                    maskedPAN = entry.getValue();

                }

                if (entry.getKey().equals("expiryDate")) {
                    expiryDate = entry.getValue();
                }

                if (entry.getKey().equals("cardholderName")) {
                    cardholderName = entry.getValue();
                }

                if (entry.getKey().equals("formatID")) {
                    formatID = entry.getValue();

                }

                if (entry.getKey().equals("iccdata")) {
                    iccdata = entry.getValue();
                }

                if (entry.getKey().equals("pinblock")) {
                    pinblock = entry.getValue();
                }

                if (entry.getKey().equals("iccOrMcr")) {
                    // Boolean.parseBoolean gives true only for "true", in any case; any other
                    // value gives false.
                    iccOrMcr = Boolean.parseBoolean(entry.getValue());
                }
            }

            // Unless both the track block and the masked PAN are non-empty, nothing is reported
            // and the event is dropped.
            if (!TextUtils.isEmpty(trackBlock) && !TextUtils.isEmpty(maskedPAN)) {
                callback.reportCardInfo(formatID,qposId,trackBlock,track1Length,track2Length,track3Length,trackRandomNumber,maskedPAN,expiryDate,cardholderName,"-1",macblock,iccdata,iccOrMcr,pinblock,"","FF00","IC00","BZ");
            }
        }

        @Override
        public void onRequestTime() {
            // Answers the reader's time request with the current local time as 14 digits,
            // yyyyMMddHHmmss.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String dateTime = sdf.format(Calendar.getInstance().getTime());
            qposService.sendTime(dateTime);
        }

        @Override
        public void onRequestDisplay(QPOSService.Display display) {

        }

        @Override
        public void onGetInputAmountResult(boolean b, String s) {

        }

        @Override
        public void onReturnPowerOnIccResult(boolean b, String s, String s1, int i) {

        }

        @Override
        public void onReturnPowerOffIccResult(boolean b) {

        }

        @Override
        public void onReturnApduResult(boolean b, String s, int i) {

        }

        @Override
        public void onReturnPowerOnNFCResult(boolean b, String s, String s1, int i) {

        }

        @Override
        public void onReturnPowerOffNFCResult(boolean b) {

        }

        @Override
        public void onReturnNFCApduResult(boolean b, String s, int i) {

        }

        @Override
        public void onReturnReversalData(String tlv) {
            String _tlv = tlv;
            // Reversal data is sent as code 1; a null payload reaches the listener when the text
            // is not valid hex.
            callback.handleRawData(1,null,HexUtils.fromHex(_tlv));
        }

        @Override
        public void onReturnGetPinResult(Hashtable<String, String> hashtable) {

        }

        @Override
        public void onRequestSetPin() {
            // This reader takes the PIN on its own keypad. No PIN the cardholder entered is at hand
            // when it asks the phone for one, so the trade is cancelled instead of answered.
            qposService.resetQPOS();
        }

        @Override
        public void onRequestSetAmount() {

        }

        @Override
        public void onReturnCustomConfigResult(boolean b, String s) {

        }

        @Override
        public void onRequestQposConnected() {
            // A connection is signalled through notifyKsnCompleted with an empty KSN, because no
            // KSN is read from this reader.
            callback.notifyKsnCompleted("");
        }

        @Override
        public void onRequestQposDisconnected() {

        }

        @Override
        public void onRequestNoQposDetected() {

        }

        @Override
        public void onRequestWaitingUser() {
            // The reader waiting for the user is reported as waiting for a swipe.
            callback.notifyWaitingForSwipe();
        }

        @Override
        public void onBluetoothBonding() {
            // Bonding progress and completion are forwarded; bond failure and bond timeout are
            // not.
            callback.notifyBluetoothBounding();
        }

        @Override
        public void onBluetoothBonded() {
            callback.notifyBluetoothBounded();
        }

        @Override
        public void onBluetoothBondFailed() {

        }

        @Override
        public void onBluetoothBondTimeout() {

        }

        @Override
        public void onPinKey_TDES_Result(String s) {

        }

        @Override
        public void onUpdateMasterKeyResult(boolean b, Hashtable<String, String> hashtable) {

        }

        @Override
        public void onReturnSetMasterKeyResult(boolean b) {

        }

        @Override
        public void onGetCardNoResult(String s) {

        }

        @Override
        public void onRequestTransactionLog(String s) {

        }

        @Override
        public void onGetPosComm(int mod, String amount, String posid) {

        }

        @Override
        public void onEmvICCExceptionData(String s) {

        }

        @Override
        public void onSetParamsResult(boolean b, Hashtable<String, Object> hashtable) {

        }

        @Override
        public void onUpdatePosFirmwareResult(QPOSService.UpdateInformationResult updateInformationResult) {

        }

        @Override
        public void onReadBusinessCardResult(boolean b, String s) {

        }

        @Override
        public void onWriteBusinessCardResult(boolean b) {

        }

        @Override
        public void onConfirmAmountResult(boolean b) {

        }

        @Override
        public void onLcdShowCustomDisplay(boolean b) {

        }

        @Override
        public void onCbcMacResult(String s) {

        }

        @Override
        public void onReturnDownloadRsaPublicKey(HashMap<String, String> hashMap) {

        }

        @Override
        public void onRequestIsServerConnected() {
            // Always tells the reader that the server is connected; the driver makes no check of
            // its own.
            qposService.isServerConnected(true);
        }

        @Override
        public void onDoTradeResult(QPOSService.DoTradeResult doTradeResult, Hashtable<String, String> hashtable) {
            // MCR results carry the track data in the given map and are parsed here. ICC starts
            // the EMV flow, whose data comes back in onRequestOnlineProcess. NO_RESPONSE and
            // NOT_ICC both become decode error -1, and any other result is ignored.
            if (doTradeResult == QPOSService.DoTradeResult.MCR) {

                String formatID = "", qposId = "", trackBlock = "", maskedPAN = "", expiryDate = "", cardHolderName = "", encTracks = "", trackRandomNumber = "", pinblock = "", macblock = "";
                boolean iccOrMcr = false;
                int track1Length = 0,track2Length = 0,track3Length = 0;

                // Uses the same key parsing as onRequestOnlineProcess, with the same empty, zero
                // and false defaults.
                for (Map.Entry<String, String> entry : hashtable.entrySet()) {
                    if (entry.getKey().equals("trackblock")) {
                        trackBlock = entry.getValue();
                    }

                    if (entry.getKey().equals("posId")) {
                        qposId = entry.getValue();
                    }

                    if (entry.getKey().equals("psamId")){qposId += entry.getValue();}

                    if (entry.getKey().equals("track1Length")) {
                        if (track1Length == 0 && !"".equals(entry.getValue())) track1Length = Integer.parseInt(entry.getValue());
                    }

                    if (entry.getKey().equals("track2Length")) {
                        if (track2Length == 0 && !"".equals(entry.getValue())) track2Length = Integer.parseInt(entry.getValue());
                    }

                    if (entry.getKey().equals("track3Length")) {
                        if (track3Length == 0 && !"".equals(entry.getValue())) track3Length = Integer.parseInt(entry.getValue());
                    }
                    if(entry.getKey().equals("trackRandomNumber")){
                        trackRandomNumber = entry.getValue();
                    }

                    if (entry.getKey().equals("macblock")) {
                        macblock = entry.getValue();
                    }

                    if (entry.getKey().equals("maskedPAN")) {
                        maskedPAN = entry.getValue();
                    }

                    if (entry.getKey().equals("expiryDate")) {
                        expiryDate = entry.getValue();

                    }

                    if (entry.getKey().equals("cardholderName")) {
                        cardHolderName = entry.getValue();
                    }

                    if (entry.getKey().equals("formatID")) {
                        formatID = entry.getValue();
                    }

                    if (entry.getKey().equals("iccdata")) {
                        // In this path the iccdata value is kept as encTracks and sent in the same
                        // argument slot that onRequestOnlineProcess fills with iccdata.
                        encTracks = entry.getValue();
                    }

                    if (entry.getKey().equals("pinblock")) {
                        pinblock = entry.getValue();
                    }

                    if (entry.getKey().equals("iccOrMcr")) {
                        iccOrMcr = Boolean.parseBoolean(entry.getValue());
                    }
                }

                // As in onRequestOnlineProcess, nothing is reported unless both the track block
                // and the masked PAN are non-empty.
                if (!TextUtils.isEmpty(trackBlock) && !TextUtils.isEmpty(maskedPAN)) {
                    callback.reportCardInfo(formatID,qposId,trackBlock,track1Length,track2Length,track3Length,trackRandomNumber,maskedPAN,expiryDate,cardHolderName,"-1",macblock,encTracks,iccOrMcr,pinblock,"","FF00","IC00","BZ");
                }
            } else if (doTradeResult == QPOSService.DoTradeResult.ICC) {
                // The EMV flow is started before the listener is told that an IC card was found.
                qposService.doEmvApp(QPOSService.EmvOption.START);
                callback.notifyDetectIC();
            } else if (doTradeResult == QPOSService.DoTradeResult.NO_RESPONSE) {
                callback.notifyDecodeError(-1);
            } else if (doTradeResult == QPOSService.DoTradeResult.NOT_ICC) {
                callback.notifyDecodeError(-1);
            }
        }

        @Override
        public void onReturnBatchSendAPDUResult(LinkedHashMap<Integer, String> linkedHashMap) {

        }

        @Override
        public void onReturniccCashBack(Hashtable<String, String> hashtable) {

        }
    };

    @Override
    public String getVersion() {
        // No version is read from this reader, so null is returned.
        return null;
    }

    @Override
    public void connectDevice(int timeoutSeconds, String address) {
        // The SDK is given a fixed value of 200 together with the address.
        qposService.connectBluetoothDevice(200,address);
    }

    @Override
    public void startPayment(String otherAmount, String amount, byte[] timeout, String serialPortName, int baudRate) {
        // The trade is stamped with the current local time as 14 digits, yyyyMMddHHmmss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateTime = sdf.format(Calendar.getInstance().getTime());

        qposService.setAmount(otherAmount,amount,"156", QPOSService.TransactionType.GOODS);
        // The amounts are set before the trade starts, with "156" and GOODS passed as fixed
        // values. The timeout bytes are sent as hex text, so {0x1E} becomes "1e".
        qposService.doTrade(dateTime, HexUtils.toHex(timeout),serialPortName,0,baudRate);
    }

    @Override
    public void cancel() {
        // Resets the reader and then drops the Bluetooth link; close only drops the link.
        if (qposService !=null){
            qposService.resetQPOS();
            qposService.disconnectBT();
        }
    }

    @Override
    public void close() {
        qposService.disconnectBT();
    }
}
